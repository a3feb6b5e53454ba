/*
 * Checks three command-line helpers. StringEncryptor must decrypt what it encrypts. AMXmlUtil and
 * AMXslTransform main must each apply the stylesheet given by -xsl= to the file given by -xml= and
 * write to -out=.
 */
package com.vallaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.vallaza.amplatform.install.util.AMXmlUtil;
import com.vallaza.amplatform.xml.AMXslTransform;
import com.vallaza.server.util.StringEncryptor;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineProgramsTest {

    @Test
    void encryptedPasswordDecrypts() throws Exception {
        // Passes only if the encrypted text differs from the input and decrypts back to it
        // exactly.
        String encrypted = StringEncryptor.encrypt("s3cret!Pw");
        assertNotEquals("s3cret!Pw", encrypted);
        assertEquals("s3cret!Pw", StringEncryptor.decrypt(encrypted));
    }

    @Test
    void xslTransformsWriteTheirOutput(@TempDir Path tmp) throws Exception {
        // The second value holds an escaped ampersand, which the stylesheet's text output writes
        // as a bare ampersand.
        Files.writeString(tmp.resolve("t.xml"), "<tables><table><tnam>T1</tnam>"
                + "<row><col>1</col><col>'a_lang;b'</col></row><row><col>2</col><col>'c&amp;d'</col></row></table></tables>");
        Files.writeString(tmp.resolve("t.xsl"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"//row\">insert into "
                + "<xsl:value-of select=\"../tnam\"/> values(<xsl:value-of select=\"col[1]\"/>,<xsl:value-of select=\"col[2]\"/>)\n"
                + "</xsl:for-each></xsl:template></xsl:stylesheet>");
        String[] args = {"-xml=" + tmp.resolve("t.xml"), "-xsl=" + tmp.resolve("t.xsl"), "-out=" + tmp.resolve("a.out")};
        AMXmlUtil.main(args);
        // AMXmlUtil writes the text output unchanged, leaving a_lang;b as it is.
        assertEquals("insert into T1 values(1,'a_lang;b')\ninsert into T1 values(2,'c&d')\n", Files.readString(tmp.resolve("a.out")));
        // AMXslTransform also reverses AMXslTransform.filter
        args[2] = "-out=" + tmp.resolve("b.out");
        AMXslTransform.main(args);
        // AMXslTransform turns a_lang;b into a<b and adds a CRLF after the output, as the expected
        // text shows.
        assertEquals("insert into T1 values(1,'a<b')\ninsert into T1 values(2,'c&d')\n\r\n", Files.readString(tmp.resolve("b.out")));
    }
}
