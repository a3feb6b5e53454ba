/*
 * Builds an AMXML document from a string and reads it by XPath. The test covers one attribute,
 * lists of attributes and texts in document order, CDATA content, and nodes written back as XML
 * text, once to a file.
 */
package com.vallaza.amplatform.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AMXMLTest {

    @Test
    void looksUpByXPathAndWritesNodesAsXml(@TempDir Path tmp) throws Exception {
        AMXML xml = new AMXML("<sql><stat label='a' db='x'><![CDATA[select 1]]></stat><stat label='b'/>"
                + "<m>one</m><m>two</m></sql>");
        assertEquals("x", xml.getAttributeValue("/sql/stat[@label='a']", "db"));
        assertEquals(List.of("a", "b"), xml.getAttributeValueList("/sql/stat", "label"));
        assertEquals(List.of("one", "two"), xml.getTextNodeValueList("/sql/m"));
        assertEquals("select 1", xml.getCData(xml.selectSingleNode("/sql/stat[@label='a']")));
        // The output uses double quotes and a self-closing tag, whatever quoting the source used.
        assertEquals(List.of("<stat label=\"b\"/>"), xml.getXMLList("/sql/stat[@label='b']"));

        String file = tmp.resolve("m.xml").toString();
        // selectSingleNode picks the first of the two m elements. saveXML writes just that node
        // with no XML declaration, as the exact file content shows.
        xml.saveXML(xml.selectSingleNode("/sql/m"), file);
        assertEquals("<m>one</m>", Files.readString(Path.of(file)));
    }
}
