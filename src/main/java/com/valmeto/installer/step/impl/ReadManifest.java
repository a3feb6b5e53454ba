/*
 * Reads an installer manifest XML with dom4j handlers that fire as the parser reaches
 * INSTALLATION, ACCELERATOR and ACCELERATOR/PFV elements. The handlers fill installConfig with
 * installation attributes and product family names, plus a separator-joined list of PFV texts.
 * State lives in instance fields that are never reset, so a second readFile on the same object
 * appends to the earlier PFV list.
 */
package com.valmeto.installer.step.impl;

import com.valmeto.installer.InstallerConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;

public class ReadManifest {

	private static String installationPruningPath = "/MANIFEST/INSTALLATION";
	private static String acceleratorsPruningPath = "/MANIFEST/ACCELERATOR";
	private static String acceleratorsPFVPruningPath = "/MANIFEST/ACCELERATOR/PFV";

	public Map<String, String> installConfig = new HashMap();
	String pfvs = "";

	private Document parse(File url) throws Exception {
		SAXReader reader = new SAXReader();
		// Do not resolve external entities
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// add installation element handler
		reader.addHandler(installationPruningPath, new ElementHandler() {

			// Attributes are available as soon as the element starts, so they are captured here.
			@Override
			public void onStart(ElementPath path) {

				Element element = path.getCurrent();

				if (element.getName().equalsIgnoreCase("INSTALLATION")) {
					installConfig.put(InstallerConstants.INSTALLATION_TYPE,
							element.attributeValue(InstallerConstants.TYPE));
					installConfig.put(InstallerConstants.INSTALLATION_NAME,
							element.attributeValue(InstallerConstants.NAME));
					installConfig
							.put(InstallerConstants.INSTALLATION_DESC,
									element.attributeValue(InstallerConstants.DESC));
					installConfig
							.put(InstallerConstants.INSTALLATION_VERSION,
									element.attributeValue(InstallerConstants.VERSION));
					installConfig
							.put(InstallerConstants.INSTALLATION_FULL_VERSION,
									element.attributeValue(InstallerConstants.FULL_VERSION));
				}
			}

			@Override
			public void onEnd(ElementPath path) {
				System.out.println("element path is " + path.getPath());
				System.out.println("element value is "
						+ path.getCurrent().getText());
			}

		});

		// add accelerator element handler
		reader.addHandler(acceleratorsPruningPath, new ElementHandler() {

			@Override
			public void onStart(ElementPath path) {
				Element element = path.getCurrent();
				// With several ACCELERATOR elements, each one overwrites the product family keys,
				// so the last one's values remain.
				if (element.getName().equalsIgnoreCase("ACCELERATOR")) {
					installConfig.put(InstallerConstants.PRODUCT_FAMILY,
							element.attributeValue(InstallerConstants.PF_NAME));
					installConfig
							.put(InstallerConstants.PRODUCT_FAMILY_DISPLAY_NAME,
									element.attributeValue(InstallerConstants.PF_DISPLAY_NAME));
				}
			}

			@Override
			public void onEnd(ElementPath path) {

			}

		});

		// add accelerator PFV element handler, collecting the values comma separated
		reader.addHandler(acceleratorsPFVPruningPath, new ElementHandler() {

			@Override
			public void onStart(ElementPath path) {

			}

			// Text is read at the element's end because only then has its content been parsed;
			// each value is trimmed and followed by the separator.
			@Override
			public void onEnd(ElementPath path) {
				pfvs = pfvs + path.getCurrent().getTextTrim()
						+ InstallerConstants.COMMA;
			}

		});

		Document document = reader.read(url);

		// Drops one trailing character, the separator after the last value: with a comma
		// separator, 1,2, becomes 1,2; with no PFV elements, the empty string is stored.
		if (pfvs != null && pfvs.trim().endsWith(InstallerConstants.COMMA)) {
			pfvs = pfvs.substring(0, pfvs.length() - 1);
		}

		System.out.println("returning " + pfvs);
		installConfig.put(InstallerConstants.PRODUCT_FAMILY_VERSION, pfvs);
		return document;
	}

	/**
	 * Returns the instance's own installConfig map; any parse error is printed and rethrown
	 * unchecked with the path in its message.
	 */
	public Map<String,String> readFile(String url) {
		try {
			System.out.println("manifest file is " + url);
			File manifestFile = new File(url);
			parse(manifestFile);
			return installConfig;

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("error reading manifest " + url + e);
		}

	}

	public static void main(String[] args) throws Exception {
		ReadManifest read = new ReadManifest();
		read.readFile("C:\\Temp\\testInstaller\\Manifest.xml");
		String key = null;
		// Prints each collected key=value pair.
		Iterator keys = read.installConfig.keySet().iterator();
		while (keys.hasNext()) {
			key = keys.next().toString();
			System.out.println(key + "=" + read.installConfig.get(key));
		}
	}
}
