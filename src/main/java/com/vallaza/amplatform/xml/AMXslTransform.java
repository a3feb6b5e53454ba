package com.vallaza.amplatform.xml;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Util for XSL transformation template using JAXP
 * 
 */
public class AMXslTransform {
	/**
	 * Turns each table element into SQL text: one insert per row, the column list from cnam joined
	 * by commas, and the values from col text written verbatim, so any quoting must already be in
	 * the data. Each statement ends in "!" and a newline, with a commit after every 1000th row and
	 * once more at the end. Example: tnam T, cnam a and b, and a row with cols 1 and 2 give
	 * "insert into T (a,b) values(1,2)!".
	 */
	static final String insXsl = 
"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
"<xsl:stylesheet version=\"1.0\" " +
"xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" "+
"xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">"+
"<xsl:output method=\"text\" indent=\"yes\" version=\"4.0\"/>"+
"<xsl:template match=\"text()\">"+
"<xsl:value-of select=\"normalize-space()\"/>"+
"</xsl:template>"+
""+
"<xsl:template match=\"table\">"+
"<xsl:variable name=\"tbl\" select=\"tnam\"/>"+
"<xsl:variable name=\"cnl\">"+
"<xsl:for-each select=\"cnam\">"+
"<xsl:if test=\"not(position() = 1)\">,</xsl:if>"+
"<xsl:value-of select=\"text()\" />"+
"</xsl:for-each>"+
"</xsl:variable>"+
"<xsl:for-each select=\"row\">"+
"insert into <xsl:value-of select=\"$tbl\"/> "+
"(<xsl:value-of select=\"$cnl\"/>) values"+
"(<xsl:apply-templates select=\"col\"/>)!"+
"<xsl:text>&#010;</xsl:text>"+
"<xsl:if test=\"position() mod 1000 = 0\">commit!&#010;</xsl:if> "+
"</xsl:for-each>"+
"commit!&#010;"+
"</xsl:template>"+
""+
"<xsl:template match=\"col\">"+
"<xsl:if test=\"not(position() = 1)\">,</xsl:if>"+
"<xsl:value-of select=\"text()\"/>"+
"</xsl:template>"+
""+
"</xsl:stylesheet>";

	/**
	 * Renders a tables root as one HTML page with a bordered table per table element: header cells
	 * from cnam, one tr per row and one td per col.
	 */
	static final String htmXsl =
"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
"<xsl:stylesheet version=\"1.0\" " +
"xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" "+
"xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">"+
"<xsl:output method=\"html\" indent=\"yes\" version=\"4.0\"/>"+
""+
"<xsl:template match=\"text()\">"+
"<xsl:value-of select=\"normalize-space()\"/>"+
"</xsl:template>"+
""+
"<xsl:template match=\"tables\">"+
"<html>"+
"<body>"+
"<xsl:apply-templates select=\"table\"/>"+
"</body>"+
"</html>"+
"</xsl:template>"+
""+
"<xsl:template match=\"table\">"+
"<hr/><p/>"+
"<h3>Table:<xsl:apply-templates select=\"tnam\"/></h3>"+
"<table border=\"1\">"+
"<tr><xsl:apply-templates select=\"cnam\"/></tr>"+
"<xsl:apply-templates select=\"row\"/>"+
"</table>"+
"</xsl:template>"+
""+
"<xsl:template match=\"tnam\"><xsl:value-of select=\"text()\"/></xsl:template>"+
"<xsl:template match=\"cnam\"><th><xsl:value-of select=\"text()\"/></th></xsl:template>"+
""+
"<xsl:template match=\"row\">"+
"<tr><xsl:apply-templates select=\"col\"/></tr>"+
"</xsl:template>"+
"<xsl:template match=\"col\"><td><xsl:value-of select=\"text()\"/></td></xsl:template>"+
""+
"</xsl:stylesheet>";

	/**
	 * return default HTML render xsl
	 * @return Source of the HTML render XSL
	 */
	static public Source getHtmXsl() {
		// Each call wraps a new byte stream. The first transform reads that stream to its end, so
		// get a fresh Source for every transform.
		byte[] bytes = AMXslTransform.htmXsl.getBytes();
		Source source = new StreamSource(new ByteArrayInputStream(bytes));
		return source;
	}

	/**
	 * return default SQL insert xsl
	 * @return Source of the SQL insert XSL
	 */
	static public Source getInsXsl() {
		// Same one-use rule as getHtmXsl.
		byte[] bytes = AMXslTransform.insXsl.getBytes();
		Source source = new StreamSource(new ByteArrayInputStream(bytes));
		return source;
	}

	private Source xsl = null;

	/**
	 * constructor
	 */
	public AMXslTransform() {
	}

	/**
	 * constructor with path of XSL 
	 * @param xsl path of XSL
	 */
	public AMXslTransform(String xsl) {
		setXsl(xsl);
	}

	/**
	 * constructor with file of XSL 
	 * @param xsl file of XSL
	 */
	public AMXslTransform(File xsl) {
		setXsl(xsl);
	}

	/**
	 * constructor with Source of XSL 
	 * @param xsl Source of XSL
	 */
	public AMXslTransform(Source xsl) {
		setXsl(xsl);
	}

	/**
	 * escape "&" and "<" in text
	 * @param is input text
	 * @return output text
	 */
	static public String filter(String is) {
		// Example: "a<b&c" becomes "a_lang;b&amp;c", and unfilter turns that back into "a<b&c".
		return is.replaceAll("&", "&amp;").replaceAll("<", "_lang;");
	}

	/**
	 * transform backward to the original before
	 * @param is input text
	 * @return output text
	 */
	static public String unfilter(String is) {
		return is.replaceAll("&amp;", "&").replaceAll("_lang;", "<");
	}

	/**
	 * transform Source to Result 
	 * @param xml  xml
	 * @param result Result
	 * @throws TransformerException all purpose exception
	 * 
	 */
	public void transform(Source xml, Result result) throws TransformerException {
		// A new transformer is built from the xsl on every call, so a stream-backed xsl works for
		// one call only. A file-backed one is read again each time.
		TransformerFactory tfactory = TransformerFactory.newInstance();
		Transformer t = tfactory.newTransformer(xsl);
		t.transform(xml, result);
	}

	public void transform(File xml, File result) throws TransformerException {
		transform(new StreamSource(xml), new StreamResult(result));
	}

	public String transform(String xml) throws TransformerException {
		return transform(sourceFromString(xml));
	}

	public String transform(Source xml) throws TransformerException {
		ByteArrayOutputStream ob = new ByteArrayOutputStream();
		Result result = new StreamResult(ob);
		transform(xml, result);
		return ob.toString();
	}

	public String transform(File xmlfn) throws TransformerException {
		return transform(new StreamSource(xmlfn));
	}

	private Source sourceFromString(String s) {
		byte[] bytes = s.getBytes();
		Source source = new StreamSource(new ByteArrayInputStream(bytes));
		return source;
	}

	public Source getXsl() {
		return xsl;
	}

	/**
	 * set Source as working XSL
	 * @param xsl Source of XSL
	 */
	public void setXsl(Source xsl) {
		this.xsl = xsl;
	}

	/**
	 * set file at the given path as working XSL
	 * @param xsl path of XSL
	 */
	public void setXsl(String xsl) {
		// The file is only opened when a transform runs, so a bad path fails there and not here.
		setXsl(new File(xsl));
	}

	/**
	 * set file of XSL as working XSL.
	 * @param xsl file of XSL
	 */
	public void setXsl(File xsl) {
		this.xsl = new StreamSource(xsl);
	}

	/**
	 * 
	 * @param args main arguments
	 * @throws Exception all purpose exception
	 */
	static public void main(String[] args) throws Exception {
		AMXslTransform xu = new AMXslTransform();
		try {
			String xmlfn = "test.xml";
			String xslfn = "test.xsl";
			String outfn = "test.htm";
			// Accepts -xsl=, -xml= and -out=, and substring(5) drops the five-character prefix.
			// Unknown args are ignored, a repeated flag keeps its last value, and a missing flag
			// keeps its test.* default.
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				if (arg.startsWith("-xsl=")) {
					xslfn = arg.substring(5);
				} else if (arg.startsWith("-xml=")) {
					xmlfn = arg.substring(5);
				} else if (arg.startsWith("-out=")) {
					outfn = arg.substring(5);
				}
			}
			xu.setXsl(new File(xslfn));
			String txt = xu.transform(new File(xmlfn));

			// Reverses filter on the output, turning _lang; back into < and &amp; into &.
			txt = AMXslTransform.unfilter(txt);

			BufferedWriter wf = new BufferedWriter(new FileWriter(new File(outfn)));
			wf.write(txt + "\r\n");
			wf.flush();
			wf.close();
			System.out.println("transform " + xmlfn + " by " + xslfn + " to " + outfn);
		} catch (Exception e) {
			// A failure is printed rather than rethrown, so main still returns normally.
			e.printStackTrace();
		}
	}

}
