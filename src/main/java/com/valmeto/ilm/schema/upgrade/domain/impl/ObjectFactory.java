package com.valmeto.ilm.schema.upgrade.domain.impl;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.valmeto.ilm.schema.upgrade.domain.impl
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.valmeto.ilm.schema.upgrade.domain.impl
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Schema.DropTable }
	 * 
	 */
	public Schema.DropTable createSchemaDropTable() {
		// Each factory method only calls the no-argument constructor. Lists start null and
		// attributes unset until a getter or setter runs.
		return new Schema.DropTable();
	}

	/**
	 * Create an instance of {@link Schema.Sequence }
	 * 
	 */
	public Schema.Sequence createSchemaSequence() {
		return new Schema.Sequence();
	}

	/**
	 * Create an instance of {@link Schema.DropIndex }
	 * 
	 */
	public Schema.DropIndex createSchemaDropIndex() {
		return new Schema.DropIndex();
	}

	/**
	 * Create an instance of {@link Schema.DropConstraint }
	 * 
	 */
	public Schema.DropConstraint createSchemaDropConstraint() {
		return new Schema.DropConstraint();
	}

	/**
	 * Create an instance of {@link Schema.Table.Constraint }
	 * 
	 */
	public Schema.Table.Constraint createSchemaTableConstraint() {
		return new Schema.Table.Constraint();
	}

	/**
	 * Create an instance of {@link Schema.Table }
	 * 
	 */
	public Schema.Table createSchemaTable() {
		return new Schema.Table();
	}

	/**
	 * Create an instance of {@link Schema}
	 * 
	 */
	public Schema createSchema() {
		return new Schema();
	}

	/**
	 * Create an instance of {@link Schema.Table.Column }
	 * 
	 */
	public Schema.Table.Column createSchemaTableColumn() {
		return new Schema.Table.Column();
	}

	/**
	 * Create an instance of {@link Schema.DropSequence }
	 * 
	 */
	public Schema.DropSequence createSchemaDropSequence() {
		return new Schema.DropSequence();
	}

	/**
	 * Create an instance of {@link Schema.Index }
	 * 
	 */
	public Schema.Index createSchemaIndex() {
		return new Schema.Index();
	}

	/**
	 * Create an instance of {@link Schema.Table.Constraint.ConsColumn }
	 * 
	 */
	public Schema.Table.Constraint.ConsColumn createSchemaTableConstraintConsColumn() {
		// Method names flatten the nesting path, e.g. Schema.Table.Constraint.ConsColumn gives
		// createSchemaTableConstraintConsColumn. Keep this pattern when adding a nested type.
		return new Schema.Table.Constraint.ConsColumn();
	}

}
