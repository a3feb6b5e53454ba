/*
 * Points the quartz scheduler and the amhome settings at the home database. Run reads the platform
 * ID and driver class from AM_PLATFORMS for the resolved type, driver type and release. It takes
 * the URL template from AMDBKnowledgeBase and fills in host, port and SID, or builds a SQL Server
 * or DB2 URL when a home schema is given. It then loads quartz.properties and amhome.properties,
 * sets driver, URL, user and password in both, adds the platform ID to amhome, and writes both
 * back. Any exception is printed and returns 1.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.amplatform.amdbstatement.AMDBStatement;
import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;
import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

//******************************************************************
//
//** ConfigureProperties
//
// Reconfigures quartz and amhome properties for use by the informia
// quartz scheduler service. The String[] parameter is
//           parsed as follows:
//
//           Args[0] = Resource Name
//           Args[1] = Path to properties dir
//           Args[2] = Home Host
//           Args[3] = Home Port
//           Args[4] = Home ServiceName/SID
//           Args[5] = Home User
//           Args[6] = Home Password
//           Args[7] = Home Database Name  (used to set SCHEMA in URL)
//
//******************************************************************

public class ConfigureProperties extends StepPlugin
{
    public int Run(String[] Args)
    {
        final int RESOURCE = 0;
        final int PROPERTIESDIR = 1;
        final int HOMEHOST = 2;
        final int HOMEPORT = 3;
        final int HOMESID = 4;
        final int HOMEUSER = 5;
        final int HOMEPWD = 6;
        final int HOMESCHEMA = 7;
        // These keep their empty values only until the AM_PLATFORMS row is read; if no row
        // matches, the step fails before using them.
        String driver = "";
        String url = "";
        Connection conn = null;
        
 
        try
        {
            getLogger().info("Configuring quartz.properties and amhome.properties");
            String lstrResource = Args[RESOURCE];
            DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
            NameResolver nr = getManifest().getNameResolver();
            String dbType = nr.Resolve(dbDef.getType());
            String release = dbDef.getRelease();
            String lstrPropsFile = nr.Resolve(Args[PROPERTIESDIR]);
            String lstrHomeUser = nr.Resolve(Args[HOMEUSER]);
            String lstrHomePwd = nr.Resolve(Args[HOMEPWD]);
            String lstrHomeSID = nr.Resolve(Args[HOMESID]);
            String lstrHomePort = nr.Resolve(Args[HOMEPORT]);
            String lstrHomeHost = nr.Resolve(Args[HOMEHOST]);
            // Stays null when only seven args are given, which keeps the template URL for every
            // database type.
            String lstrHomeSchema = null;
            if (Args.length > 7) {
                //Home schema is optional
                lstrHomeSchema = nr.Resolve(Args[HOMESCHEMA]);
            }
            String dbDriverType = dbDef.getDriverType();
            // The value -1 never reaches a file, because a missing platform row throws before the
            // properties are written.
            int dbPlatformId = -1;
            conn = dbDef.getConnection();
            // this makes sure all sql is targetted at the right schema
            String lstrSchema = nr.Resolve(dbDef.getSchema());
            
            // Sets the DB2 session schema so the unqualified AM_PLATFORMS in the query below
            // resolves there. This check uses the resolved type.
            if (dbType.startsWith("DB2")) {
                Statement stmt = conn.createStatement();
                stmt.executeUpdate("set schema " + lstrSchema);
                conn.commit();
                stmt.close();
            }
                
            AMDBStatement lobjStatement = new AMDBStatement(conn);
            // Built by concatenation: the type is upper-cased, the driver type goes in without
            // quotes and the release in quotes, and null or empty filters are left out. Type
            // "oracle", driver type "4" and release "11" give "WHERE PLATFORM_NAME = 'ORACLE'  AND
            // DRIVER_TYPE = 4 AND VERSION = '11'".
            String sql =
                "SELECT PLATFORM_ID, DRIVER_NAME, JDBC_URL FROM AM_PLATFORMS WHERE " + 
                "PLATFORM_NAME = '" + dbType.toUpperCase() + "' ";
            if (dbDriverType != null && !dbDriverType.equals("")) {
                sql = sql + " AND DRIVER_TYPE = " + dbDriverType;
            }
            if (release != null && !release.equals("")) {
                sql = sql + " AND VERSION = '" + release + "'";
            }
            AMDBStatementStructure handle = lobjStatement.openStaticSql(sql);
            ResultSet rs = lobjStatement.executeQuery(handle);
            getLogger().debug("DBType: " + dbType);
            getLogger().debug("Driver Type: " + dbDriverType);
            getLogger().debug("Release: " + release);
            // Only the first row is read; with none, the thrown Exception is caught below and
            // neither properties file is touched.
            if (rs.next()) {
                dbPlatformId = rs.getInt(1);
                driver = rs.getString(2);
                url = rs.getString(3);
            } else
                throw new Exception("Selected Platform is not supported by the Installer. Please contact Applimaiton Support Team");
            
            rs.close();
            lobjStatement.closePrepareStatement(handle);

            // get the url format from the database knowledge base
            url = new AMDBKnowledgeBase().getDatabaseType(dbType, release, dbDriverType).getDatabaseUrlFormat();
            


            // Both files are loaded before either is written, so a missing or unreadable file
            // fails the step with neither file changed.
            Properties quartzProps = new Properties();
            FileInputStream quartzIn = new FileInputStream(lstrPropsFile +
                                                 "/quartz.properties");
            try {
                quartzProps.load(quartzIn);
            } finally {
                quartzIn.close();
            }
            Properties amhomeProps = new Properties();
            FileInputStream amhomeIn = new FileInputStream(lstrPropsFile +
                                                 "/amhome.properties");
            try {
                amhomeProps.load(amhomeIn);
            } finally {
                amhomeIn.close();
            }

            getLogger().debug("URL: " + url);
            // String.replace substitutes every literal occurrence; with host "db1" and port
            // "1521", a template part "$host:$port" becomes "db1:1521".
            url = url.replace("$host", lstrHomeHost);
            url = url.replace("$port", lstrHomePort);
            url = url.replace("$sysid", lstrHomeSID);
            getLogger().debug("URL after setting host, port and sid: " + url);
            
            if (!dbType.equalsIgnoreCase("ORACLE")) {
                if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER") && lstrHomeSchema != null) {
                    url = "jdbc:sqlserver://" + lstrHomeHost + ":" +lstrHomePort+ ";databaseName=" + lstrHomeSchema;
                } else if (dbType.startsWith("DB2") && lstrHomeSchema != null) {
                    url = "jdbc:db2://" + lstrHomeHost + ":" +lstrHomePort+ "/" + lstrHomeSID + 
                    ":currentSchema=" + lstrHomeSchema + ";";
                }
            }

            // Quartz gets the data source named "informia", with the same driver, URL and
            // credentials as amhome so both connect to one database.
            quartzProps.setProperty("org.quartz.dataSource.informia.driver",
                                    driver);
            quartzProps.setProperty("org.quartz.dataSource.informia.URL", url);
            quartzProps.setProperty("org.quartz.dataSource.informia.user",
                                    lstrHomeUser);
            quartzProps.setProperty("org.quartz.dataSource.informia.password",
                                    lstrHomePwd);
            
            amhomeProps.setProperty("amhome.connection.driver_class", driver);
            amhomeProps.setProperty("amhome.connection.url", url);
            amhomeProps.setProperty("amhome.connection.username",
                                    lstrHomeUser);
            amhomeProps.setProperty("amhome.connection.password",
                                    lstrHomePwd);
            amhomeProps.setProperty("amhome.connection.platformId", String.valueOf(dbPlatformId));

            // Properties.store rewrites the whole file, dropping the original comments and line
            // order and adding a timestamp header. Because quartz.properties is written first, a
            // failure on amhome.properties leaves only quartz.properties updated.
            FileOutputStream quartzOut = new FileOutputStream(lstrPropsFile +
                                                   "/quartz.properties");
            try {
                quartzProps.store(quartzOut, null);
            } finally {
                quartzOut.close();
            }
            FileOutputStream amhomeOut = new FileOutputStream(lstrPropsFile +
                                                  "/amhome.properties");
            try {
                amhomeProps.store(amhomeOut, null);
            } finally {
                amhomeOut.close();
            }
        } catch (Exception e) {
            // Every failure, database or file, goes to standard error through printStackTrace
            // rather than to the step logger.
            e.printStackTrace();
            return 1;
        }
        finally {
            // A failed close only prints a trace and does not change the result.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
