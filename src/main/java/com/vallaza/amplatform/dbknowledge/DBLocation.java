/*
 * Holds where a database lives: host, port, system identifier and an optional schema name, set
 * through two constructors or through the setters.
 */
package com.vallaza.amplatform.dbknowledge;

public class DBLocation {
    
    private int portNumber;
    private String hostName;
    private String sysId;
    private String schemaName;
    

    /**
     * Leaves the port at 0 and every string field null.
     */
    public DBLocation() {
    }
    
    /**
     * Leaves schemaName null; the four-argument form sets it as well.
     */
    public DBLocation (String host,int port,String sysId) {
        this.setHostName(host);
        this.setPortNumber(port);
        this.setSysId(sysId);
    }
    
    public DBLocation (String host,int port,String sysId,String schemaName) {
        this.setHostName(host);
        this.setPortNumber(port);
        this.setSysId(sysId);
        this.setSchemaName(schemaName);
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public String getSysId() {
     
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }
    private String getClassName() {
        return this.getClass().getName();
    }

  /**
   * Returns a fixed version label for this class.
   */
  public static String getVersion ()
  throws Exception
  {
    
     return "2";
  }
  /**
   * Accessor for the schema name; it returns null unless a schema was set.
   */
  public String getschemaName() {
    return schemaName;
  }
  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }
}
