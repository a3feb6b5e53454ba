package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.util.AMStringUtil;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Oracle flavour of DbTable: maps column type names to and from Oracle's and adds Oracle storage
 * clauses to DDL.
 */
public class DbTableORACLE extends DbTable {

	/**
	 * Keys must be upper case because map() upper-cases the type before lookup; unmapped types
	 * pass through unchanged, e.g. "int" becomes "NUMBER(10)".
	 */
	private static HashMap outMap = new HashMap();
	private static HashMap inpMap;
	static {
		// Local values are key and targets are values
		outMap.put("VARCHAR", "VARCHAR2");
		outMap.put("DECIMAL", "NUMBER");
		outMap.put("INT", "NUMBER(10)");
		outMap.put("DATETIME", "DATE");
		// DATETIME and TIMESTAMP both become DATE, and inpMap turns DATE back into DATETIME, so
		// TIMESTAMP does not round-trip.
		outMap.put("TIMESTAMP","DATE");
		outMap.put("MONEY", "NUMERIC");
		
		inpMap = new HashMap();
		// Local values are key and targets are values
		inpMap.put("VARCHAR2", "VARCHAR");
		inpMap.put("DATE", "DATETIME");
		
	}
	
	public DbTableORACLE() {
		super();
	}
	
	
	
	public String mapInpDataType(String type) {
		return map(type, inpMap);
	}

	public String mapOutDataType(String type) {
		return map(type, outMap);
	}
	
	/**
	 * Returns an empty string when no tablespace is set, so callers can append the result
	 * unconditionally.
	 */
	public String formatTableSpace(String schNam) {
		String tblSpc = getTblSpace();
		if (tblSpc != null && tblSpc.trim().length() != 0) {
			// Make SQL 
			StringBuffer strbuff = new StringBuffer();
			strbuff.append("TABLESPACE "+tblSpc+" NOLOGGING ");
			strbuff.append("PCTFREE 30 PCTUSED 65 ");
			strbuff.append("STORAGE (INITIAL 1M NEXT 5M PCTINCREASE 0)");
			return strbuff.toString();
		} else {
			return "";
		}
	}

	public String formatColumns(ArrayList cols) throws Exception {
		String crtStmt = super.formatColumns(cols);
		// The match is exact text, space included; any other spelling of the precision is left as
		// is.
		return AMStringUtil.replaceAll(crtStmt, "NUMBER (22)", "NUMBER");
	}
	
	/**
	 * cond is spliced between the table name and ALL TRIGGERS. On failure the error is printed and
	 * rethrown without committing.
	 */
	public void trigger(String schTbl, String cond) throws Exception {
		String sql = "ALTER TABLE "+schTbl+" "+cond+" ALL TRIGGERS"; 
		Statement stmt = conn.createStatement();
		try {
			stmt.execute(sql);		
		} catch(Exception ex) {
			ex.printStackTrace();
			stmt.close();
			throw ex;
		}
		conn.commit();
		stmt.close();
	}
}
