/*
 * Holds the SQL that checks whether a named database object exists, with one statement per
 * database type, built once in a static initializer. Each statement is stored under a label of the
 * form AM#CHECK_OBJECT# followed by the type name. Each statement returns COUNT(*) of matching
 * objects, so a result above zero means the object exists. getStatement is the only lookup, and it
 * rejects missing or blank labels with an exception.
 */
package com.vallaza.amplatform.install.util;

import java.util.HashMap;
import java.util.Map;

public final class AMInstallSqlBean 
{

    /**
     * Shared by all instances and filled only in the static block, with labels as keys and SQL
     * text as values; because the map is raw, getStatement must cast.
     */
    private static Map gmapSql = new HashMap();

    /** Initializes the installation statements, keyed by label and database type
      */

    static {

//***\\
// Oracle Statements *************************************************************************************
//***\\
        StringBuffer lobjStrBuf = new StringBuffer();
        // The Oracle form reads dba_objects and binds three parameters in order: owner, object
        // name, object type, each compared case-insensitively.
        lobjStrBuf.append(" SELECT COUNT(*) ");
        lobjStrBuf.append(" FROM   dba_objects ");
        lobjStrBuf.append(" WHERE  UPPER(owner) = UPPER(?) ");
        lobjStrBuf.append(" AND    UPPER(object_name) = UPPER(?) ");
        lobjStrBuf.append(" AND    UPPER(object_type) = UPPER(?) ");
		gmapSql.put("AM#CHECK_OBJECT#ORACLE", lobjStrBuf.toString());
            
//***\\
// DB2 Statements *************************************************************************************
//***\\
		lobjStrBuf.setLength(0);
        // The shared buffer was cleared just above, so this text does not follow the Oracle text.
        // DB2 tables, indexes, functions and views are unioned into one owner/name/type set, and
        // the CASTs give each parameter marker an explicit type, with the same owner, name, type
        // order as Oracle.
        lobjStrBuf.append(" SELECT COUNT(*) ");
        lobjStrBuf.append(" FROM   ( ");
        lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'TABLE' object_type FROM SYSIBM.SYSTABLES ");
        lobjStrBuf.append("        UNION ");
        lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'INDEX' object_type FROM SYSIBM.SYSINDEXES ");
        lobjStrBuf.append("        UNION ");
        lobjStrBuf.append("        SELECT SCHEMA owner, NAME object_name, 'FUNCTION' object_type FROM SYSIBM.SYSFUNCTIONS ");
        lobjStrBuf.append("        UNION ");
        lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'VIEW' object_type FROM SYSIBM.SYSVIEWS ");
        lobjStrBuf.append("        ) a ");
        lobjStrBuf.append(" WHERE UPPER(a.owner) = UPPER(CAST(? as VARCHAR(100))) ");
        lobjStrBuf.append(" AND   UPPER(a.object_name) = UPPER(CAST(? as VARCHAR(100))) ");
        lobjStrBuf.append(" AND   UPPER(a.object_type) = UPPER(CAST(? as VARCHAR(10))) ");
		gmapSql.put("AM#CHECK_OBJECT#DB2", lobjStrBuf.toString());

//***\\
// DB2ZOS Statements *************************************************************************************
//***\\
        lobjStrBuf.setLength(0);
        // Same as DB2 but without SYSIBM.SYSFUNCTIONS, so a FUNCTION check on this type always
        // counts zero.
        lobjStrBuf.append(" SELECT COUNT(*) ");
        lobjStrBuf.append(" FROM   ( ");
        lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'TABLE' object_type FROM SYSIBM.SYSTABLES ");
        lobjStrBuf.append("        UNION ");
        lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'INDEX' object_type FROM SYSIBM.SYSINDEXES ");
        lobjStrBuf.append("        UNION ");
        lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'VIEW' object_type FROM SYSIBM.SYSVIEWS ");
        lobjStrBuf.append("        ) a ");
        lobjStrBuf.append(" WHERE UPPER(a.owner) = UPPER(CAST(? as VARCHAR(100))) ");
        lobjStrBuf.append(" AND   UPPER(a.object_name) = UPPER(CAST(? as VARCHAR(100))) ");
        lobjStrBuf.append(" AND   UPPER(a.object_type) = UPPER(CAST(? as VARCHAR(10))) ");
		gmapSql.put("AM#CHECK_OBJECT#DB2ZOS", lobjStrBuf.toString());

//***\\
// Microsoft SQL Statements *************************************************************************************
//***\\
        lobjStrBuf.setLength(0);
        // This form binds only two parameters, name then type, because owner is not matched.
        // Sysobjects rows of xtype U, V and F map to TABLE, VIEW and FUNCTION, and every
        // sysindexes row counts as an INDEX.
        lobjStrBuf.append(" SELECT COUNT(*) ");
        lobjStrBuf.append(" FROM   ( ");
        lobjStrBuf.append(" \tselect name, ");
        lobjStrBuf.append(" \t\tcase xtype ");
        lobjStrBuf.append(" \t\t\twhen 'U' then 'TABLE' ");
        lobjStrBuf.append(" \t\t\twhen 'V' then 'VIEW' ");
        lobjStrBuf.append(" \t\t\twhen 'F' then 'FUNCTION' ");
        lobjStrBuf.append(" \t\tend object_type ");
        lobjStrBuf.append(" \tfrom dbo.sysobjects where xtype in ('U', 'V', 'F') ");
        lobjStrBuf.append("        UNION ");
        lobjStrBuf.append("     SELECT name, 'INDEX' object_type from dbo.sysindexes");
        lobjStrBuf.append("        ) a ");
        lobjStrBuf.append(" where   UPPER(a.name) = UPPER(?) ");
        lobjStrBuf.append(" AND   UPPER(a.object_type) = UPPER(?) ");
		gmapSql.put("AM#CHECK_OBJECT#MICROSOFT_SQL_SERVER", lobjStrBuf.toString());
    }// end of static

    /** Method to return the value for the requested installation sql
      */
    public String getStatement(String istrStatementLabel) throws Exception
    {
        String lstrReturn = (String) gmapSql.get(istrStatementLabel);

        // An unknown or blank label throws an exception that names the label instead of returning
        // null; for example, AM#CHECK_OBJECT#MYSQL has no entry and fails here.
        if (lstrReturn == null || lstrReturn.trim().length() == 0)
            throw new Exception(this.getClass().getName() + ".getStatement()" + " no Statement found.  Label requested is =" + istrStatementLabel);

        return lstrReturn;
    }// end of getStatement

	public static String getVersion()throws Exception{
		return "5";
	}

}  // End of Class
