/*
 * Parses an XML document once at construction, from a string, a file stream or a file, with
 * external entity and external DTD loading turned off, and answers XPath queries against it
 * through Xalan's XPathAPI. Each query either starts at the held document or at a node the caller
 * passes in as Object, and most of them read values through the private getValue helper, which
 * turns missing nodes or values into "". The list methods drop empty results, so a list can be
 * shorter than the node set matched. getXML serialises a node to text, and saveXML writes that
 * text to a file.
 */
package com.vallaza.amplatform.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AMXML implements AMXMLInterface {

	/**
	 * The parsed document that every constructor sets; XPath methods with no node argument start
	 * from it.
	 */
	private Document gobjDocument;

	public AMXML(String istrXMLString) throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// DocumentBuilderFactory.setFeature throws ParserConfigurationException for a feature name
		// the parser does not recognise, so this parser-specific feature makes construction fail
		// on a factory without it.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The string is read as characters through a StringReader, so an encoding named in its XML
		// declaration does not change how the text is decoded.
		this.gobjDocument = builder.parse(new InputSource(new StringReader(istrXMLString)));
	}

	public AMXML(FileInputStream iobjFileInputStream) throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		this.gobjDocument = builder.parse(iobjFileInputStream);
	}

	public AMXML(File iobjFile) throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		this.gobjDocument = builder.parse(iobjFile);
	}

	public void saveXML(Node iobjNode, String istrFilePath) throws Exception {

		// FileWriter uses the platform default encoding, and a null node writes an empty file
		// because getXML returns "".
		FileWriter lobjFileWriter = new FileWriter(istrFilePath);
		lobjFileWriter.write(getXML(iobjNode));
		lobjFileWriter.flush();
		lobjFileWriter.close();
	}

	/**
	 * Attribute and CDATA nodes give their own value, and any other node gives the value of its
	 * first child only when that child is a text node. So "<p><b>x</b>y</p>" gives "" for p, and
	 * "<p>a<!--c-->b</p>" gives "a". A null node or a null value gives "".
	 */
	private String getValue(Node iobjNode) {

		String lstr = "";

		if (iobjNode != null) {

			if (iobjNode.getNodeType() == Node.ATTRIBUTE_NODE) {
				lstr = iobjNode.getNodeValue();
			} else if (iobjNode.getNodeType() == Node.CDATA_SECTION_NODE) {
				lstr = iobjNode.getNodeValue();
			} else {

				Node lobjNode = iobjNode.getFirstChild();
				if (lobjNode != null && lobjNode.getNodeType() == Node.TEXT_NODE)
					lstr = lobjNode.getNodeValue();
			}
		}

		return (lstr != null ? lstr : "");
	}

	/**
	 * Objects that are not a Node are ignored without error; a Node that is not an Element fails
	 * the cast with ClassCastException.
	 */
	public void setAttribute(Object iobjNode, String name, String value) {
		if (iobjNode instanceof Node) {
			if (iobjNode != null)
				((Element) iobjNode).setAttribute(name, value);
		}
	}

	public Node selectSingleNode(String istrXPath) throws Exception {
		return XPathAPI.selectSingleNode(this.gobjDocument, istrXPath);
	}

	/**
	 * Unlike the getAttributeValue and list methods, which give "" or an empty list for a non-Node
	 * argument, this one throws.
	 */
	public Node selectSingleNode(Object iobjNode, String istrXPath) throws Exception {

		if (iobjNode instanceof Node) {
			return XPathAPI.selectSingleNode((Node) iobjNode, istrXPath);
		} else {
			throw new Exception("parameter is not an instance of Node!");
		}
	}

	/**
	 * The node written out as XML text, without an XML declaration. A null node gives "".
	 */
	public String getXML(Node iobjNode) {

		String lstr = "";

		if (iobjNode != null) {
			try {
				// A new Transformer is built on each call.
				Transformer lobjTransformer = TransformerFactory.newInstance().newTransformer();
				lobjTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				StringWriter lobjWriter = new StringWriter();
				lobjTransformer.transform(new DOMSource(iobjNode), new StreamResult(lobjWriter));
				lstr = lobjWriter.toString();
			} catch (TransformerException e) {
				// The checked TransformerException is rethrown unchecked, so getXML needs no
				// throws clause.
				throw new IllegalStateException(e);
			}
		}

		return lstr;
	}

	public String getAttributeValue(Object iobjNode, String istrAttributeName) throws Exception {

		String lstr = "";

		if (iobjNode instanceof Node) {
			if (iobjNode != null) {
				// When the attribute is absent, getNamedItem gives null and getValue turns that
				// into "".
				lstr = getValue(((Node) iobjNode).getAttributes().getNamedItem(istrAttributeName));
			}
		}

		return lstr;
	}

	public String getAttributeValue(Object iobjNode, String istrXPath, String istrAttributeName) throws Exception {

		String lstr = "";

		if (iobjNode instanceof Node) {

			// Only the first node in document order is used; if nothing matches, the result stays
			// "".
			Node lobjNode = XPathAPI.selectSingleNode((Node) iobjNode, istrXPath);

			if (lobjNode != null)
				lstr = getValue(lobjNode.getAttributes().getNamedItem(istrAttributeName));
		}

		return lstr;
	}

	public String getAttributeValue(String istrXPath, String istrAttributeName) throws Exception {
		return getAttributeValue(this.gobjDocument, istrXPath, istrAttributeName);
	}

	public ArrayList getAttributeValueList(Object iobjNode, String istrXPath, String istrAttributeName)
			throws Exception {

		ArrayList larr = new ArrayList();

		if (iobjNode instanceof Node) {

			NodeList lobjList = XPathAPI.selectNodeList((Node) iobjNode, istrXPath);

			for (int i = 0; i < lobjList.getLength(); i++) {

				String lstr = getValue(lobjList.item(i).getAttributes().getNamedItem(istrAttributeName));

				// Missing and empty attributes are both dropped. For the document in main,
				// "/d/arg" with "a" gives ["sss", "ddd"].
				if (!lstr.equals("")) {
					larr.add(lstr);
				}
			}
		}

		return larr;
	}

	public ArrayList getAttributeValueList(String istrXPath, String istrAttributeName) throws Exception {

		ArrayList larr = new ArrayList();

		NodeList lobjList = XPathAPI.selectNodeList(this.gobjDocument, istrXPath);

		for (int i = 0; i < lobjList.getLength(); i++) {

			String lstr = getValue(lobjList.item(i).getAttributes().getNamedItem(istrAttributeName));

			if (!lstr.equals("")) {
				larr.add(lstr);
			}
		}

		return larr;
	}

	public ArrayList getTextNodeValueList(Object iobjNode, String istrXPath) throws Exception {

		ArrayList larr = new ArrayList();

		if (iobjNode instanceof Node) {

			NodeList lobjList = XPathAPI.selectNodeList((Node) iobjNode, istrXPath);

			for (int i = 0; i < lobjList.getLength(); i++) {

				// An element whose first child is not text, such as one starting with a CDATA
				// section or a child element, yields "" and is left out.
				String lstr = getValue(lobjList.item(i));

				if (lstr != null && !lstr.equals("")) {
					larr.add(lstr);
				}
			}
		}

		return larr;
	}

	public ArrayList getTextNodeValueList(String istrXPath) throws Exception {

		ArrayList larr = new ArrayList();

		NodeList lobjList = XPathAPI.selectNodeList(this.gobjDocument, istrXPath);

		for (int i = 0; i < lobjList.getLength(); i++) {

			String lstr = getValue(lobjList.item(i));

			if (lstr != null && !lstr.equals("")) {
				larr.add(lstr);
			}
		}

		return larr;
	}

	public String getTextNodeValue(Object iobjNode) throws Exception {

		String lstr = "";

		if (iobjNode instanceof Node) {
			lstr = getValue((Node) iobjNode);
		}

		return lstr;
	}

	public String getTextNodeValue(String istrXPath) throws Exception {

		// No match gives null from selectSingleNode, which getValue turns into "".
		String lstr = getValue(XPathAPI.selectSingleNode(this.gobjDocument, istrXPath));

		return lstr;

	}

	public ArrayList getXMLList(String istrXPath) throws Exception {

		ArrayList larr = new ArrayList();

		NodeList lobjList = XPathAPI.selectNodeList(this.gobjDocument, istrXPath);

		for (int i = 0; i < lobjList.getLength(); i++) {

			// Each matched node is serialised separately without an XML declaration; getXML never
			// returns null here, so only empty strings are skipped.
			String lstr = getXML(lobjList.item(i));

			if (lstr != null && !lstr.equals("")) {
				larr.add(lstr);
			}
		}

		return larr;
	}

	public ArrayList selectNodes(Object iobjNode, String istrXPath) throws Exception {

		if (iobjNode instanceof Node) {

			ArrayList larr = new ArrayList();

			NodeList lobjList = XPathAPI.selectNodeList((Node) iobjNode, istrXPath);

			for (int i = 0; i < lobjList.getLength(); i++) {

				Node lobjNode = (Node) lobjList.item(i);

				if (lobjNode != null)
					larr.add(lobjNode);
			}

			return larr;
		} else {
			// A non-Node argument throws instead of giving an empty list.
			throw new Exception("parameter is not an instance of Node!");
		}
	}

	public ArrayList selectNodes(String istrXPath) throws Exception {

		ArrayList larr = new ArrayList();

		NodeList lobjList = XPathAPI.selectNodeList(this.gobjDocument, istrXPath);

		for (int i = 0; i < lobjList.getLength(); i++) {

			Node lobjNode = (Node) lobjList.item(i);

			if (lobjNode != null)
				larr.add(lobjNode);
		}

		return larr;
	}

	/**
	 * getValue on an element only reads a first text child, so CDATA content has to be found here
	 * by scanning all children. The first CDATA section wins and later ones are ignored; "" is
	 * returned if there is none.
	 */
	public String getCData(Object iobjNode) {

		String lstr = "";
		if (iobjNode instanceof Node) {
			NodeList lobjList = ((Node) iobjNode).getChildNodes();
			for (int i = 0; i < lobjList.getLength(); i++) {
				if (lobjList.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
					lstr = getValue(lobjList.item(i));
					break;
				}
			}
		}

		return lstr;

	}

	public static void main(String[] args) throws Exception {

		// Parses a small inline document and reads attribute a of the first /d/arg match, which is
		// "sss"; the result is not used.
		AMXML lobjAMXML = new AMXML("<d><arg a='sss'><param>asdfadf</param></arg><arg a='ddd'></arg></d>");
		lobjAMXML.getAttributeValue("/d/arg", "a");

	}

	private String getClassName() {
		return this.getClass().getName();
	}

	public static String getVersion() throws Exception {
		return "7";
	}
}
