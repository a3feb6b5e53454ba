/*
 * Pairs two table kinds with codes 0 and 1, found by code or by case-insensitive name. Any other
 * input gives null.
 */
package com.valmeto.ilm.schema.upgrade;

public enum TableType {
	TABLE(0), VIEW(1);

	private int ordinalValue;

	TableType(int ordinalValue) {
		this.ordinalValue = ordinalValue;
	}

	public int getOrdinalValue() {
		return ordinalValue;
	}

	public static TableType get(int ordinalValue) {
		switch (ordinalValue) {
		case 0:
			return TABLE;
		case 1:
			return VIEW;
		default:
			return null;
		}
	}

	/**
	 * Both "view" and "VIEW" yield VIEW, and null yields null.
	 */
	public static TableType getTableTypeByName(String tableTypeString) {
		if (TABLE.name().equalsIgnoreCase(tableTypeString)) {
			return TABLE;
		} else if (VIEW.name().equalsIgnoreCase(tableTypeString)){
			return VIEW;
		}
		return null;
	}
}
