/*
 * Walks a single file or a directory tree in the same way as MassLoader, routing each .xml file by
 * its name and first lines. AM_META_API_TEXT.xml goes to AMClobDataLoader, and files with
 * "<tables>" in their opening lines go to AMMetaDataLoader. Every other .xml file goes to
 * XPEntityLoader. Results are ANDed, and any exception ends the walk after logging. Auto-commit is
 * switched off, and nothing is committed here.
 */
package com.vallaza.metadata.imp;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.partition.XPEntityLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;

public class MassLoaderForPartitioning {
	
	public static boolean loadFiles(File directory, Connection conn, AMLogging lobjLogger) throws Exception {
		lobjLogger.addConsoleWriter(); // set up to log to the console
		conn.setAutoCommit(false);
		File[] dbFiles = null;
		boolean result = true;
		if (directory.isFile()) {
			dbFiles = new File[1];
			dbFiles[0] = directory;
		} else {
			dbFiles = directory.listFiles();
		}
		
		for (File file : dbFiles) {
			if (file.isFile() && file.getName().endsWith(".xml")) {
				
				try {
					if ("AM_META_API_TEXT.xml".equals(file.getName())) {
						lobjLogger.debug("Invoking AMClobDataLoader on file " + file.getName());
						AMClobDataLoader parser = new AMClobDataLoader(file.getAbsolutePath(), 5000, lobjLogger, conn);
						result &= parser.runInsertParsing();
					} else{
						
						FileReader fo = null;
						BufferedReader bfo = null ;
						// Stays true unless "<tables>" is found, so a file with no marker in its
						// opening lines is treated as a component.
						boolean isComponent = true ;
						try{
							
							fo = new FileReader(file) ;
							bfo = new BufferedReader(fo);
							
							String line = null ;
							int lineCount = 0 ;
							while((line = bfo.readLine()) != null){
								System.out.println(line);
								// Lines with lineCount 0 to 10 are checked, eleven in all, a
								// shorter peek than MassLoader's 37. The twelfth line is still
								// printed before the loop stops.
								if( lineCount > 10 ){
									break ;
								}
								if (line.contains("<tables>")) {
									isComponent = false ;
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
						
						// There is no partition-marker check here, so every component file goes to
						// XPEntityLoader.
						if( isComponent ){
							lobjLogger.debug("Invoking XPEntityLoader for delete on file " + file.getName());
							XPEntityLoader parser = new XPEntityLoader(file.getAbsolutePath(), lobjLogger, conn);
							result &= parser.runInsertParsing();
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

		// Connects through the Oracle thin driver, sets commit.interval, loads one directory and
		// closes the connection in finally. Any exception is only printed.
		Connection conn = null;
		try {
			Class.forName("oracle.jdbc.OracleDriver");
			conn = DriverManager.getConnection("jdbc:oracle:thin:@192.168.168.74:1521:ora9i", "<db_user>", "<db_password>");
			
			AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
			lobjLogger.addConsoleWriter(); // set up to log to the console
			conn.setAutoCommit(false);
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
