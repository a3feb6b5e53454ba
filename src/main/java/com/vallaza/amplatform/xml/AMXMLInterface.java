/*
 * Declares the query side of AMXML: attribute values, text values, serialised XML and node lists,
 * each taken either by XPath from the held document or relative to a node passed as Object.
 * setAttribute, getXML, saveXML, getCData and the one-argument selectSingleNode are not part of
 * it, so code holding only this type cannot reach them.
 */
package com.vallaza.amplatform.xml;

import java.util.ArrayList;

import org.w3c.dom.Node;

public interface AMXMLInterface {

	public String getAttributeValue(String istrXPath, String istrAttributeName) throws Exception;

	public String getAttributeValue(Object iobjNode, String istrAttributeName) throws Exception;

	public String getAttributeValue(Object iobjNode, String istrXPath, String istrAttributeName) throws Exception;

	public ArrayList getAttributeValueList(Object iobjNode, String istrXPath, String istrAttributeName)
			throws Exception;

	public ArrayList getAttributeValueList(String istrXPath, String istrAttributeName) throws Exception;

	public String getTextNodeValue(String istrXPath) throws Exception;

	public String getTextNodeValue(Object iobjNode) throws Exception;

	public ArrayList getTextNodeValueList(Object iobjNode, String istrXPath) throws Exception;

	public ArrayList getTextNodeValueList(String istrXPath) throws Exception;

	public ArrayList getXMLList(String istrXPath) throws Exception;

	public ArrayList selectNodes(String istrXPath) throws Exception;

	public Node selectSingleNode(Object iobjNode, String istrXPath) throws Exception;

	public ArrayList selectNodes(Object iobjNode, String istrXPath) throws Exception;

}
