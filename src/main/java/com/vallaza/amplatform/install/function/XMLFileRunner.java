/*
 * Splits XML files from one directory into chunks and turns each chunk into SQL text through an
 * XSL stylesheet. getFilesToExecute picks the input files. ExecuteXMLFile reads each file line by
 * line and copies every "<table>" block into a temporary file of at most 1000 rows. It closes each
 * chunk, transforms it with xml2ins.xsl from the same directory and hands the result to commitSQL,
 * which prints it. The inner Tbl class keeps the lines before a table's first row and repeats them
 * at the top of each chunk, so every chunk is a complete table.
 */
package com.vallaza.amplatform.install.function;

import com.vallaza.amplatform.install.util.AMXmlUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

// ******************************************************************
//
// ** XMLFileRunner
// This class executes one or more xml files with given params
//
// ******************************************************************/

public class XMLFileRunner
{
    private String gstrDirName;
    private String gstrPrefix;
    private String gstrParam;
    /**
     * Base name of the temporary chunk file; nextFileName joins it with "_0.xml" in the working
     * directory.
     */
    private String gstrfn = "temp";
    private String gstrXSL = "xml2ins.xsl";

    // 1000 is default max number of rows in an insert file
    private final int gintMaxRows = 1000;

    public XMLFileRunner(String istrDirName, String istrPrefix, String istrParam)
    {
        gstrDirName = istrDirName;
        gstrPrefix = istrPrefix;
        gstrParam = istrParam;
    }

    /**
     * The catch is outside the file loop, so one failing file or transform ends the whole run, and
     * the method still returns normally after printing the trace.
     */
    public void ExecuteXMLFile()
    {
        try
        {
            @SuppressWarnings("rawtypes")            
            ArrayList lobjFilesToExecute = getFilesToExecute();

            for (int i = 0 ; lobjFilesToExecute != null && i < lobjFilesToExecute.size() ; i++)
            {
                File lobjFile = (File)lobjFilesToExecute.get(i);
                File lobjTempFile = null;
                BufferedReader in = new BufferedReader(new FileReader(lobjFile));
                BufferedWriter out = null;
                String fn = null;
                try {
                String line;
                int n_tbls = 0, n_rows = 0;
                Tbl tb = new Tbl();
                while ((line = in.readLine()) != null)
                {
                    // Tags are matched only at the very start of a line, so indented "<table>" or
                    // "<row>" lines are not recognized, and lines outside a table block are
                    // dropped.
                    if (line.startsWith("<table>"))
                    {
                        boolean isRow;
                        n_tbls ++;
                        int n_row = 0;
                        tb = new Tbl();
                        tb.put(line);
                        while ( (line = in.readLine()) != null)
                        {
                            if ( isRow =  line.startsWith("<row>") ) {
                                // Fires on row 0 and on rows 1000, 2000 and so on. On row 0 it
                                // only opens a chunk. On later boundaries it closes the open chunk
                                // with "</table>" and transforms it first, so 2500 rows become
                                // chunks of 1000, 1000 and 500.
                                if (n_row % gintMaxRows == 0) {
                                    if (out != null) {
                                        tb.put("</table>");
                                        out.close();
                                        // The writer must be closed, which flushes it, before
                                        // transform reads the file.
                                        this.commitSQL( transform (lobjTempFile = new File(fn), new File (gstrDirName+File.separatorChar+gstrXSL )) );
                                    }

                                    // nextFileName returns the same path on every call, so each
                                    // new chunk overwrites the one just transformed.
                                    fn = this.nextFileName();
                                    out = new BufferedWriter(new FileWriter(fn));
                                    tb.setOf(out);
                                    // The header stops growing once the writer is set, so every
                                    // chunk of this table begins with the same header lines.
                                    tb.emitHeader();
                                }
                                n_row ++;
                            }
                            // Written after any chunk switch, so a boundary row lands in the new
                            // chunk; before the first row the line joins the header instead.
                            tb.put(line);
                            // A table with no rows never opens a chunk, so nothing is transformed
                            // for it.
                            if (line.startsWith("</table>")) {
                                if (out != null) {
                                    out.close();
                                    this.commitSQL( transform (lobjTempFile = new File(fn), new File (gstrDirName+File.separatorChar+gstrXSL)) );
                                    out = null;
                                }
                                n_rows += n_row;
                                break;
                            }
                        }
                    }
                }
                in.close();

                if (lobjTempFile != null && lobjTempFile.exists())
                {
                    lobjTempFile.delete();
                }
                } finally {
                    try { in.close(); } catch (Exception ce) { }
                    try { if (out != null) out.close(); } catch (Exception ce) { }
                    if (fn != null) new File(fn).delete();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("UPDATE FAILED");
        }

    }

    /**
     * Only prints the SQL to standard output.
     */
    private void commitSQL(String istrSQL)
    {
        System.out.println(istrSQL);
    }

    public String transform(File xml, File xsl) throws TransformerException
    {
        AMXmlUtil xu = new AMXmlUtil();
        return xu.transform(new StreamSource(xml), new StreamSource(xsl));
    }

    public String nextFileName()
    {
        String ofn = gstrDirName + File.separatorChar + gstrfn + '_' + 0
                   + ".xml";
        return ofn;
    }

    @SuppressWarnings("rawtypes")
    private ArrayList getFilesToExecute()
    {
        ArrayList lobjFiles = new ArrayList();
        File lobjDir = new File(gstrDirName);
        // File.list returns null when the path is not a readable directory, and it gives no fixed
        // order, so files may run in any order.
        String[] larrDirList = lobjDir.list();
        if (larrDirList == null)
        {
            return null;
        }
        for (int i = 0; i < larrDirList.length; i++)
        {
            String filename = larrDirList[i];
            File lobjFile = null;
            // The prefix test is case-sensitive and the ".xml" name test is not; with prefix
            // "am_lovs" and an empty parameter, both "am_lovs_1.xml" and "AM_LOVS.XML" match, and
            // directories are skipped.
            if ( (filename.startsWith(gstrPrefix + "_" + gstrParam) ||
                  filename.equalsIgnoreCase(gstrPrefix + ".xml")) &&
                !(lobjFile = new File(gstrDirName + File.separatorChar +
                                      filename)).isDirectory())
            {
                lobjFiles.add(lobjFile);
            }
        }
        return lobjFiles;
    }

    public static void main(String[] args)
    {
    	System.out.println("start parsing..");
        XMLFileRunner runner = new XMLFileRunner("c:/xmlconverter","am_lovs","");
        runner.ExecuteXMLFile();
    	System.exit(0);
    }

    class Tbl
    {
    	private StringBuffer sb_head;
    	private BufferedWriter of;

    	Tbl() {
    		sb_head = new StringBuffer();
    		of = null;
    	}

    	/**
    	 * Header lines are appended with no separator, so the header is emitted as one joined
    	 * line; lines written directly each get CRLF.
    	 */
    	public void put(String s) throws Exception {
    		if (of == null)
    			sb_head.append(s);
    		else
    			of.write(s+"\r\n");
    	}

    	public void emitHeader() throws Exception {
    		if (of != null)
    			of.write(sb_head.toString()+"\r\n");
    	}

    	public void setOf(BufferedWriter of) {
    		this.of = of;
    	}
    }
}
