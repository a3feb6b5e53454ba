/*
 * Keeps one file logger per JVM and a companion AMLogging logger, both kept in static fields and
 * built on first use. create picks the log file path, attaches a file appender to the log4j root
 * logger and returns a logger named after that path. getLogger and getAMLogger reuse the stored
 * instances. getAMLogger writes to the path that create chose, so create (directly or through
 * getLogger) should run first.
 */
package com.valmeto.installer.logging;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LogManager {
    private static Logger lobjLogger = null;
    private static String lobjLogFile = null;
    private static AMLogging lobjAMLogger = null;
    public static String templogFile = "ILMInstaller.log";

    public static String getLogFile(){
        return lobjLogFile;
    }

    public static Logger create(String logFile) {
        try{
            System.out.println("install directory  is " +logFile);
            // Once a logger exists, the argument is ignored and the first logger is returned, so
            // the file chosen by the first call stays fixed.
            if (lobjLogger != null) {
                return lobjLogger;
            }

            // The name is kept only if it is non-blank and ends in ".log" in any case: "setup.LOG"
            // is kept, while "setup.txt", "  " or null all fall back to templogFile.
            if(logFile != null && logFile.trim().length() > 0 ) {
                if ( logFile.toUpperCase().endsWith(".LOG")) {
                    lobjLogFile = logFile;
                } else {
                    lobjLogFile = templogFile;
                }
            } else {
                lobjLogFile = templogFile;
            }

            System.out.println("creating logger "+ lobjLogFile);

            Logger rootLogger = Logger.getRootLogger();
            PatternLayout layout = new PatternLayout("%d %-5p [%c] %m%n");
            FileAppender appender = new FileAppender(layout, lobjLogFile);

            // The appender goes on the root logger, so events from every log4j logger in the
            // process, including the per-class loggers, also land in this file.
            rootLogger.addAppender(appender);
            lobjLogger = Logger.getLogger(lobjLogFile);
            lobjLogger.setLevel(Level.DEBUG);
            return lobjLogger;
        } catch (Exception e){
            // Failures such as the file appender being unable to open the file are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    public static Logger getLogger() {
        if ( lobjLogger != null ) {
            return lobjLogger;
        }
        return create(null);
    }

    public static AMLogging getAMLogger(){
      try {
        // Built lazily once and then reused.
        if (lobjAMLogger==null) {
          lobjAMLogger = AMLogManager.createLogger(templogFile);
          lobjAMLogger.setLevel(5);
          lobjAMLogger.addLogFileWriter( lobjLogFile);
        }
        return lobjAMLogger;
      } catch ( Exception e ){
        throw new RuntimeException(e);
      }
    }
}
