/*
 * Pairs two actions with the codes 0 and 2, which are not consecutive. Lookup by code therefore
 * has to go through get, since values()[2] would be out of range.
 */
package com.valmeto.ilm.schema.upgrade;

public enum UnspecifiedColumnAction {
	SKIP(0), DROP(2);

	private int ordinalValue;

	UnspecifiedColumnAction(int i) {
		this.ordinalValue = i;
	}

	public int getOrdinalValue() {
		return ordinalValue;
	}

	/**
	 * get(1) returns null because no constant has code 1, and get(2) returns DROP.
	 */
	public static UnspecifiedColumnAction get(int ordinalValue) {
		switch (ordinalValue) {
		case 0:
			return SKIP;
		case 2:
			return DROP;
		default:
			return null;
		}
	}
	
	public static UnspecifiedColumnAction getUnspecifiedColumnActionByName(String actionName) {
		if (SKIP.name().equalsIgnoreCase(actionName)) {
			return SKIP;
		} else if (DROP.name().equalsIgnoreCase(actionName)) {
			return DROP;
		}
		return null;
	}
}
