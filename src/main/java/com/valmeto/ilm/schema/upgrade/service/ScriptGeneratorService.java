/*
 * Builds SQL text that creates, alters and drops tables, indexes, sequences and constraints.
 * Implementations are found by ILMServiceFactory in the impl subpackage, per platform.
 */
package com.valmeto.ilm.schema.upgrade.service;

import com.valmeto.ilm.schema.upgrade.domain.impl.Schema;

/**
 * Service responsible for generating the SQLs for creating, altering and
 * dropping the various DB-schema objects
 */
public interface ScriptGeneratorService extends Service {
	public String generateAlterTableScript(Schema.Table oldTable, Schema.Table newTable) throws Exception;

	/**
	 * The drop methods take Schema.Drop* descriptors rather than full object models and, unlike
	 * the alter method, declare no checked exceptions.
	 */
	public String getDropTableScript(Schema.DropTable dropTable);

	public String getDropConstraintScript(Schema.DropConstraint dropConstraint);

	public String getDropIndexScript(Schema.DropIndex dropIndex);

	public String getDropSequenceScript(Schema.DropSequence dropSequence);

	public String getCreateTableScript(Schema.Table table, String tablespace,
			String blobTableSpace);

	public String getCreateIndexScript(Schema.Index index, String tablespace);

	public String getCreateSequenceScript(Schema.Sequence sequence);

	public String getReferentialConstraintsScript();
}
