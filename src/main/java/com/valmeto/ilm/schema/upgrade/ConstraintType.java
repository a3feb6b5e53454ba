/*
 * Pairs four constraint kinds with fixed integer codes 0 to 3 and resolves a constant from either
 * its code or its name, ignoring case. Input that matches nothing gives null.
 */
package com.valmeto.ilm.schema.upgrade;

public enum ConstraintType {
	PRIMARY(0), UNIQUE(1), FOREIGN(2), CHECK(3);

	private int ordinalValue;

	ConstraintType(int ordinalValue) {
		this.ordinalValue = ordinalValue;
	}

	public int getOrdinalValue() {
		return this.ordinalValue;
	}

	/**
	 * For example, get(2) returns FOREIGN, while get(4) or get(-1) falls to the default and
	 * returns null.
	 */
	public static ConstraintType get(int ordinalValue) {
		switch (ordinalValue) {
		case 0:
			return PRIMARY;
		case 1:
			return UNIQUE;
		case 2:
			return FOREIGN;
		case 3:
			return CHECK;
		default:
			return null;
		}
	}

	/**
	 * The input "primary" or "Primary" yields PRIMARY. The argument must not be null, because
	 * equalsIgnoreCase is called on it.
	 */
	public static ConstraintType getConstraintTypeByName(String constraintTypeString) {
		if (constraintTypeString.equalsIgnoreCase(PRIMARY.name())) {
			return PRIMARY;
		} else if (constraintTypeString.equalsIgnoreCase(UNIQUE.name())) {
			return UNIQUE;
		} else if (constraintTypeString.equalsIgnoreCase(FOREIGN.name())) {
			return FOREIGN;
		} else if (constraintTypeString.equalsIgnoreCase(CHECK.name())) {
			return CHECK;
		}
		return null;
	}
	
	/**
	 * Gets the string representation of the ConstraintType enum constant that 
	 * this method is called for.
	 * 
	 * @return the constant's name
	 */
	@Override
	public String toString() {
		return this.name();
	}
}
