/*
 * Unmarshals a schema XML file through JAXB into a Schema, then fills in each attribute the file
 * left null. This lets later code read every action, flag and size without null checks. The JAXB
 * context is built on the first read and kept in the single instance for later reads. Default
 * actions are fetched from the ActionConstants instance on each read.
 */
package com.valmeto.ilm.schema.upgrade.xml;

import com.valmeto.ilm.schema.upgrade.domain.ActionConstants;
import com.valmeto.ilm.schema.upgrade.domain.impl.ObjectFactory;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropTable;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Index;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Sequence;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Column;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Constraint;

import java.io.File;

import javax.xml.bind.JAXBContext;

/**
 * Reads a schema XML file into the JAXB model (domain/impl). What a file leaves out is filled the
 * way the scripts expect it: the exist actions and the unspecified column action from
 * ActionConstants, nullable true, identity false, precision and scale 0, cascadeConstraints false.
 */
public class XMLHandler {

    private static XMLHandler instance;

    private JAXBContext context;

    private XMLHandler() {
    }

    /**
     * The single instance is created on the first call and reused afterwards.
     */
    public static XMLHandler getInstance() {
	if (instance == null) {
	    instance = new XMLHandler();
	}
	return instance;
    }

    public Schema readXML(String xmlFile) throws Exception {
	return readXML(new File(xmlFile));
    }

    public Schema readXML(File xmlFile) throws Exception {
	// The context is built once, on the first read; each read still creates its own unmarshaller.
	if (context == null) {
	    context = JAXBContext.newInstance(ObjectFactory.class);
	}
	// The root element must unmarshal to Schema, or the cast throws ClassCastException.
	Schema schema = (Schema) context.createUnmarshaller().unmarshal(xmlFile);

	ActionConstants actions = ActionConstants.getInstance();
	for (Table table : schema.getTable()) {
	    // Only null values are replaced, so any action given in the file is kept.
	    if (table.getExistAction() == null) {
		table.setExistAction(actions.getTableExistsAction());
	    }
	    if (table.getUnspecifiedColumnAction() == null) {
		table.setUnspecifiedColumnAction(actions.getTableUnspecifiedColumnAction());
	    }
	    for (Column column : table.getColumn()) {
		// These fields are wrapper types tested for null. The Oracle script generator unboxes
		// nullable, precision and scale, so leaving them null would throw there.
		if (column.isNullable() == null) {
		    column.setNullable(true);
		}
		if (column.isIdentity() == null) {
		    column.setIdentity(false);
		}
		if (column.getPrecision() == null) {
		    column.setPrecision(0L);
		}
		if (column.getScale() == null) {
		    column.setScale(0L);
		}
	    }
	    for (Constraint constraint : table.getConstraint()) {
		if (constraint.getExistAction() == null) {
		    constraint.setExistAction(actions.getConstraintExistsAction());
		}
	    }
	}
	// Indexes and sequences sit at the schema level rather than inside a table, so they get their
	// own loops after the tables.
	for (Index index : schema.getIndex()) {
	    if (index.getExistAction() == null) {
		index.setExistAction(actions.getIndexExistsAction());
	    }
	}
	for (Sequence sequence : schema.getSequence()) {
	    if (sequence.getExistAction() == null) {
		sequence.setExistAction(actions.getSequenceExistsAction());
	    }
	}
	for (DropTable dropTable : schema.getDropTable()) {
	    if (dropTable.isCascadeConstraints() == null) {
		dropTable.setCascadeConstraints(false);
	    }
	}
	return schema;
    }
}
