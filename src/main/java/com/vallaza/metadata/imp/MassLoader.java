/*
 * Walks a single file or a directory tree and sends each .xml file to a loader, chosen by the file
 * name and by a peek at its first lines. Each loader's runInsertParsing result is ANDed into the
 * return value, so one false gives false while the walk goes on. An exception from any file is
 * logged and rethrown, ending the walk. Auto-commit is switched off on the shared connection, and
 * no commit is made here.
 */
package com.vallaza.metadata.imp;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.arc.XAEntityLoader;
import com.vallaza.metadata.imp.partition.XPEntityLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;

public class MassLoader {
	
	public static boolean loadFiles(File directory, Connection conn, AMLogging lobjLogger) throws Exception {
		lobjLogger.addConsoleWriter(); // set up to log to the console
		conn.setAutoCommit(false);
		File[] dbFiles = null;
		boolean result = true;
		// A single file becomes a one-element array, so the same loop handles both a file and a
		// directory.
		if (directory.isFile()) {
			dbFiles = new File[1];
			dbFiles[0] = directory;
		} else {
			dbFiles = directory.listFiles();
		}
		
		for (File file : dbFiles) {
			if (file.isFile() && file.getName().endsWith(".xml")) {
				
				try {
					// A file with this exact name goes to AMClobDataLoader without being read
					// first.
					if ("AM_META_API_TEXT.xml".equals(file.getName())) {
						lobjLogger.debug("Invoking AMClobDataLoader on file " + file.getName());
						AMClobDataLoader parser = new AMClobDataLoader(file.getAbsolutePath(), 5000, lobjLogger, conn);
						result &= parser.runInsertParsing();
					} else{
						
						FileReader fo = null;
						BufferedReader bfo = null ;
						// A file counts as a component unless "<tables>" turns up in the lines
						// that are read.
						boolean isComponent = true ;
						boolean isSmartPartitionXml = false;
						
						try{
							
							fo = new FileReader(file) ;
							bfo = new BufferedReader(fo);
							
							String line = null ;
							int lineCount = 0 ;
							while((line = bfo.readLine()) != null){
								
								System.out.println(line);
								// Lines with lineCount 0 to 36 are checked, 37 in all. The 38th
								// line is still read and printed before the loop stops.
								if( lineCount > 36 ){
									break ;
								}
								if (line.contains("<tables>")) {
									isComponent = false ;
									break ;
								}
								// Both parts must sit on one line, e.g. <entities
								// db_table_name="xp_entities">. This check follows the "<tables>"
								// one, so a line holding both marks a table file.
								if (line.contains("<entities") && line.contains("db_table_name=\"xp_entities\">")) {
									isSmartPartitionXml = true ;
									break ;
								}
								lineCount ++ ;
							}
							
						} finally {
							if( bfo != null ){
								bfo.close();
							}
							if( fo != null ){
								fo.close();
							}
						}
						
						// Component files go to XPEntityLoader when the partition marker was seen
						// and to XAEntityLoader otherwise; table files go to AMMetaDataLoader.
						if( isComponent ){
							if ( isSmartPartitionXml ) {
								lobjLogger.debug("Invoking XPEntityLoader for delete on file " + file.getName());
								XPEntityLoader parser = new XPEntityLoader(file.getAbsolutePath(), lobjLogger, conn);
								result &= parser.runInsertParsing();
							} else {
								lobjLogger.debug("Invoking XAEntityLoader for delete on file " + file.getName());
								XAEntityLoader parser = new XAEntityLoader(file.getAbsolutePath(), lobjLogger, conn);
								result &= parser.runInsertParsing();
							}
						} else {
							lobjLogger.debug("Invoking AMMetaDataLoader on file " + file.getName());
							AMMetaDataLoader parser = new AMMetaDataLoader(file.getAbsolutePath(), 5000, lobjLogger, conn);
							result &= parser.runInsertParsing();
						}
					}
				} catch (Exception e){
					lobjLogger.error("Exception while handling file " + file.getName() + " error is " + e.getMessage());
					throw e;
				}
			} else if (file.isDirectory()) {
				lobjLogger.debug("Checking files in " + file.getName());
				// Subdirectories are loaded through the same connection, and their result is ANDed
				// in.
				result &= loadFiles(file, conn, lobjLogger);
			} else {
				lobjLogger.debug("Ignoring file " + file.getName());
			}
		}
		return result;
	}

	public static void main(String[] args) {

		// Connects through the Oracle thin driver, loads one directory and closes the connection
		// in finally. Any exception is only printed.
		Connection conn = null;
		try {
			Class.forName("oracle.jdbc.OracleDriver");
			conn = DriverManager.getConnection("jdbc:oracle:thin:@192.168.168.74:1521:ora9i", "<db_user>", "<db_password>");
			
			AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
			lobjLogger.addConsoleWriter(); // set up to log to the console
			conn.setAutoCommit(false);
			// The commit.interval system property is set before any loading starts.
			System.setProperty("commit.interval", "10000");
			
			loadFiles(new File("C:/jdoe_subversion/Informia53/temp"), conn, lobjLogger);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					System.out.println("Error closing connection.");
				}
			}
		}
	}
}
