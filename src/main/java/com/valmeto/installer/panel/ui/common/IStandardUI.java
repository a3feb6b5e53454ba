/*
 * Fixed int heights, widths and left offsets for text boxes, labels and buttons, which any class
 * implementing the interface inherits.
 */
package com.valmeto.installer.panel.ui.common;

public interface IStandardUI
{
	final int iTextBoxHeight 		= 20;
	final int iTextBoxWidth	 	    = 225;
	final int iTextBoxLeft   		= 135;
	
	final int iLabelHeight   		= 20;
	final int iLabelWidth    		= 130;
	final int iLabelLeft     		= 10;
	
	final int iButtonHeight  		= 25;
	final int iButtonWidth   		= 130;
	final int iButtonLeft			= 120;
}
