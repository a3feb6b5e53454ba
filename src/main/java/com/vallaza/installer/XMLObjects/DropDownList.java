package com.vallaza.installer.XMLObjects;

/**
 * A drop-down control of an installer panel. Its items are "value:label;value:label..." strings
 * (what GetDBDrivers returns); a new list has no item selected.
 */
public class DropDownList
{
	private String gstrSelectedItem = "";

	public String getSelectedItem()
	{
		return gstrSelectedItem;
	}
}
