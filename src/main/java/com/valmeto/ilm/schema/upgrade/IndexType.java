/*
 * Pairs two index kinds with codes 0 and 1, found by code or by case-insensitive name. Input that
 * matches nothing gives null.
 */
package com.valmeto.ilm.schema.upgrade;

public enum IndexType {
	UNIQUE(0), NONUNIQUE(1);
	
	private int ordinalValue;
	
	IndexType(int ordinalValue) {
		this.ordinalValue = ordinalValue;
	}
	
	public int getOrdinalValue() {
		return this.ordinalValue;
	}
	
	public static IndexType get(int ordinalValue) {
		switch (ordinalValue) {
		case 0:
			return UNIQUE;
		case 1:
			return NONUNIQUE;
		default:
			return null;
		}
	}
	
	/**
	 * A null name is allowed: equalsIgnoreCase(null) is false for both constants, so the result is
	 * null.
	 */
	public static IndexType getIndexTypeByName(String indexTypeString) {
		if (UNIQUE.name().equalsIgnoreCase(indexTypeString)) {
			return UNIQUE;
		} else if (NONUNIQUE.name().equalsIgnoreCase(indexTypeString)){
			return NONUNIQUE;
		}
		return null;
	}
}
