/*
 * During an upgrade, rewrites every .reg file in the ODBC directory under the install location and
 * imports each one into the Windows registry. install lists the *.reg files with a wildcard
 * filter. For each file it calls modifyRegEntries to replace the Database values in place, then
 * registerRegEntries to write a one-line registry.bat that runs regedit silently on that file and
 * execute the batch through cmd.exe. The two calls must run in that order, because the import
 * reads the rewritten file. Any failure sets MODIFY_INI_FAILED to 1 and aborts a silent
 * installation.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.log4j.Logger;

public class ModifyODBCReg extends AbstractInstallerAction {
	static Logger log = Logger.getLogger(ModifyODBCReg.class);

	public static void main(String[] args) {


		// Runs the same modify-then-import sequence against a fixed local directory, outside the
		// installer.
		ModifyODBCReg inst = new ModifyODBCReg();
		File[] listFiles = inst.listFiles("E:\\Workspace_Dev\\Installs\\ILM_61\\webapp\\file_archive", "*.reg");
		for (File file : listFiles) {
			System.out.println(file.getAbsolutePath());
			try {
				inst.modifyRegEntries(file);
				inst.registerRegEntries("E:\\Workspace_Dev\\Installs\\ILM_61\\webapp\\file_archive", file.getAbsolutePath());
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}


	}

	@Override
	public String getInstallStatusMessage() {
		return null;
	}


	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	/**
	 * Returns the files that match the wildcard pattern, or null when the directory is missing;
	 * the exception is thrown and caught here only to log it. File.listFiles also returns null
	 * when the path is not a readable directory.
	 */
	private File[] listFiles(String dir, String pattern) {
		File srcDir = new File(dir);
		try {
			if (!srcDir.exists()) {
				log.error("Source directory -" + srcDir + " does not exist!!");
				throw new FileNotFoundException("Source directory -" + srcDir + " does not exist!!");
			}
			FileFilter fileFilter = new WildcardFileFilter(pattern);
			File[] files = srcDir.listFiles(fileFilter);
			return files;
		}
		catch (FileNotFoundException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	// Rewrites each "Database" line with the most recently seen connection name.
	private boolean modifyRegEntries(File odbcRegFile) throws IOException {
		File regFile = odbcRegFile;

		FileReader fr = new FileReader(regFile);
		BufferedReader br = new BufferedReader(fr);
		// Output goes to a sibling file with .back appended, which replaces the original only
		// after both streams are closed.
		File regTempFile = new File(odbcRegFile.getAbsolutePath() + ".back");
		FileWriter fw = null;
		BufferedWriter bw = null;
		String line = "";
		String connName = "";
		try {
		fw = new FileWriter(regTempFile);
		bw = new BufferedWriter(fw);
		while ((line = br.readLine()) != null) {

			if (line.contains("Connection")) {
				// Takes the text after the first '=' as the connection name, so "Connection"="abc"
				// yields "abc" with its quotes. A line containing Connection but no '=' throws
				// ArrayIndexOutOfBoundsException.
				connName = line.split("=")[1];
			}
			// Matching is by substring anywhere in the line, so a Database line that comes before
			// any Connection line is written as "Database"= with an empty name.
			if (line.contains("Database")) {
				String replaceText = "\"Database\"=" + connName;
				bw.write(replaceText);
				bw.newLine();
			}
			else {
				bw.write(line);
				bw.newLine();
			}
		}
		}
		finally {
			// Closing the BufferedWriter also closes the FileWriter beneath it, so fw is closed
			// directly only when wrapping failed. The reader is closed in the inner finally even
			// if closing the writer throws.
			try {
				if (bw != null) {
					bw.close();
				}
				else if (fw != null) {
					fw.close();
				}
			}
			finally {
				fr.close();
			}
		}
		// The original is deleted first so the temporary file can be renamed onto its name.
		regFile.delete();
		regTempFile.renameTo(regFile);
		return true;
	}

	private void registerRegEntries(String odbcPath, String regFileName) throws Exception {
		FileWriter fileWriter = null;
		BufferedWriter out = null;
		File regFile = new File(regFileName);
		File batFile = null;
		try {

			// registry.bat is overwritten for each .reg file, so it holds the single command for
			// the current file.
			batFile = new File(odbcPath + File.separatorChar + "registry.bat");
			if (!batFile.exists()) {
				batFile.createNewFile();

			}
			fileWriter = new FileWriter(batFile);
			out = new BufferedWriter(fileWriter);
			System.out.println("regedit.exe /s \"" + regFile.getAbsolutePath() + "\"");
			out.write("regedit.exe /s \"" + regFile.getAbsolutePath() + "\"");
		}
		catch (Exception e) {

			e.printStackTrace();
			throw new Exception("Error in creating bat file for registry " + e.getMessage());
		}
		finally {
			if (out != null) {
				out.close();
			}
			if (fileWriter != null) {
				fileWriter.close();
			}
		}
		String[] command = new String[3];
		String fileName = regFileName;
		// Runs the batch through cmd.exe /C and blocks until it exits. A non-zero exit code, or a
		// missing batch or .reg file, becomes an exception that install turns into
		// MODIFY_INI_FAILED.
		if (batFile.exists() && regFile.exists()) {
			command[0] = "cmd.exe";
			command[1] = "/C";
			command[2] = batFile.getAbsolutePath(); 
			log.debug("Registry path is -----------> " + command[2]);
			Process process;
			process = Runtime.getRuntime().exec(command);
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				throw new Exception("Registry File " + fileName + " import failed with exit code " + exitCode);
			}
		}
		else
			throw new Exception("Registry File " + fileName + " doesnot exist");

	}
	

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		String userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		String iniDirPath = userInstallDir + InstallerConstants.odbcIniDirPath;
		// Listing happens before the upgrade check, so a missing directory is logged as an error
		// even when no upgrade runs.
		File[] listRegFiles = listFiles(iniDirPath, "*.reg");
		try {
			// A missing file_archive folder (listRegFiles null) leaves nothing to do, as in ModifyIniFile.
			if ("1".equals(ip.substitute("$UPGRADE$")) && listRegFiles != null) {
				// One failing file stops the loop; the files after it are neither rewritten nor
				// imported.
				for (File regFile : listRegFiles) {
					modifyRegEntries(regFile);
					registerRegEntries(iniDirPath, regFile.getAbsolutePath());
				}
			}
		}
		catch (Exception e) {
			log.error(e.getMessage());
			ip.setVariable("MODIFY_INI_FAILED", "1");
			System.out.println("Error" + e.getMessage());
			abortSilentInstallation();
		}
	}


	@Override
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {

	}

}
