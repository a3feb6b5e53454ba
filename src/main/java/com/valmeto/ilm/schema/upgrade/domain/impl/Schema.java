package com.valmeto.ilm.schema.upgrade.domain.impl;

import com.valmeto.ilm.schema.upgrade.domain.Domain;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the fields directly, bypassing the getters and setters
 * below. propOrder fixes child order on output: tables, indexes, sequences, then the four drop
 * lists.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "schema", propOrder = { "table", "index", "sequence",
		"dropTable", "dropConstraint", "dropIndex", "dropSequence" })
@XmlRootElement(name = "schema")
public class Schema extends Domain {

	// Each list stays null until its getter or setter runs, so code in this class must go through
	// the getter to avoid null.
	protected List<Schema.Table> table;
	// With nillable, an element marked xsi:nil is kept as a null item in the list, so iteration
	// must allow null entries.
	@XmlElement(nillable = true)
	protected List<Schema.Index> index;
	protected List<Schema.Sequence> sequence;
	@XmlElement(nillable = true)
	protected List<Schema.DropTable> dropTable;
	@XmlElement(nillable = true)
	protected List<Schema.DropConstraint> dropConstraint;
	@XmlElement(nillable = true)
	protected List<Schema.DropIndex> dropIndex;
	protected List<Schema.DropSequence> dropSequence;
	// required only marks the attribute in a generated schema. Unmarshalling without schema
	// validation leaves the field null when the attribute is missing.
	@XmlAttribute(required = true)
	protected String version;
	@XmlAttribute(required = true)
	protected String type;

	/**
	 * Gets the value of the table property.
	 * Objects of the following type(s) are allowed in the list
	 * {@link Schema.Table }
	 * 
	 */
	public List<Schema.Table> getTable() {
		// Creates an empty list on first use and returns it live, so getTable().add(t) changes
		// this schema directly.
		if (table == null) {
			table = new ArrayList<Schema.Table>();
		}
		return this.table;
	}
	
	// Keeps the caller's list by reference, not a copy. Passing null is allowed; the next getTable
	// then returns a fresh empty list. The plural name matches no field, so JAXB never calls it.
	public void setTables(final List<Schema.Table> tables) {
		this.table = tables;
	}

	/**
	 * Gets the value of the index property.
	 * Objects of the following type(s) are allowed in the list
	 * {@link Schema.Index }
	 * 
	 */
	public List<Schema.Index> getIndex() {
		if (index == null) {
			index = new ArrayList<Schema.Index>();
		}
		return this.index;
	}
	
	// Same reference rule as setTables: no copy is made, and null is replaced lazily by getIndex.
	public void setIndexes(List<Schema.Index> indexes) {
		this.index = indexes;
	}

	/**
	 * Gets the value of the sequence property.
	 * Objects of the following type(s) are allowed in the list
	 * {@link Schema.Sequence }
	 * 
	 */
	public List<Schema.Sequence> getSequence() {
		if (sequence == null) {
			sequence = new ArrayList<Schema.Sequence>();
		}
		return this.sequence;
	}
	
	// Same reference rule as setTables. Later changes to the passed list show up here.
	public void setSequences(List<Schema.Sequence> sequences) {
		this.sequence = sequences;
	}

	/**
	 * Gets the value of the dropTable property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the dropTable property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getDropTable().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Schema.DropTable }
	 * 
	 * 
	 */
	public List<Schema.DropTable> getDropTable() {
		if (dropTable == null) {
			dropTable = new ArrayList<Schema.DropTable>();
		}
		return this.dropTable;
	}

	/**
	 * Gets the value of the dropConstraint property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the dropConstraint property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getDropConstraint().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Schema.DropConstraint }
	 * 
	 * 
	 */
	public List<Schema.DropConstraint> getDropConstraint() {
		if (dropConstraint == null) {
			dropConstraint = new ArrayList<Schema.DropConstraint>();
		}
		return this.dropConstraint;
	}

	/**
	 * Gets the value of the dropIndex property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the dropIndex property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getDropIndex().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Schema.DropIndex }
	 * 
	 * 
	 */
	public List<Schema.DropIndex> getDropIndex() {
		if (dropIndex == null) {
			dropIndex = new ArrayList<Schema.DropIndex>();
		}
		return this.dropIndex;
	}

	/**
	 * Gets the value of the dropSequence property.
	 * Objects of the following type(s) are allowed in the list
	 * {@link Schema.DropSequence }
	 * 
	 */
	public List<Schema.DropSequence> getDropSequence() {
		// Unlike the other drop lists, dropSequence carries no XmlElement settings, so xsi:nil
		// entries are not declared for it.
		if (dropSequence == null) {
			dropSequence = new ArrayList<Schema.DropSequence>();
		}
		return this.dropSequence;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setVersion(String value) {
		this.version = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setType(String value) {
		this.type = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "dropConstraint")
	public static class DropConstraint extends Domain {

		/**
		 * Attribute-only element. name and parentTable are null when omitted from the XML.
		 */
		@XmlAttribute
		protected String name;
		@XmlAttribute
		protected String parentTable;

		/**
		 * Gets the value of the name property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the value of the name property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setName(String value) {
			this.name = value;
		}

		/**
		 * Gets the value of the parentTable property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getParentTable() {
			return parentTable;
		}

		/**
		 * Sets the value of the parentTable property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setParentTable(String value) {
			this.parentTable = value;
		}

	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "dropIndex")
	public static class DropIndex extends Domain {

		@XmlAttribute
		protected String name;

		/**
		 * Gets the value of the name property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the value of the name property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setName(String value) {
			this.name = value;
		}

	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "dropSequence")
	public static class DropSequence extends Domain {

		@XmlAttribute
		protected String name;

		/**
		 * Gets the value of the name property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the value of the name property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setName(String value) {
			this.name = value;
		}

	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "dropTable")
	public static class DropTable extends Domain {

		@XmlAttribute
		protected String name;
		/**
		 * Boolean object, so null means the attribute was omitted, which differs from false.
		 * Unboxing a null value throws NullPointerException.
		 */
		@XmlAttribute
		protected Boolean cascadeConstraints;

		/**
		 * Gets the value of the name property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the value of the name property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setName(String value) {
			this.name = value;
		}

		/**
		 * Gets the value of the cascadeConstraints property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Boolean }
		 *     
		 */
		public Boolean isCascadeConstraints() {
			// is-prefixed, so Domain.toString does not list this property.
			return cascadeConstraints;
		}

		/**
		 * Sets the value of the cascadeConstraints property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Boolean }
		 *     
		 */
		public void setCascadeConstraints(Boolean value) {
			this.cascadeConstraints = value;
		}

	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "index", propOrder = { "existAction" })
	public static class Index extends Domain {

		// The only child element of an index; every other property is an attribute. It holds text
		// such as "skip", which ExistAction.getExistActionByName maps case-insensitively.
		@XmlElement(required = true)
		protected String existAction;
		@XmlAttribute
		protected String name;
		// Free text. IndexType.getIndexTypeByName maps "unique" or "nonunique" and returns null
		// for anything else.
		@XmlAttribute
		protected String type;
		@XmlAttribute
		protected String parentTable;
		// All indexed columns arrive in this one attribute string.
		@XmlAttribute
		protected String indexColumns;

		/**
		 * Gets the value of the existAction property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getExistAction() {
			return existAction;
		}

		/**
		 * Sets the value of the existAction property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setExistAction(String value) {
			this.existAction = value;
		}

		/**
		 * Gets the value of the name property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the value of the name property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setName(String value) {
			this.name = value;
		}

		/**
		 * Gets the value of the type property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getType() {
			return type;
		}

		/**
		 * Sets the value of the type property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setType(String value) {
			this.type = value;
		}

		/**
		 * Gets the value of the parentTable property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getParentTable() {
			return parentTable;
		}

		/**
		 * Sets the value of the parentTable property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setParentTable(String value) {
			this.parentTable = value;
		}

		/**
		 * Gets the value of the indexColumns property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getIndexColumns() {
			return indexColumns;
		}

		/**
		 * Sets the value of the indexColumns property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setIndexColumns(String value) {
			this.indexColumns = value;
		}

	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "sequence", propOrder = { "existAction" })
	public static class Sequence extends Domain {

		// The only child element of a sequence. It is text such as "skip", not an ExistAction
		// constant.
		@XmlElement(required = true)
		protected String existAction;
		@XmlAttribute
		protected String name;
		@XmlAttribute
		protected String baseTableName;
		@XmlAttribute
		protected String columnName;
		// BigInteger holds bounds of any size, beyond long range. Each of the four numbers is null
		// when its attribute is absent, and no default minimum or step is supplied here.
		@XmlAttribute
		protected BigInteger minimumValue;
		@XmlAttribute
		protected BigInteger maximumValue;
		@XmlAttribute
		protected BigInteger incrementBy;
		@XmlAttribute
		protected BigInteger lastNumber;

		/**
		 * Gets the value of the existAction property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getExistAction() {
			return existAction;
		}

		/**
		 * Sets the value of the existAction property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setExistAction(String value) {
			this.existAction = value;
		}

		/**
		 * Gets the value of the name property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the value of the name property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setName(String value) {
			this.name = value;
		}

		/**
		 * Gets the value of the baseTableName property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getBaseTableName() {
			return baseTableName;
		}

		/**
		 * Sets the value of the baseTableName property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setBaseTableName(String value) {
			this.baseTableName = value;
		}

		/**
		 * Gets the value of the columnName property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getColumnName() {
			return columnName;
		}

		/**
		 * Sets the value of the columnName property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setColumnName(String value) {
			this.columnName = value;
		}

		/**
		 * Gets the value of the minimumValue property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link BigInteger }
		 *     
		 */
		public BigInteger getMinimumValue() {
			return minimumValue;
		}

		/**
		 * Sets the value of the minimumValue property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link BigInteger }
		 *     
		 */
		public void setMinimumValue(BigInteger value) {
			this.minimumValue = value;
		}

		/**
		 * Gets the value of the maximumValue property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link BigInteger }
		 *     
		 */
		public BigInteger getMaximumValue() {
			return maximumValue;
		}

		/**
		 * Sets the value of the maximumValue property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link BigInteger }
		 *     
		 */
		public void setMaximumValue(BigInteger value) {
			this.maximumValue = value;
		}

		/**
		 * Gets the value of the incrementBy property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link BigInteger }
		 *     
		 */
		public BigInteger getIncrementBy() {
			return incrementBy;
		}

		/**
		 * Sets the value of the incrementBy property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link BigInteger }
		 *     
		 */
		public void setIncrementBy(BigInteger value) {
			this.incrementBy = value;
		}

		/**
		 * Gets the value of the lastNumber property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link BigInteger }
		 *     
		 */
		public BigInteger getLastNumber() {
			return lastNumber;
		}

		/**
		 * Sets the value of the lastNumber property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link BigInteger }
		 *     
		 */
		public void setLastNumber(BigInteger value) {
			this.lastNumber = value;
		}

	}

	// propOrder fixes element order: existAction, optional overrideSQL, unspecifiedColumnAction,
	// columns, then constraints.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "table", propOrder = { "existAction", "overrideSQL",
			"unspecifiedColumnAction", "column", "constraint" })
	public static class Table extends Domain {

		@XmlElement(required = true)
		protected String existAction;
		// Optional element with no required flag, so it is null when absent.
		protected String overrideSQL;
		// Text such as "skip" or "drop". UnspecifiedColumnAction.getUnspecifiedColumnActionByName
		// matches it case-insensitively.
		@XmlElement(required = true)
		protected String unspecifiedColumnAction;
		// Declared required in the schema, yet with nillable a column element may be xsi:nil and
		// arrive as a null list item.
		@XmlElement(required = true, nillable = true)
		protected List<Schema.Table.Column> column;
		@XmlElement(nillable = true)
		protected List<Schema.Table.Constraint> constraint;
		@XmlAttribute
		protected String name;
		// TableType.getTableTypeByName maps "table" or "view" here and returns null otherwise.
		@XmlAttribute
		protected String type;

		/**
		 * Gets the value of the existAction property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getExistAction() {
			return existAction;
		}

		/**
		 * Sets the value of the existAction property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setExistAction(String value) {
			this.existAction = value;
		}

		/**
		 * Gets the value of the overrideSQL property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getOverrideSQL() {
			return overrideSQL;
		}

		/**
		 * Sets the value of the overrideSQL property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setOverrideSQL(String value) {
			this.overrideSQL = value;
		}

		/**
		 * Gets the value of the unspecifiedColumnAction property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getUnspecifiedColumnAction() {
			return unspecifiedColumnAction;
		}

		/**
		 * Sets the value of the unspecifiedColumnAction property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setUnspecifiedColumnAction(String value) {
			this.unspecifiedColumnAction = value;
		}

		/**
		 * Gets the value of the column property.
		 * Objects of the following type(s) are allowed in the list
		 * {@link Schema.Table.Column }
		 * 
		 */
		public List<Schema.Table.Column> getColumn() {
			// Returns the live list. A null stored through setColumns is replaced by a new empty
			// list on the next call.
			if (column == null) {
				column = new ArrayList<Schema.Table.Column>();
			}
			return this.column;
		}
		
		// Stores the caller's list by reference. The plural name matches no field, so JAXB field
		// binding never calls it.
		public void setColumns(List<Schema.Table.Column> columns) {
			this.column = columns;
		}
		
		// Stores the caller's list by reference. A null value is replaced lazily by getConstraint.
		public void setConstraints(List<Schema.Table.Constraint> constraints) {
			this.constraint = constraints;
		}

		/**
		 * Gets the value of the constraint property.
		 * Objects of the following type(s) are allowed in the list
		 * {@link Schema.Table.Constraint }
		 * 
		 */
		public List<Schema.Table.Constraint> getConstraint() {
			if (constraint == null) {
				constraint = new ArrayList<Schema.Table.Constraint>();
			}
			return this.constraint;
		}

		/**
		 * Gets the value of the name property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the value of the name property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setName(String value) {
			this.name = value;
		}

		/**
		 * Gets the value of the type property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getType() {
			return type;
		}

		/**
		 * Sets the value of the type property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setType(String value) {
			this.type = value;
		}


		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "column")
		public static class Column extends Domain {

			@XmlAttribute
			protected String name;
			@XmlAttribute
			protected String type;
			/**
			 * Wrapper types throughout Column, so any attribute left out of the XML reads back as
			 * null rather than 0 or false.
			 */
			@XmlAttribute
			protected Integer colSeq;
			/**
			 * Long, so precision and scale may exceed int range, unlike colSeq, seed and
			 * increment.
			 */
			@XmlAttribute
			protected Long precision;
			@XmlAttribute
			protected Long scale;
			/**
			 * Three states: true, false, or null when unspecified. The is-prefixed getter keeps it
			 * out of Domain.toString.
			 */
			@XmlAttribute
			protected Boolean nullable;
			/**
			 * Same three-state rule as nullable, and also omitted from Domain.toString.
			 */
			@XmlAttribute
			protected Boolean identity;
			/**
			 * seed and increment are limited to int range, unlike the BigInteger values of
			 * Sequence.
			 */
			@XmlAttribute
			protected Integer seed;
			@XmlAttribute
			protected Integer increment;
			@XmlAttribute
			protected String defaultValue;
			@XmlAttribute
			protected String derivedValue;

			/**
			 * Gets the value of the name property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String }
			 *     
			 */
			public String getName() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String }
			 *     
			 */
			public void setName(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the type property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String }
			 *     
			 */
			public String getType() {
				return type;
			}

			/**
			 * Sets the value of the type property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String }
			 *     
			 */
			public void setType(String value) {
				this.type = value;
			}

			/**
			 * Gets the value of the colSeq property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link Integer }
			 *     
			 */
			public Integer getColSeq() {
				return colSeq;
			}

			/**
			 * Sets the value of the colSeq property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link Integer }
			 *     
			 */
			public void setColSeq(Integer value) {
				this.colSeq = value;
			}

			/**
			 * Gets the value of the precision property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link Long }
			 *     
			 */
			public Long getPrecision() {
				return precision;
			}

			/**
			 * Sets the value of the precision property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link Long }
			 *     
			 */
			public void setPrecision(Long value) {
				this.precision = value;
			}

			/**
			 * Gets the value of the scale property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link Long }
			 *     
			 */
			public Long getScale() {
				return scale;
			}

			/**
			 * Sets the value of the scale property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link Long }
			 *     
			 */
			public void setScale(Long value) {
				this.scale = value;
			}

			/**
			 * Gets the value of the nullable property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link Boolean }
			 *     
			 */
			public Boolean isNullable() {
				// Returns the wrapper as is. Callers testing it in a boolean context must handle
				// null first.
				return nullable;
			}

			/**
			 * Sets the value of the nullable property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link Boolean }
			 *     
			 */
			public void setNullable(Boolean value) {
				this.nullable = value;
			}

			/**
			 * Gets the value of the identity property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link Boolean }
			 *     
			 */
			public Boolean isIdentity() {
				return identity;
			}

			/**
			 * Sets the value of the identity property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link Boolean }
			 *     
			 */
			public void setIdentity(Boolean value) {
				this.identity = value;
			}

			/**
			 * Gets the value of the seed property.
			 * 
			 */
			public Integer getSeed() {
				return this.seed;
			}

			/**
			 * Sets the value of the seed property.
			 * 
			 */
			public void setSeed(Integer seed) {
				this.seed = seed;
			}

			/**
			 * Gets the value of the increment property.
			 * 
			 */
			public Integer getIncrement() {
				return this.increment;
			}

			/**
			 * Sets the value of the increment property.
			 * 
			 */
			public void setIncrement(Integer increment) {
				this.increment = increment;
			}

			/**
			 * Gets the value of the defaultValue property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String }
			 *     
			 */
			public String getDefaultValue() {
				return defaultValue;
			}

			/**
			 * Sets the value of the defaultValue property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String }
			 *     
			 */
			public void setDefaultValue(String value) {
				this.defaultValue = value;
			}

			/**
			 * Gets the value of the derivedValue property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String }
			 *     
			 */
			public String getDerivedValue() {
				return derivedValue;
			}

			/**
			 * Sets the value of the derivedValue property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String }
			 *     
			 */
			public void setDerivedValue(String value) {
				this.derivedValue = value;
			}

		}


		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "constraint", propOrder = { "existAction", "consColumn" })
		public static class Constraint extends Domain {

			@XmlElement(required = true)
			protected String existAction;
			// Declared required, so the schema expects at least one consColumn. The getter still
			// returns an empty list when none were read.
			@XmlElement(required = true)
			protected List<Schema.Table.Constraint.ConsColumn> consColumn;
			@XmlAttribute
			protected String name;
			// ConstraintType.getConstraintTypeByName maps this text, but it throws
			// NullPointerException on null, so check for null first.
			@XmlAttribute
			protected String type;
			@XmlAttribute
			protected String referringTable;

			/**
			 * Gets the value of the existAction property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String }
			 *     
			 */
			public String getExistAction() {
				return existAction;
			}

			/**
			 * Sets the value of the existAction property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String }
			 *     
			 */
			public void setExistAction(String value) {
				this.existAction = value;
			}

			/**
			 * Gets the value of the consColumn property.
			 * Objects of the following type(s) are allowed in the list
			 * {@link Schema.Table.Constraint.ConsColumn }
			 * 
			 */
			public List<Schema.Table.Constraint.ConsColumn> getConsColumn() {
				// Returns the live list in document order. Adding to it changes this constraint.
				if (consColumn == null) {
					consColumn = new ArrayList<Schema.Table.Constraint.ConsColumn>();
				}
				return this.consColumn;
			}
			
			// Stores the caller's list by reference. The plural name matches no field, so JAXB
			// field binding never calls it.
			public void setConsColumns(List<Schema.Table.Constraint.ConsColumn> consColumns) {
				this.consColumn = consColumns;
			}

			/**
			 * Gets the value of the name property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String }
			 *     
			 */
			public String getName() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String }
			 *     
			 */
			public void setName(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the type property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String }
			 *     
			 */
			public String getType() {
				return type;
			}

			/**
			 * Sets the value of the type property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String }
			 *     
			 */
			public void setType(String value) {
				this.type = value;
			}

			/**
			 * Gets the value of the referringTable property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String }
			 *     
			 */
			public String getReferringTable() {
				return referringTable;
			}

			/**
			 * Sets the value of the referringTable property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String }
			 *     
			 */
			public void setReferringTable(String value) {
				this.referringTable = value;
			}


			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "consColumn")
			public static class ConsColumn extends Domain {

				@XmlAttribute
				protected String name;
				/**
				 * Null when omitted. Nothing here sorts consColumn by keySeq, so list order stays
				 * document order.
				 */
				@XmlAttribute
				protected Integer keySeq;
				@XmlAttribute
				protected String refColName;

				/**
				 * Gets the value of the name property.
				 * 
				 * @return
				 *     possible object is
				 *     {@link String }
				 *     
				 */
				public String getName() {
					return name;
				}

				/**
				 * Sets the value of the name property.
				 * 
				 * @param value
				 *     allowed object is
				 *     {@link String }
				 *     
				 */
				public void setName(String value) {
					this.name = value;
				}

				/**
				 * Gets the value of the keySeq property.
				 * 
				 * @return
				 *     possible object is
				 *     {@link Integer }
				 *     
				 */
				public Integer getKeySeq() {
					return keySeq;
				}

				/**
				 * Sets the value of the keySeq property.
				 * 
				 * @param value
				 *     allowed object is
				 *     {@link Integer }
				 *     
				 */
				public void setKeySeq(Integer value) {
					this.keySeq = value;
				}

				/**
				 * Gets the value of the refColName property.
				 * 
				 * @return
				 *     possible object is
				 *     {@link String }
				 *     
				 */
				public String getRefColName() {
					return refColName;
				}

				/**
				 * Sets the value of the refColName property.
				 * 
				 * @param value
				 *     allowed object is
				 *     {@link String }
				 *     
				 */
				public void setRefColName(String value) {
					this.refColName = value;
				}

			}

		}

	}

}
