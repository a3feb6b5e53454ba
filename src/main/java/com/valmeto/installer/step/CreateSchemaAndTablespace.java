/*
 * Declares the database operations an installer step needs to create a schema, a tablespace or a
 * file group, and to check whether a schema or tablespace already exists. Each method works on a
 * connection the caller supplies and reports success or existence as a boolean.
 */
package com.valmeto.installer.step;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public interface CreateSchemaAndTablespace {
	public boolean createSchema(Map<String, String> args,Connection conn) throws SQLException ;
    public boolean createTablespace(Connection conn,String tablespaceName,String dataFileLocation,String dataFileSize) throws Exception ;
    public boolean createFileGroup(Connection conn,String fileGroupName,String fileName,String fileLocation,String fileSize) throws Exception ;
    public boolean doesSchemaExists(Connection conn,String schemaName, String createSchemaOwnerName) throws SQLException;
    public boolean doesTablespaceExistsInUserTablespaces(Connection conn,String tablespaceName , String createSchemaOwnerName)throws SQLException;
    public boolean doesTablespaceExistsInDBATablespaces(Connection conn,String tablespaceName, String createSchemaOwnerName) throws SQLException;
    /**
     * This overload checks for the schema without an owner name; leaving out `public` changes
     * nothing, since interface methods are public anyway.
     */
    boolean doesSchemaExists(Connection conn, String schemaName) throws SQLException;

}
