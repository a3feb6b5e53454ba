/*
 * Holds SQL count queries that test whether a named database object of a given type exists, keyed
 * by labels of the form "AM#CHECK_OBJECT#<database>". The static initializer builds each query
 * once at class load, reusing one buffer, and stores the text in a static map that every instance
 * shares. getStatement looks up a label and throws when nothing usable is stored under it. Callers
 * bind parameters by position: name then type for ORACLE and MICROSOFT_SQL_SERVER, owner then name
 * then type for both DB2 variants.
 */
package com.valmeto.installer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * This bean contains the SQL statements used by the installation.
 */
public final class AMInstallSqlBean {

  /**
   * Label-to-SQL map; it is filled only by the static initializer below and only read afterwards,
   * by getStatement.
   */
  private static Map gmapSql = new HashMap();

  static {
    // STATIC INITIALIZATION OF THE SQL STATEMENTS HERE.  CALL THE ACCESSOR TO RETRIEVE.
    StringBuffer lobjStrBuf = new StringBuffer();

    //===============================================================================
    // CHECK_OBJECT
    //===============================================================================
    lobjStrBuf.append(" SELECT COUNT(*) ");
    lobjStrBuf.append(" FROM   user_objects  WHERE");
    lobjStrBuf.append(" UPPER(object_name) = UPPER(?) ");
    // UPPER on both sides makes the match case-insensitive, so binding "emp" and "table" still
    // counts an object stored as EMP of type TABLE.
    lobjStrBuf.append(" AND    UPPER(object_type) = UPPER(?) ");

    gmapSql.put("AM#CHECK_OBJECT#ORACLE", lobjStrBuf.toString());

    // Clearing the buffer is required before each new statement; without it the DB2 text would be
    // appended to the Oracle text already in the buffer.
    lobjStrBuf.setLength(0);
    lobjStrBuf.append(" SELECT COUNT(*) ");
    lobjStrBuf.append(" FROM   ( ");
    // Each catalog branch tags its rows with a literal type, so one outer WHERE can filter every
    // kind of object; the count is 0 when nothing matches.
    lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'TABLE' object_type FROM SYSIBM.SYSTABLES ");
    lobjStrBuf.append("        UNION ");
    lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'INDEX' object_type FROM SYSIBM.SYSINDEXES ");
    lobjStrBuf.append("        UNION ");
    lobjStrBuf.append("        SELECT SCHEMA owner, NAME object_name, 'FUNCTION' object_type FROM SYSIBM.SYSFUNCTIONS ");
    lobjStrBuf.append("        UNION ");
    lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'VIEW' object_type FROM SYSIBM.SYSVIEWS ");
    lobjStrBuf.append("        UNION ");
    lobjStrBuf.append("        SELECT SEQSCHEMA owner, SEQNAME object_name, 'SEQUENCE' object_type FROM SYSIBM.SYSSEQUENCES ");
    lobjStrBuf.append("        ) a ");
    // The type parameter is cast to VARCHAR(10), which holds the longest type literal used here,
    // "SEQUENCE" at 8 characters.
    lobjStrBuf.append(" WHERE UPPER(a.owner) = UPPER(CAST(? as VARCHAR(100))) ");
    lobjStrBuf.append(" AND   UPPER(a.object_name) = UPPER(CAST(? as VARCHAR(100))) ");
    lobjStrBuf.append(" AND   UPPER(a.object_type) = UPPER(CAST(? as VARCHAR(10))) ");

    gmapSql.put("AM#CHECK_OBJECT#DB2", lobjStrBuf.toString());

    lobjStrBuf.setLength(0);
    lobjStrBuf.append(" SELECT COUNT(*) ");
    lobjStrBuf.append(" FROM   ( ");
    lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'TABLE' object_type FROM SYSIBM.SYSTABLES ");
    lobjStrBuf.append("        UNION ");
    lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'INDEX' object_type FROM SYSIBM.SYSINDEXES ");
    lobjStrBuf.append("        UNION ");
    // This variant unions only tables, indexes and views, so asking for FUNCTION or SEQUENCE
    // always yields a count of 0.
    lobjStrBuf.append("        SELECT CREATOR owner, NAME object_name, 'VIEW' object_type FROM SYSIBM.SYSVIEWS ");
    lobjStrBuf.append("        ) a ");
    lobjStrBuf.append(" WHERE UPPER(a.owner) = UPPER(CAST(? as VARCHAR(100))) ");
    lobjStrBuf.append(" AND   UPPER(a.object_name) = UPPER(CAST(? as VARCHAR(100))) ");
    lobjStrBuf.append(" AND   UPPER(a.object_type) = UPPER(CAST(? as VARCHAR(10))) ");

    gmapSql.put("AM#CHECK_OBJECT#DB2ZOS", lobjStrBuf.toString());

    lobjStrBuf.setLength(0);
    lobjStrBuf.append(" SELECT COUNT(*) ");
    lobjStrBuf.append(" FROM   ( ");
    lobjStrBuf.append(" \tselect name, ");
    // The CASE maps sysobjects xtype codes to the same type words the other variants use, and the
    // filter keeps only the three mapped codes.
    lobjStrBuf.append(" \t\tcase xtype ");
    lobjStrBuf.append(" \t\t\twhen 'U' then 'TABLE' ");
    lobjStrBuf.append(" \t\t\twhen 'V' then 'VIEW' ");
    lobjStrBuf.append(" \t\t\twhen 'F' then 'FUNCTION' ");
    lobjStrBuf.append(" \t\tend object_type ");
    lobjStrBuf.append(" \tfrom dbo.sysobjects where xtype in ('U', 'V', 'F') ");
    lobjStrBuf.append("        UNION ");
    lobjStrBuf.append("     SELECT name, 'INDEX' object_type from dbo.sysindexes");
    lobjStrBuf.append("        ) a ");
    // This variant has no owner column, so it takes two parameters, name then type.
    lobjStrBuf.append(" where   UPPER(a.name) = UPPER(?) ");
    lobjStrBuf.append(" AND   UPPER(a.object_type) = UPPER(?) ");
    
    gmapSql.put("AM#CHECK_OBJECT#MICROSOFT_SQL_SERVER", lobjStrBuf.toString());

  } // end of static initializer

  /**
   * Standard bean accessor.
   * <p>
   * @param istrStatementLabel The global unique SQL Statement identifier.
   * @return A SQL statement that is expected to have ordered bindings.
   */
  public String getStatement(String istrStatementLabel) throws Exception {

    String lstrReturn = (String)gmapSql.get(istrStatementLabel);

    // A whitespace-only entry is rejected like a missing one, so an unknown label such as
    // "AM#CHECK_OBJECT#POSTGRES" raises an Exception naming that label.
    if ((lstrReturn == null) || (lstrReturn.trim().length() == 0)) {
      throw new Exception(getClass().getName() + ".getStatement() no Statement found.  Label requested is =" + istrStatementLabel);
    } // end if error

    return lstrReturn;

  } // end method

  /**
   * Standard bean accessor.
   * <p>
   * @return A bean version number that can be used to track consistency.
   */
  public static String getVersion() throws Exception {
    return "5";
  }

} // end of class
