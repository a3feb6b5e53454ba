/*
 * Applies an XSLT stylesheet to an XML document through overloads taking Sources, Files or
 * strings, either writing to a Result or returning the output as a string. Every overload ends in
 * transform(Source, Source, Result), which builds a fresh factory and transformer per call. main
 * runs a file-to-file transform.
 */
package com.vallaza.amplatform.install.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class AMXmlUtil {


	public void transform(Source xml, Source xsl, Result result)
			throws TransformerException {

		// A new factory is made for each call, so no transformer state carries over between
		// transforms. The JDK's own factory: it takes the attribute below (Xalan's does not).
		TransformerFactory tfactory = TransformerFactory.newDefaultInstance();
		// do not resolve external DTDs or entities
		tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");

		Transformer t = tfactory.newTransformer(xsl);

		t.transform(xml, result);

	}

	public void transform(File xml, File xsl, File result)
			throws TransformerException {
		transform(new StreamSource(xml), new StreamSource(xsl), new StreamResult(result));
	}

	public String transform(File xml, File xsl) throws TransformerException {
		return transform(new StreamSource(xml), new StreamSource(xsl));
	}

	public String transform(String xml, String xsl) throws TransformerException {
		return transform(sourceFromString(xml), sourceFromString(xsl));
	}

	public String transform(Source xml, Source xsl) throws TransformerException {

		// Output is buffered in memory and turned into a String using the platform default
		// charset.
		ByteArrayOutputStream ob = new ByteArrayOutputStream();
	
		Result result = new StreamResult(ob);
		
		transform(xml, xsl, result);
		
		return ob.toString();
					
	}
	
	private Source sourceFromString(String s) { 
		// getBytes uses the platform default charset, so non-ASCII input depends on that charset
		// agreeing with any encoding the XML declares.
		byte[] bytes = s.getBytes();
		Source source = new StreamSource(new ByteArrayInputStream(bytes));
		return source;
	}

	public static void main(String[] args) {
		AMXmlUtil xu = new AMXmlUtil();
		try {
			String xmlfn = "test.xml";
			String xslfn = "test.xsl";
			String outfn = "test.htm";

			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				// Each prefix is five characters long, so substring(5) keeps the text after the
				// equals sign; unknown arguments are ignored and the defaults test.xml, test.xsl
				// and test.htm remain.
				if (arg.startsWith("-xsl="))
					xslfn = arg.substring(5);
				else if (arg.startsWith("-xml="))
					xmlfn = arg.substring(5);
				else if (arg.startsWith("-out="))
					outfn = arg.substring(5);
			}

			xu.transform(new File(xmlfn), new File(xslfn), new File(outfn));

			System.out.println("transform " + xmlfn + " by " + xslfn + " to "
					+ outfn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
