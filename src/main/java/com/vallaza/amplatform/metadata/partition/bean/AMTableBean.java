package com.vallaza.amplatform.metadata.partition.bean;

/**
 * define target table bean.
 */
public class AMTableBean {

    /* fields */
    private String tableName = "";
    /**
     * Name and action start as empty strings and the flag as false, so a bean that was never set
     * reads as non-null. The setters store values as given, including null, with no trimming or
     * checks.
     */
    private boolean pfvFlag = false;
    private String action = "";

    /**
     * get action value.
     * 
     * @return action value.
     */
    public String getAction() {
        return action;
    }

    /**
     * set action value.
     * 
     * @param action - action value.
     */
    public void setAction(final String action) {
        this.action = action;
    }

    /**
     * get PFV flag.
     * 
     * @return is PFV.
     */
    public boolean isPfvFlag() {
        return pfvFlag;
    }

    /**
     * set PFV flag.
     * 
     * @param pfvFlag - is PFV.
     */
    public void setPfvFlag(final boolean pfvFlag) {
        this.pfvFlag = pfvFlag;
    }

    /**
     * get table name.
     * 
     * @return table name.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * set table name.
     * 
     * @param tableName - table name.
     */
    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    private String getClassName() {
        return this.getClass().getName();
    }

    /**
     * get version.
     * 
     * @return version.
     */
    public static String getVersion() throws Exception {
        return "2";
    }
}
