/*
 * Stores the connection details of two manifest database definitions as attribute values in the
 * home repository. The home definition supplies the values written against the platform object
 * with id 0. The instance definition supplies the values written against the target object with id
 * 0. Values for object type ids 1 and 5 at object id 0 are deleted first. Each half then inserts
 * its attributes, reads the rows back, fills in each returned label from a map, and commits. For
 * the target half, a PLATFORM_ID is also looked up in AM_PLATFORMS. All work runs on the home
 * definition's connection, which is closed in finally. The step returns 0 on success and 1 if no
 * connection is available or any exception occurs.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amdbstatement.AMDBStatement;
import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;
import com.vallaza.amplatform.dbutil.AMRecordSet;
import com.vallaza.amplatform.encrypt.AMEncryption;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.vao.AMAttributes;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class CreateHomeDBParam extends StepPlugin {


  public int Run(String[] Args) {

    AMLogging log = this.getLogger();
    // Positions of the step arguments: the home database resource and the instance database
    // resource.
    int RESOURCE = 0;
    int INSTANCE_RESOURCE = 1;
    String lstrResource = Args[RESOURCE];
    String lstrInstanceResource = Args[INSTANCE_RESOURCE];

    // Get the connection
    DatabaseDef dbDef = this.getManifest().getDatabaseDef(lstrResource);
    DatabaseDef instance_dbDef = this.getManifest().getDatabaseDef(
        lstrInstanceResource);

    // This connection is used for both halves; the instance definition only supplies values and is
    // never connected to.
    Connection conn = dbDef.getConnection();
    String sql = "";

    try {

      if (conn == null) {
        log.error( "CreateHomeDBParam class failed to get connection to the home repository");
        return 1;
      }

      Manifest manifest = Manifest.getInstance();
      NameResolver nr = manifest.getNameResolver();


      // Existing values for object id 0 under type ids 1 and 5 are removed before the inserts
      // below.
      AMDBStatement lobjStatement = new AMDBStatement(conn);
      AMDBStatementStructure handle = lobjStatement.openStaticSql(
        "DELETE FROM AM_ATTRIBUTE_VALUES WHERE OBJECT_TYPE_ID IN (1,5) " +
          " and object_id = 0");
      lobjStatement.execute(handle);
      lobjStatement.closePrepareStatement(handle);

      // home repository parameters
      String lstrPassword = AMEncryption.restrictedAccess(nr.Resolve(dbDef.getUserPassword()));
      String lstrRelease = nr.Resolve(dbDef.getRelease());
      String lstrUser = nr.Resolve(dbDef.getUser());
      String lstrSchema = nr.Resolve(dbDef.getSchema());
      String lstrDBPort = nr.Resolve(dbDef.getPort());
      String lstrDBHost = nr.Resolve(dbDef.getHost());
      String lstrDBSid = nr.Resolve(dbDef.getSystemId());
      String lstrDBDriverType = nr.Resolve(dbDef.getDriverType());
      String lstrDBType = nr.Resolve(dbDef.getType());

      // Create am_attribute entity for home repository
      AMAttributes gobjAMAttributes = new AMAttributes(new AMConnection(conn));
      // The rows read back right after this insert supply the labels that the loop below fills in.
      gobjAMAttributes.insertAttributes(0, AMAttributes.AMObjectType.platform,
                                        0);

      AMRecordSet lobjRS = gobjAMAttributes.getAttributes(AMAttributes.
          AMObjectType.platform, 0);

      HashMap lobjHm = new HashMap();
      lobjHm.put("HOME_DBPassword", lstrPassword);
      lobjHm.put("HOME_DBRelease", lstrRelease);
      lobjHm.put("HOME_DBUser", lstrUser);
      lobjHm.put("HOME_DBSchema", lstrSchema);
      lobjHm.put("HOME_DBPort", lstrDBPort);
      lobjHm.put("HOME_DBHost", lstrDBHost);
      lobjHm.put("HOME_DBSid", lstrDBSid);
      lobjHm.put("HOME_DBDriverType", lstrDBDriverType);
      lobjHm.put("HOME_DBType", lstrDBType);


      this.getLogger().debug("Retrieved " + lobjRS.getRowCount() +
                        " home DB attributes.");
      // Record set rows start at 1, and column 2 holds the attribute label. A label missing from
      // the map is written with a null value. The lookup and the update use the label as returned
      // (HOME_DBType and the like are stored in mixed case).
      for (int i = 1; i <= lobjRS.getRowCount(); i++) {
        String lstrLabel = lobjRS.getValue(i, 2);
        String lstrValue = (String) lobjHm.get(lstrLabel);
        gobjAMAttributes.updateAttributeValue(0, AMAttributes.AMObjectType.platform,
                                              0, lstrLabel,
                                              lstrValue);
      }
      // The home values are committed before the platform lookup for the instance begins.
      conn.commit();

      // instance repository parameters
      // get the options from the Installer.xml file
      lstrPassword = AMEncryption.restrictedAccess(nr.Resolve( instance_dbDef.getUserPassword()));
      lstrRelease = nr.Resolve(instance_dbDef.getRelease());
      lstrUser = nr.Resolve(instance_dbDef.getUser());
      lstrDBPort = nr.Resolve(instance_dbDef.getPort());
      lstrDBHost = nr.Resolve(instance_dbDef.getHost());
      lstrDBSid = nr.Resolve(instance_dbDef.getSystemId());
      lstrDBDriverType = nr.Resolve(instance_dbDef.getDriverType());
      lstrDBType = nr.Resolve(instance_dbDef.getType());
      // -1 means no matching platform row was found. DB_PLATFORM_ID is then left out of the map,
      // so that label is written with a null value.
      int lintPlatformId = -1;
      // For example, type "oracle", driver type "2" and release "11g" give ... WHERE PLATFORM_NAME
      // = 'ORACLE'  AND DRIVER_TYPE = 2 AND VERSION = '11g'. A type containing MICROSOFT filters
      // on the name alone, and an empty driver type or release drops that filter.
      sql = "SELECT PLATFORM_ID FROM AM_PLATFORMS WHERE PLATFORM_NAME = '"+lstrDBType.toUpperCase()
          + "' ";
      if (lstrDBType.toUpperCase().indexOf("MICROSOFT") == -1) {
        if (lstrDBDriverType != null && !lstrDBDriverType.equals(""))
          sql += " AND DRIVER_TYPE = " + lstrDBDriverType;
        if (lstrRelease != null && !lstrRelease.equals(""))
          sql += " AND VERSION = '" + lstrRelease + "'";
      }
      handle = lobjStatement.openStaticSql(sql);
      ResultSet rs = lobjStatement.executeQuery(handle);
      // Only the first matching row is used.
      if (rs.next()) {
        lintPlatformId = rs.getInt(1);
      }
      rs.close();
      lobjStatement.closePrepareStatement(handle);
      // Create am_attribute entity for instance repository
      AMAttributes gobjAMAttributes2 = new AMAttributes(new AMConnection(conn));
      gobjAMAttributes2.insertAttributes(0, AMAttributes.AMObjectType.target,
                                         0);

      AMRecordSet lobjRS2 = gobjAMAttributes2.getAttributes(AMAttributes.
          AMObjectType.target, 0);

      HashMap lobjHm2 = new HashMap();
      lobjHm2.put("TARGET_DATABASE_VERSION", lstrRelease);
      lobjHm2.put("TARGET_DATABASE_PORT", lstrDBPort);
      lobjHm2.put("TARGET_DATABASE_HOST", lstrDBHost);
      lobjHm2.put("TARGET_DATABASE_SID", lstrDBSid);
      lobjHm2.put("TARGET_DBDRIVER_TYPE", lstrDBDriverType);
      lobjHm2.put("TARGET_DATABASE_TYPE_NAME", lstrDBType);
      lobjHm2.put("TARGET_ID", "0");
      lobjHm2.put("SYSTEM_USERNAME", lstrUser);
      lobjHm2.put("SYSTEM_PASSWORD", lstrPassword);
      // lstrSchema is not reassigned for the instance, so this entry holds the home definition's
      // schema.
      lobjHm2.put("AMAGENT_SCHEMANAME", lstrSchema);
      if (lintPlatformId !=-1) {
        lobjHm2.put("DB_PLATFORM_ID", String.valueOf(lintPlatformId));
      }
      // The map lookup uses the label as returned, but the update uses the label in upper case.
      for (int i = 1; i <= lobjRS2.getRowCount(); i++) {
        String lstrLabel = lobjRS2.getValue(i, 2);
        String lstrValue = (String) lobjHm2.get(lstrLabel);
        gobjAMAttributes2.updateAttributeValue(0, AMAttributes.AMObjectType.target,
                                               0, lstrLabel.toUpperCase(),
                                               lstrValue);
      }
      conn.commit();
      // Done
      return 0;

    }
    catch (Exception ex) {
      // The logged sql holds the platform query, or is empty if the failure came before that query
      // was built.
      this.getLogger().error( "Error occurred in CreateHomeDBParam class" +
                        ex.getMessage() + " " + sql, ex);
      return 1;
    }
    finally {
      // When the null check above returns early, conn is null and nothing is closed here.
      if (conn != null) {
        try {
          conn.close();
        }
        catch (SQLException ex1) {
          ex1.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns the fixed version string of this step.
   */
  static public String getVersion() throws Exception {
    return "17";
  }
}
