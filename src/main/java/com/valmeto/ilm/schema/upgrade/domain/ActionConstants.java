/*
 * Keeps one shared, lazily created set of action strings for tables, unspecified columns,
 * constraints, indexes and sequences. The constructor seeds lowercase defaults.
 * defineActionConstants can then overwrite all five from a Properties object, and the setters
 * change them one at a time. Callers read the values through the getters. They are stored as plain
 * strings, so nothing here checks them against ExistAction.
 */
package com.valmeto.ilm.schema.upgrade.domain;

import com.valmeto.ilm.schema.upgrade.ExistAction;

import java.util.Properties;

public class ActionConstants {
	
	private String tableExistsAction;
	private String tableUnspecifiedColumnAction;
	private String constraintExistsAction;
	private String indexExistsAction;
	private String sequenceExistsAction;
	
	private static ActionConstants instance = null;
	
	/**
	 * The defaults are "alter" for existing tables and "skip" for the other four settings.
	 */
	private ActionConstants() {
		this.tableExistsAction = ExistAction.ALTER.name().toLowerCase();
		// The text "skip" here also matches UnspecifiedColumnAction.SKIP by name, so
		// getUnspecifiedColumnActionByName can resolve it.
		this.tableUnspecifiedColumnAction = ExistAction.SKIP.name().toLowerCase();
		this.constraintExistsAction = ExistAction.SKIP.name().toLowerCase();
		this.indexExistsAction = ExistAction.SKIP.name().toLowerCase();
		this.sequenceExistsAction = ExistAction.SKIP.name().toLowerCase();
	}
	
	/**
	 * The instance is built on the first call, and later calls return that same object.
	 */
	public static ActionConstants getInstance() {
		if (instance == null) {
			instance = new ActionConstants();
		}
		return instance;
	}
	
	
	/**
	 * Each key is read with the same default the constructor uses. A missing key therefore resets
	 * its field to the default instead of keeping an earlier setter value. For example, without
	 * ActionConstants.indexExistsAction, indexExistsAction becomes "skip".
	 */
	public void defineActionConstants(Properties actionProperties) {
		this.tableExistsAction = actionProperties.getProperty("ActionConstants.tableExistsAction", ExistAction.ALTER.name().toLowerCase());
		this.tableUnspecifiedColumnAction = actionProperties.getProperty("ActionConstants.tableUnspecifiedColumnAction", ExistAction.SKIP.name().toLowerCase());
		this.constraintExistsAction = actionProperties.getProperty("ActionConstants.constraintExistsAction", ExistAction.SKIP.name().toLowerCase());
		this.indexExistsAction = actionProperties.getProperty("ActionConstants.indexExistsAction", ExistAction.SKIP.name().toLowerCase());
		this.sequenceExistsAction = actionProperties.getProperty("ActionConstants.sequenceExistsAction", ExistAction.SKIP.name().toLowerCase());
	}

	public String getTableExistsAction() {
		return tableExistsAction;
	}

	public void setTableExistsAction(String tableExistsAction) {
		this.tableExistsAction = tableExistsAction;
	}

	public String getTableUnspecifiedColumnAction() {
		return tableUnspecifiedColumnAction;
	}

	public void setTableUnspecifiedColumnAction(String tableUnspecifiedColumnAction) {
		this.tableUnspecifiedColumnAction = tableUnspecifiedColumnAction;
	}

	public String getConstraintExistsAction() {
		return constraintExistsAction;
	}

	public void setConstraintExistsAction(String constraintExistsAction) {
		this.constraintExistsAction = constraintExistsAction;
	}

	public String getIndexExistsAction() {
		return indexExistsAction;
	}

	public void setIndexExistsAction(String indexExistsAction) {
		this.indexExistsAction = indexExistsAction;
	}

	public String getSequenceExistsAction() {
		return sequenceExistsAction;
	}

	public void setSequenceExistsAction(String sequenceExistsAction) {
		this.sequenceExistsAction = sequenceExistsAction;
	}
}
