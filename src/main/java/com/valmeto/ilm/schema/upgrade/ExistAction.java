/*
 * Pairs three actions with codes 0 to 2 and looks them up by code or by case-insensitive name.
 * Input that matches nothing gives null.
 */
package com.valmeto.ilm.schema.upgrade;

public enum ExistAction {
	SKIP(0), RECREATE(1), ALTER(2);

	private int ordinalValue;

	ExistAction(int i) {
		this.ordinalValue = i;
	}

	public int getOrdinalValue() {
		return this.ordinalValue;
	}

	public static ExistAction get(int ordinalValue) {
		switch (ordinalValue) {
		case 0:
			return SKIP;
		case 1:
			return RECREATE;
		case 2:
			return ALTER;
		default:
			return null;
		}
	}

	/**
	 * The constant's name is the receiver of equalsIgnoreCase, so a null argument matches nothing
	 * and null is returned.
	 */
	public static ExistAction getExistActionByName(String existActionName) {
		if (SKIP.name().equalsIgnoreCase(existActionName)) {
			return SKIP;
		} else if (RECREATE.name().equalsIgnoreCase(existActionName)) {
			return RECREATE;
		} else if (ALTER.name().equalsIgnoreCase(existActionName)) {
			return ALTER;
		}
		return null;
	}
}
