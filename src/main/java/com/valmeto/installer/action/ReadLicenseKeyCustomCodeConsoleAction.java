/*
 * Reads a license file whose path comes from the installer variable PA_LICENSE_FILE, decrypts its
 * single line into readable key text, and copies that text into installer variables shown on
 * console panels. executeConsoleAction validates the path, resets the error and panel variables,
 * writes the decrypted key to a temporary file, then re-reads that file line by line to pull
 * "Label: value" fields and option lists. It then rejects keys whose type lacks "Original" and
 * keys whose expiry is before now. Results are reported only through ERR_LABEL, ERR_MSG and
 * INVALID_FLAG, and the temporary file is deleted once parsing ends.
 */
package com.valmeto.installer.action;

import com.valmeto.pcsf.common.license.LicenseKey;
import com.valmeto.pcsf.common.license.LicenseUtility;
import com.valmeto.pcsf.common.utilities.DateUtility;
import com.valmeto.pcsf.common.utilities.FileUtility;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class ReadLicenseKeyCustomCodeConsoleAction extends
		CustomCodeConsoleAction {
	/**
	 * Writer for the temporary decrypted key file; opened in executeConsoleAction and closed right
	 * after the single write.
	 */
	private BufferedWriter out;

	/**
	 * Error label and message texts, loaded from installer variables on each run; the label and
	 * general message are replaced by the invalid-key-type or expired texts when those checks
	 * fail.
	 */
	private String LicenseFileErrLabel;
	private String LicenseFileErrMsg;

	private String unableToWriteFileErrMsg;
	String osname;

	public static Logger log = null;

	/**
	 * Sets the shared static log each time it is called; later code that uses log directly relies
	 * on the debug call at the start of executeConsoleAction having run first.
	 */
	Logger getLogger() {
		log = Logger.getLogger(ReadLicenseKeyCustomCodeConsoleAction.class);
		return log;

	}

	/**
	 * Runs the same quote stripping as executeConsoleAction on a fixed quoted path and prints it
	 * before and after, e.g. "\"/a/b\"" becomes /a/b.
	 */
	public static void main(String[] args) {
		String name = "\"/u01/abc/kjd/LicenseFile\"";
		System.out.println("name is " + name);
		if (name.trim().charAt(0) == '"') {
			name = name.substring(1);
		}

		if (name.trim().charAt((name.length() - 1)) == '"') {
			name = name.substring(0, name.length() - 1);
		}
		System.out.println("name is " + name);

	}

	/**
	 * this methods reads the license key from the license key file specified in
	 * $PA_LICENSE_FILE$ . If the key is provided -key contents are set into
	 * LICENSE_KEY_CONTENTS properties. if the key is not provided the error
	 * properties are set. Before every read the properties are reset.
	 */
	public void executeConsoleAction() throws PreviousRequestException {
		getLogger().debug("Reading License file ");
		String licenseFile = consoleProxy.substitute("$PA_LICENSE_FILE$");
		getLogger().debug("license file is " + licenseFile);
		boolean invalid_flag = false;

		// A blank or missing path returns here, before the reset further down, so panel variables
		// from a previous read keep their values.
		if (licenseFile == null || licenseFile.trim().length() == 0) {
			consoleProxy.setVariable("ERR_LABEL",
					"License Key not provided");
			consoleProxy
					.setVariable("ERR_MSG", "Please Provide license key");
			consoleProxy.setVariable("INVALID_FLAG", "true");

			return;
		}

		else {

			licenseFile = licenseFile.trim();
			// Strips one surrounding double quote at each end, e.g. "\"/opt/lic.key\"" becomes
			// /opt/lic.key, so a quoted path still resolves to a file.
			if (licenseFile.trim().charAt(0) == '"') {
				licenseFile = licenseFile.substring(1).trim();
			}
			if (licenseFile.trim().charAt((licenseFile.length() - 1)) == '"') {
				licenseFile = licenseFile.substring(0, licenseFile.length() - 1);
			}
			File file = new File(licenseFile);
			if (!file.exists()) {
				consoleProxy
						.setVariable("ERR_LABEL", "Invalid License Key ");
				consoleProxy.setVariable("ERR_MSG",
						"Please Provide Valid license key");
				consoleProxy.setVariable("INVALID_FLAG", "true");
				return;
			}

		}
		// Marks the key as provided once the file exists, before its contents are checked.
		consoleProxy.setVariable("$LICENCE_KEY_PROVIDED$", 1);
		String keyFile = consoleProxy.substitute("$WRITEKEYS_FILE$");
		// The decrypted text goes beside the license file, at its path with "1" appended, e.g.
		// /opt/lic.key becomes /opt/lic.key1; the finally block further down deletes it.
		keyFile = licenseFile + "1";

		LicenseFileErrLabel = consoleProxy.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileErrLabel");
		LicenseFileErrMsg = consoleProxy.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileErrMsg");
		unableToWriteFileErrMsg = consoleProxy.getValue("ChooseLicenseFileCustomCodePanel.unableToWriteFileErrMsg");

		// Every read starts from cleared error and panel variables so a failed or shorter key does
		// not show values left over from an earlier one.
		consoleProxy.setVariable("INVALID_FLAG", "false");
		consoleProxy.setVariable("ERR_LABEL", "");
		consoleProxy.setVariable("ERR_MSG", "");

		// initializing variables that are used in panels
		consoleProxy.setVariable("SERIAL_NUMBER", "");
		consoleProxy.setVariable("EDITION", "");
		consoleProxy.setVariable("DISTRIBUTED_BY", "");
		consoleProxy.setVariable("EXPIRES_ON", "");
		consoleProxy.setVariable("KEY_TYPE", "");
		consoleProxy.setVariable("KEY_TYPE_DIFF", "false");

		try {

			if (licenseFile != null) {
				getLogger().debug("--- read license key class for linux   after setting the variables");
				getLogger().debug("Licence file exists " + new File(licenseFile).exists());
				getLogger().debug("key file exists " + new File(keyFile).exists());

				getLogger().debug("--- key file is " + keyFile);
				// A failure to create this writer is not caught by the inner handlers; it reaches
				// the outer catch, which reports the unable-to-write message.
				out = new BufferedWriter(new FileWriter(keyFile));

				try {
					String fileContents = "";
					List lines = FileUtility
							.readLines(licenseFile);
					getLogger().debug(
							"size of file is " + lines.size()
									+ " lines are " + lines.toString());
					// Exactly one line is accepted; an empty or multi-line file throws and is
					// reported by the general Exception handler below with the license error
					// message.
					if (lines.size() == 1) {
						// The stored line is re-encrypted into the form LicenseKey accepts, and
						// the key's toString output is the labelled text that the parser below
						// reads back.
						String encrypted = LicenseUtility
								.recryptKey((String) lines
										.get(0));

						LicenseKey key = new LicenseKey(
								encrypted);
						fileContents = key.toString();
						out.write(fileContents);

						out.close();
						consoleProxy.setVariable("LICENSE_KEY_CONTENTS",
								fileContents);

					} else {
						throw new Exception(
								"more than one line in key file");

					}

				} catch (IOException ioe) {
					getLogger().error("Error occurred "+ioe);
					consoleProxy.setVariable("ERR_LABEL",
							LicenseFileErrLabel);
					consoleProxy.setVariable("ERR_MSG",
							unableToWriteFileErrMsg);

					consoleProxy.setVariable("INVALID_FLAG", "true");
					invalid_flag = true;

				}

				catch (Exception e) {
					getLogger().error("Error occurred "+e);
					consoleProxy.setVariable("ERR_LABEL",
							LicenseFileErrLabel);
					consoleProxy.setVariable("ERR_MSG",
							LicenseFileErrMsg);
					consoleProxy.setVariable("INVALID_FLAG", "true");
					invalid_flag = true;
				}

				catch (OutOfMemoryError err) {
					getLogger().error("Error occurred "+err);
					consoleProxy.setVariable("ERR_LABEL",
							LicenseFileErrLabel);
					consoleProxy.setVariable("ERR_MSG",
							LicenseFileErrMsg);
					consoleProxy.setVariable("INVALID_FLAG", "true");
					invalid_flag = true;
				}

				if (!invalid_flag) {
					try {
						FileInputStream fstream = new FileInputStream(keyFile);

						DataInputStream in = new DataInputStream(fstream);

						BufferedReader buffRdr = new BufferedReader(
								new InputStreamReader(in));
						String read_line;

						// Each line is tested against every label independently; a field takes the
						// text after the line's first colon, trimmed, e.g. "Serial number: 12345"
						// gives 12345, and a line with no colon yields the whole line.
						while ((read_line = buffRdr.readLine()) != null) {
							System.out.println("read_line " + read_line);

							if (read_line.indexOf("Serial number") != -1) {
								getLogger().debug(
										"Serial number:" + read_line);
								int index = read_line.indexOf(":");
								String subStr = read_line
										.substring(index + 1);
								consoleProxy.setVariable("SERIAL_NUMBER",
										subStr.trim());
							}
							if (read_line.indexOf("Edition") != -1) {
								getLogger().debug(
										"Edition is found :" + read_line);
								int index = read_line.indexOf(":");
								String subStr = read_line
										.substring(index + 1);
								consoleProxy.setVariable("EDITION",
										subStr.trim());
							}
							if (read_line.indexOf("Software Version") != -1) {
								log.debug("Software Version is found :"
										+ read_line);
								int index = read_line.indexOf(":");
								String subStr = read_line
										.substring(index + 1);
								// Unlike the other fields, an empty version is skipped, so any
								// existing INSTALLATION_VERSION value is kept.
								if (subStr != null
										&& subStr.trim().length() > 0) {
									consoleProxy.setVariable(
											"INSTALLATION_VERSION", subStr
													.trim());
								}
							}
							if (read_line.indexOf("Distributed by") != -1) {
								getLogger().debug(
										"Distributed by is found :"
												+ read_line);
								int index = read_line.indexOf(":");
								String subStr = read_line
										.substring(index + 1);
								consoleProxy.setVariable("DISTRIBUTED_BY",
										subStr.trim());
							}
							if (read_line.indexOf("Expires on") != -1) {
								getLogger().debug(
										"Expires on is found :" + read_line);
								int index = read_line.indexOf(":");
								String subStr = read_line
										.substring(index + 1);
								consoleProxy.setVariable("EXPIRES_ON", subStr
										.trim());
							}
							if (read_line.indexOf("Key type") != -1) {
								getLogger().debug(
										"Key type is found :" + read_line);
								int index = read_line.indexOf(":");
								String subStr = read_line
										.substring(index + 1);
								consoleProxy.setVariable("KEY_TYPE", subStr
										.trim());
							}

							// logic to read PC license configuration
							if (read_line
									.indexOf("List of PowerCenter options are") != -1) {
								String ilmProducts = "";
								String ilmAccelerators = "";
								this.log.debug("Key type is found :"
										+ read_line);
								int index = read_line.indexOf(":");

								String option = "";

								// options are listed as [name] on the remaining lines
								read_line = buffRdr.readLine();
								while (read_line != null) {
									log.debug("Key type is found : "
											+ read_line);

									// Lines without an opening bracket are skipped; the option
									// name is the text between the first '[' and the first ']'.
									if (read_line.indexOf("[") == -1) {
										read_line = buffRdr.readLine();
										continue;
									}
									option = read_line.substring(read_line
											.indexOf("[") + 1, read_line
											.indexOf("]"));
									option = option.trim();
									// A case-insensitive "ACC" anywhere in the name sorts the
									// option into accelerators, e.g. [Alpha] goes to products and
									// [Beta acc] to accelerators.
									if (option.toUpperCase().contains(
											"ACC")) {

										ilmAccelerators = ilmAccelerators
												+ option + ",";
									} else

										ilmProducts = ilmProducts + option
												+ ",";

									read_line = buffRdr.readLine();
									log.debug("license file data  is "
											+ read_line);

								}
								log.debug("reading done ");
								// Drops the trailing comma left by the loop, e.g. "Alpha,Gamma,"
								// becomes "Alpha,Gamma"; an empty list stays empty.
								if (ilmProducts.length() > 0) {
									ilmProducts = ilmProducts.substring(0,
											ilmProducts.length() - 1);
								}
								if (ilmAccelerators.length() > 0) {
									ilmAccelerators = ilmAccelerators.substring(0,
											ilmAccelerators.length() - 1);
								}
								log.debug("products are " + ilmProducts);
								log.debug("products are " + ilmAccelerators);

								consoleProxy.setVariable("$ILM_PRODUCTS$",
										ilmProducts);
								consoleProxy.setVariable(
										"$ILM_ACCELERATORS$",
										ilmAccelerators);
							}

							log.debug("finished reading license key ");

						}
						in.close();

						// validate key type and expires on
						if (!invalid_flag) {
							// KEY_TYPE was reset to an empty string before reading, so a key with
							// no "Key type" line also fails this check and is treated as a type
							// difference.
							String key_type = consoleProxy
									.substitute("$KEY_TYPE$");
							if (key_type.indexOf("Original") == -1) {
								// for keys of type other than original, set the
								// key type difference and flag an error
								LicenseFileErrMsg = consoleProxy
										.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileInvalidKeyTypeMsg");
								LicenseFileErrLabel = consoleProxy
										.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileInvalidKeyTypeLabel");
								consoleProxy.setVariable("ERR_LABEL",
										LicenseFileErrLabel);
								consoleProxy.setVariable("ERR_MSG",
										LicenseFileErrMsg);

								consoleProxy.setVariable("KEY_TYPE_DIFF",
										"true");
								consoleProxy.setVariable("INVALID_FLAG",
										"true");
								invalid_flag = true;

							}

							// if the flag is set skip the expires on validation
							// check
							if (!invalid_flag) {
								String dateStr = consoleProxy
										.substitute("$EXPIRES_ON$");

								// A blank expiry skips the date check, so a key without an
								// "Expires on" line is not treated as expired.
								if (!dateStr.trim().equals("")
										&& !dateStr.equals(null)) {
									Date dt = null, sysdate = new Date();
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MMM-dd HH:mm:ss", Locale.US);

									dt = DateUtility
											.toDate(consoleProxy
													.substitute("$EXPIRES_ON$"));

									getLogger().debug("This is expired on date : after DateUtility : "+dt.toString());

									if (dt != null) {
										// The current time is formatted without milliseconds and
										// parsed back through DateUtility.toDate, the same parser
										// as the expiry, before comparing; a negative result means
										// the expiry is earlier than now.
										sysdate = DateUtility
												.toDate(sdf.format(sysdate));
										int equality = dt.compareTo(sysdate);
										if (equality < 0) {
											LicenseFileErrMsg = consoleProxy
													.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileErrMsgExpiredLicense")
													+ " "
													+ consoleProxy
															.substitute("$EXPIRES_ON$");
											LicenseFileErrLabel = consoleProxy
													.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileExpiredErrLabel");
											consoleProxy
													.setVariable("ERR_LABEL",
															LicenseFileErrLabel);
											consoleProxy.setVariable(
													"ERR_MSG",
													LicenseFileErrMsg);
											consoleProxy.setVariable(
													"INVALID_FLAG", "true");
											invalid_flag = true;
										}

									}
								}
							}
						}

					} catch (Exception e) {//Catch exception if any
						  e.printStackTrace();
						consoleProxy.setVariable("ERR_LABEL",
								LicenseFileErrLabel);
						consoleProxy.setVariable("ERR_MSG",
								LicenseFileErrMsg);

						consoleProxy.setVariable("INVALID_FLAG", "true");
						invalid_flag = true;
					}
					finally{
						// Runs after success or failure, so the decrypted key text does not stay
						// on disk once the variables are set.
						if(keyFile!=null && keyFile.trim().length()>0){
			            	   File file=new File(keyFile);
			            	   if(file.exists()){
			            		   file.delete();
			            	   }
			               }	
					}

					
				}
			}

		} catch (Exception e) {
			consoleProxy.setVariable("ERR_LABEL", LicenseFileErrLabel);
			consoleProxy.setVariable("ERR_MSG", unableToWriteFileErrMsg);
			consoleProxy.setVariable("INVALID_FLAG", "true");
		}

	}
}
