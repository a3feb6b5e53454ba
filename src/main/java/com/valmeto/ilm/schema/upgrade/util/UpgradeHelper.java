package com.valmeto.ilm.schema.upgrade.util;

import com.valmeto.ilm.schema.upgrade.ExistAction;
import com.valmeto.ilm.schema.upgrade.IndexType;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropConstraint;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropIndex;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropSequence;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropTable;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Index;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Sequence;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table;
import com.valmeto.ilm.schema.upgrade.factory.ILMServiceFactory;
import com.valmeto.ilm.schema.upgrade.service.DbUtilsService;
import com.valmeto.ilm.schema.upgrade.service.ScriptGeneratorService;
import com.valmeto.ilm.schema.upgrade.xml.XMLHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;

/**
 * This class contains methods to upgrade the Tenant database based on the schema defined in the XML file
 * 
 */
public class UpgradeHelper {
 
    private static UpgradeHelper instance;

    private UpgradeHelper() {
    }

    /**
     * The single instance is created on the first call and reused afterwards.
     */
    public static UpgradeHelper getInstance() {
	if (instance == null) {
	    instance = new UpgradeHelper();
	}
	return instance;
    }

    /**
     * This method upgrades the Tenant schema based on the xml file provided
     * @param dbConnection
     * @param schemaName
     * @param platformName
     * @param xmlFile
     * @param dataTablespace
     * @param indexTablespace
     * @throws Exception
     */
    public void upgradeSchema(Connection dbConnection, String schemaName, String platformName, String xmlFile, String dataTablespace, String indexTablespace) throws Exception {
        // The platform name is turned into the id used to pick the platform's DbUtilsService and
        // ScriptGeneratorService.
        int platformId = ILMServiceFactory.getPlatformIdForPlatformName(platformName);
        upgradeSchema(dbConnection, schemaName, platformId, xmlFile, dataTablespace, indexTablespace);
    }
    /**
     * This method upgrades the Tenant schema based on the xml file provided
     * @param dbConnection
     * @param schemaName
     * @param platformId
     * @param xmlFile
     * @param dataTablespace
     * @param indexTablespace
     * @throws Exception
     */
    public void upgradeSchema(Connection dbConnection, String schemaName, int platformId, String xmlFile, String dataTablespace, String indexTablespace) throws Exception {
	XMLHandler handler = XMLHandler.getInstance();
	Schema xmlSchema = handler.readXML(xmlFile);

	DbUtilsService dbUtilsService = (DbUtilsService) ILMServiceFactory.get(DbUtilsService.class, platformId);
	// The service is given the connection and schema as defaults, and they are also passed
	// explicitly on each call below.
	dbUtilsService.setDefaultConnection(dbConnection);
	dbUtilsService.setDefaultSchema(schemaName);
	ScriptGeneratorService scriptService = (ScriptGeneratorService) ILMServiceFactory.get(ScriptGeneratorService.class, platformId);

	// handle sequences to be dropped
	for (DropSequence sequence : xmlSchema.getDropSequence()) {
	    // All drop sections run before any create section, so a create that reuses a dropped name
	    // does not clash with the old object.
	    boolean sequenceExist = dbUtilsService.doesSequenceExist(dbConnection, schemaName, sequence.getName());
	    if (sequenceExist) {
		dbUtilsService.executeScript(dbConnection, scriptService.getDropSequenceScript(sequence));
	    }
	}

	// handle indices to be dropped
	for (DropIndex index : xmlSchema.getDropIndex()) {
	    // Drop entries carry no index type, so the lookup tries the unique type first and then the
	    // non-unique type; the index is dropped if either lookup finds it.
	    boolean indexExists = dbUtilsService.doesIndexExist(dbConnection, schemaName, index.getName(), IndexType.UNIQUE.toString());
	    if (!indexExists) {
		// check if the index is a non-unique index
		indexExists = dbUtilsService.doesIndexExist(dbConnection, schemaName, index.getName(), IndexType.NONUNIQUE.toString());
	    }	    
	    if (indexExists) {
		dbUtilsService.executeScript(dbConnection, scriptService.getDropIndexScript(index));
	    }
	}

	// handle constraints to be dropped
        for (DropConstraint constraint : xmlSchema.getDropConstraint()) {
            // Constraints are dropped before tables, so a table drop is not blocked by a
            // constraint named in this schema.
            boolean constraintExists = dbUtilsService.doesConstraintExist(dbConnection, schemaName, constraint.getParentTable(), constraint.getName());
            if (constraintExists) {
        	dbUtilsService.executeScript(dbConnection, scriptService.getDropConstraintScript(constraint));
            }
        }

        // handle tables to be dropped
        for (DropTable table : xmlSchema.getDropTable()) {
            boolean tableExists = dbUtilsService.doesTableExist(dbConnection, schemaName, table.getName());
            if (tableExists) {
        	dbUtilsService.executeScript(dbConnection, scriptService.getDropTableScript(table));
            }
        }

        // handle sequences to be created
	for (Sequence sequence : xmlSchema.getSequence()) {	    
	    boolean sequenceExist = dbUtilsService.doesSequenceExist(dbConnection, schemaName, sequence.getName());
	    if (sequenceExist) {
		// For sequences, any existAction other than SKIP, in any letter case, drops and recreates
		// the sequence. A null existAction also leads to a drop, because equalsIgnoreCase(null) is
		// false.
		if (ExistAction.SKIP.name().equalsIgnoreCase(sequence.getExistAction())) {
		    continue;
		}
		// drop sequence first and create it again
		DropSequence dropSequence = new DropSequence();
		dropSequence.setName(sequence.getName());
		dbUtilsService.executeScript(dbConnection, scriptService.getDropSequenceScript(dropSequence));
	    }
	    dbUtilsService.executeScript(dbConnection, scriptService.getCreateSequenceScript(sequence));
	}

	// handle tables to be created
	for (Table xmlTable : xmlSchema.getTable()) {
	    // Every table is created before the referential constraints script runs, so a constraint
	    // can refer to a table that comes later in this loop. Indexes are created last because
	    // they need their tables.
	    boolean tableExists = dbUtilsService.doesTableExist(dbConnection, schemaName, xmlTable.getName());
	    if (tableExists) {
		// Tables have three outcomes: SKIP leaves the table alone, ALTER changes it in place, and
		// any other value, including null, drops and recreates it.
		if (ExistAction.SKIP.name().equalsIgnoreCase(xmlTable.getExistAction())) {
		    continue;
		}
		if (ExistAction.ALTER.name().equalsIgnoreCase(xmlTable.getExistAction())) {
		    // get database table definition and compare with the XML table and generate the script which will alter the table in database
		    Table dbTable = dbUtilsService.getTable(dbConnection, schemaName, xmlTable.getName());
		    dbUtilsService.executeScript(dbConnection, scriptService.generateAlterTableScript(dbTable, xmlTable));
		    continue;
		}
		// drop table first and create it again
		DropTable dropTable = new DropTable();
		dropTable.setName(xmlTable.getName());
		// Cascade lets the drop go through even when other tables' foreign keys point at this
		// table.
		dropTable.setCascadeConstraints(true);
		dbUtilsService.executeScript(dbConnection, scriptService.getDropTableScript(dropTable));
	    }
	    dbUtilsService.executeScript(dbConnection, scriptService.getCreateTableScript(xmlTable, dataTablespace, indexTablespace));
	}

	// handle referential constraints to be created
	dbUtilsService.executeScript(dbConnection, scriptService.getReferentialConstraintsScript());

	// handle indices to be created
	for (Index xmlIndex : xmlSchema.getIndex()) {
	    // Unlike the drop section, this lookup uses the type declared on the index in the XML.
	    boolean indexExists = dbUtilsService.doesIndexExist(dbConnection, schemaName, xmlIndex.getName(), xmlIndex.getType());
	    if (indexExists) {
		if (ExistAction.SKIP.name().equalsIgnoreCase(xmlIndex.getExistAction())) {
		    continue;
		}
		// drop index first and create it again
		DropIndex dropIndex = new DropIndex();
		dropIndex.setName(xmlIndex.getName());
		dbUtilsService.executeScript(dbConnection, scriptService.getDropIndexScript(dropIndex));
	    }
	    dbUtilsService.executeScript(dbConnection, scriptService.getCreateIndexScript(xmlIndex, indexTablespace));
	}
    }

    /**
     * This method generates the SQL statements to upgrade the Tenant schema based on the schema defined in the xmlFile.
     * The SQL statements to upgrade schema will be written to the outputScript file.
     * @param dbConnection
     * @param schemaName
     * @param platformName
     * @param xmlFile
     * @param outputScript
     * @param dataTablespace
     * @param indexTablespace
     * @throws Exception
     */
    public void generateUpgradeSchemaScript(Connection dbConnection, String schemaName, String platformName, String xmlFile, String outputScript, String dataTablespace, String indexTablespace) throws Exception {
	int platformId = ILMServiceFactory.getPlatformIdForPlatformName(platformName);
	generateUpgradeSchemaScript(dbConnection, schemaName, platformId, xmlFile, outputScript, dataTablespace, indexTablespace);
    }
    /**
     * This method generates the SQL statements to upgrade the Tenant schema based on the schema defined in the xmlFile.
     * The SQL statements to upgrade schema will be written to the outputScript file.
     * @param dbConnection
     * @param schemaName
     * @param platformId
     * @param xmlFile
     * @param outputScript
     * @param dataTablespace
     * @param indexTablespace
     * @throws Exception
     */
    public void generateUpgradeSchemaScript(Connection dbConnection, String schemaName, int platformId, String xmlFile, String outputScript, String dataTablespace, String indexTablespace) throws Exception {
	// Tablespaces are required only when writing a script; upgradeSchema passes them through
	// without this check.
	if (dataTablespace == null || dataTablespace.isEmpty() || indexTablespace == null || indexTablespace.isEmpty()) {
	    throw new Exception("Tablespace information cannot be empty");	    
	}
	XMLHandler handler = XMLHandler.getInstance();
	Schema xmlSchema = handler.readXML(xmlFile);

	// FileWriter replaces any existing file at outputScript.
	PrintWriter out = new PrintWriter(new FileWriter(outputScript));
	try {

	DbUtilsService dbUtilsService = (DbUtilsService) ILMServiceFactory.get(DbUtilsService.class, platformId);
	dbUtilsService.setDefaultConnection(dbConnection);
	dbUtilsService.setDefaultSchema(schemaName);
	ScriptGeneratorService scriptService = (ScriptGeneratorService) ILMServiceFactory.get(ScriptGeneratorService.class, platformId);

	// write the sql statements for sequences to be created
	for (Sequence sequence : xmlSchema.getSequence()) {	    
	    // Existence is checked against the live database when the script is generated. The written
	    // script therefore reflects the database state at that moment. This method writes no drop
	    // sections from the XML.
	    boolean sequenceExist = dbUtilsService.doesSequenceExist(dbConnection, schemaName, sequence.getName());
	    if (sequenceExist) {
		if (ExistAction.SKIP.name().equalsIgnoreCase(sequence.getExistAction())) {
		    continue;
		}
		// drop sequence first and create it again
		DropSequence dropSequence = new DropSequence();
		dropSequence.setName(sequence.getName());
		out.print(scriptService.getDropSequenceScript(dropSequence));
	    }
	    out.print(scriptService.getCreateSequenceScript(sequence));
	}
	// Flushing after each section pushes the statements written so far into the file before the
	// next section's database lookups run.
	out.flush();

	// write the sql statements for tables to be created
	for (Table xmlTable : xmlSchema.getTable()) {
	    boolean tableExists = dbUtilsService.doesTableExist(dbConnection, schemaName, xmlTable.getName());
	    if (tableExists) {
		if (ExistAction.SKIP.name().equalsIgnoreCase(xmlTable.getExistAction())) {
		    continue;
		}
		if (ExistAction.ALTER.name().equalsIgnoreCase(xmlTable.getExistAction())) {
		    // get database table definition and compare with the XML table and generate the script which will alter the table in database
		    Table dbTable = dbUtilsService.getTable(dbConnection, schemaName, xmlTable.getName());
		    out.print(scriptService.generateAlterTableScript(dbTable, xmlTable));
		    continue;
		}
		// drop table first and create it again
		DropTable dropTable = new DropTable();
		dropTable.setName(xmlTable.getName());
		dropTable.setCascadeConstraints(true);
		out.print(scriptService.getDropTableScript(dropTable));
	    }
	    out.print(scriptService.getCreateTableScript(xmlTable, dataTablespace, indexTablespace));
	}

	// write the sql statements for referential constraints to be created
	out.println(scriptService.getReferentialConstraintsScript());
	// println ends the constraints block with a line separator before the index statements; the
	// other sections use print.
	out.flush();

	// write the sql statements for indices to be created
	for (Index xmlIndex : xmlSchema.getIndex()) {
	    boolean indexExists = dbUtilsService.doesIndexExist(dbConnection, schemaName, xmlIndex.getName(), xmlIndex.getType());
	    if (indexExists) {
		if (ExistAction.SKIP.name().equalsIgnoreCase(xmlIndex.getExistAction())) {
		    continue;
		}
		// drop index first and create it again
		DropIndex dropIndex = new DropIndex();
		dropIndex.setName(xmlIndex.getName());
		out.print(scriptService.getDropIndexScript(dropIndex));
	    }
	    out.print(scriptService.getCreateIndexScript(xmlIndex, indexTablespace));
	}

	// Closing the writer also flushes the index statements, which have no flush of their own.
	} finally {
	    out.close();
	}
    }

    /**
     * This method checks the version of the tenant database against the version of the XML file and does the following:<br>
     * a. Returns false if the tenant is newer<br>
     * b. Returns true if the tenant is older and needs an upgrade<br>
     * c. Returns true if the tenant is same<br>
     * The version comparison is done based on two parts: major version and the rest of minor version. For example,
     * if version is 1.0.25 then the major version is 1 and the rest of minor version is .0.25
     * @param databaseSchemaVersion
     * @param xmlSchemaVersion
     * @return boolean value indicating whether the database needs an upgrade or not
     */
    public boolean doesDatabaseNeedAnUpgrade(String databaseSchemaVersion, String xmlSchemaVersion) {
	// A missing or empty database version always counts as needing an upgrade. Only the database
	// version is checked this way; the XML version is parsed as it is given.
	if (databaseSchemaVersion == null || databaseSchemaVersion.isEmpty()) {
	    return true;
	}
	// split the version into major and minor version
	int position = databaseSchemaVersion.indexOf(".");
	// Both version strings must contain a dot after a whole-number major part. With no dot,
	// indexOf gives -1 and substring throws; a non-numeric major part makes Integer.valueOf throw
	// NumberFormatException.
	int dbSchemaMajorVersion = Integer.valueOf(databaseSchemaVersion.substring(0, position));
	String dbSchemaMinorVersion = databaseSchemaVersion.substring(position);

	position = xmlSchemaVersion.indexOf(".");
	int xmlSchemaMajorVersion = Integer.valueOf(xmlSchemaVersion.substring(0, position));
	// The minor part keeps its leading dot and is later compared number by number. For example,
	// db "2.1.0" against xml "2.0.5" has equal majors, and 1 is above 0, so the result is false.
	String xmlSchemaMinorVersion = xmlSchemaVersion.substring(position);

	if (dbSchemaMajorVersion > xmlSchemaMajorVersion) {
	    // db schema version is newer, no need to upgrade
	    return false;
	} else if (dbSchemaMajorVersion < xmlSchemaMajorVersion) {
	    // db schema version is older, need to apply upgrade
	    return true;
	}
	// db schema major and xml schema major versions are equal, now compare the rest of the parts of version
	if (compareMinorVersions(dbSchemaMinorVersion, xmlSchemaMinorVersion) > 0) {
	    // db schema version is newer, no need to upgrade
	    return false;
	}
	// now, dbSchemaVersion is either equal or older, upgrade is required
	return true;
    }

    /**
     * Compares ".1.10" with ".1.9" part by part: whole numbers by value (10 above 9), other parts
     * as text. A missing part counts as 0, so ".1" equals ".1.0".
     */
    private int compareMinorVersions(String dbMinorVersion, String xmlMinorVersion) {
	String[] dbParts = dbMinorVersion.substring(1).split("\\.");
	String[] xmlParts = xmlMinorVersion.substring(1).split("\\.");
	for (int i = 0; i < Math.max(dbParts.length, xmlParts.length); i++) {
	    String dbPart = i < dbParts.length ? dbParts[i] : "0";
	    String xmlPart = i < xmlParts.length ? xmlParts[i] : "0";
	    int result = dbPart.matches("\\d+") && xmlPart.matches("\\d+")
		    ? Long.compare(Long.parseLong(dbPart), Long.parseLong(xmlPart))
		    : dbPart.compareTo(xmlPart);
	    if (result != 0) {
		return result;
	    }
	}
	return 0;
    }
 /**
  * This method checks the version of the tenant database against the version of the XML file and does the following:<br>
  * a. Returns false if the tenant is newer<br>
  * b. Returns true if the tenant is older and needs an upgrade<br>
  * c. Returns true if the tenant is same<br>
  * @param databaseSchemaVersion
  * @param xmlFile
  * @return boolean value indicating whether the database needs an upgrade or not
  * @throws Exception
  */
    public boolean doesDatabaseNeedAnUpgrade(String databaseSchemaVersion, File xmlFile) throws Exception {
	XMLHandler handler = XMLHandler.getInstance();
	Schema schema = handler.readXML(xmlFile);
	// The version is taken from the parsed XML schema and compared with the same rules as the
	// string overload.
	String xmlSchemaVersion = schema.getVersion();
	return doesDatabaseNeedAnUpgrade(databaseSchemaVersion, xmlSchemaVersion);
    }

}
