/*
 * Collects, across one XML file, the values of a chosen attribute on chosen elements.
 * addElementToMonitor must be called before parseDocument: it maps an element name to one
 * attribute name and creates an empty list. startElement appends each matching value to that list
 * in document order, and getElementAttributeValues returns it afterwards. characters() gathers
 * text into tempVal the same way AbstractLoader does, but the collected attribute values are the
 * only result.
 */
package com.vallaza.metadata.imp;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FileScanner extends DefaultHandler {

	private String gstrFilePath;
	private File gobjXMLFile;
	private String tempVal;
	private String midVal;
	private boolean tagOpen = false;
	private HashMap gobjElementsToScan;
	private HashMap gobjElementsValues;
	private AMLogging gobjLogger;
	
	public FileScanner(String istrFilePath, AMLogging iobjLogger) {
		super();
		gstrFilePath = istrFilePath;
		gobjLogger = iobjLogger;
		gobjElementsToScan = new HashMap();
		gobjElementsValues = new HashMap();
	}
	
	public boolean parseDocument() {
		// Starts true and becomes false on any exception, which is logged rather than thrown.
		boolean lboolResult = true;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			// gobjXMLFile is parsed when it is set; otherwise the file at gstrFilePath is parsed.
			if (gobjXMLFile != null) {
				sp.parse(gobjXMLFile, this);
			} else {
				sp.parse(new File(gstrFilePath), this);
			}
		} catch (SAXException se) {
			lboolResult = false;
			gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): "
					+ se.getMessage(), se);
		} catch (ParserConfigurationException pce) {
			lboolResult = false;
			gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): "
					+ pce.getMessage(), pce);
		} catch (IOException ie) {
			lboolResult = false;
			gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): "
					+ ie.getMessage(), ie);
		} catch (Exception e) {
			lboolResult = false;
			gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): "
					+ e.getMessage(), e);
		}
		return lboolResult;
	}


	/**
	 * <p>
	 * Overides startElement in DefaultHandler
	 * </p>
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	throws SAXException {
		tagOpen = true;

		// Check if we need to store the attributes for this tag
		String lstrAttributeName = (String) gobjElementsToScan.get(qName);
		
		// Elements that are not registered, or that have no attributes, are skipped. The attribute
		// is matched by exact, case-sensitive qualified name, so monitoring ("entity", "name")
		// over <entity name="A"/><entity name="B"/> gives ["A", "B"].
		if (lstrAttributeName != null && attributes != null && attributes.getLength() > 0) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getQName(i).equals(lstrAttributeName)) {
					((ArrayList) gobjElementsValues.get(qName)).add(attributes.getValue(i));
				}
			}
		}
		return;
	}

	/**
	 * <p>
	 * Overides characters() in DefaultHandler
	 * </p>
	 */
	public void characters(char ch[], int start, int length) throws SAXException {

		midVal = new String(ch, start, length);
		if (tagOpen) {
			tempVal = tempVal + midVal;
		} else {
			tempVal = midVal;
		}

	}

	/**
	 * <p>
	 * Ovrides endElement() in DefaultHandler
	 * </p>
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// Clearing the flag makes the next text chunk start tempVal afresh.
		tagOpen = false;
	}
	
	public void addElementToMonitor(String istrElementName, String istrElementAttribute) {
		// Null or empty arguments are ignored. Registering a name again replaces its attribute and
		// discards any values already collected for it.
		if (istrElementName != null && (!istrElementName.equals("")) && istrElementAttribute != null && (!istrElementAttribute.equals(""))) {
			gobjElementsToScan.put(istrElementName, istrElementAttribute);
			gobjElementsValues.put(istrElementName, new ArrayList());
		}
	}

	public ArrayList getElementAttributeValues(String istrElementName) {
		if (istrElementName != null && (!istrElementName.equals(""))) {
			// Returns null for a name that was never registered.
			return (ArrayList) gobjElementsValues.get(istrElementName);
		} else {
			return null;
		}
	}
	
	public static void main(String[] args) {
		AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
		lobjLogger.addConsoleWriter(); // set up to log to the console
		FileScanner fsc = new FileScanner("c:/MetaDataExtractor.xml", lobjLogger);
		
		fsc.parseDocument();
		
		ArrayList elementValues = fsc.getElementAttributeValues("entity");
		System.out.println("Values for Entity: ");
		// The null check in the loop condition lets a name with no registered list print only its
		// heading.
		for (int i = 0; elementValues != null && elementValues.size() > i; i++) {
			System.out.println((String) elementValues.get(i));
		}
		elementValues = fsc.getElementAttributeValues("step");
		System.out.println("Values for Steps: ");
		for (int i = 0; elementValues != null && elementValues.size() > i; i++) {
			System.out.println((String) elementValues.get(i));
		}
		
		System.out.println("Finished.");
	}

}
