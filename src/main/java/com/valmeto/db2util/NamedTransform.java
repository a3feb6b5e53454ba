/*
 * Base for named transforms mapping input bytes to output bytes, which may throw
 * ConversionException.
 */
package com.valmeto.db2util;

public abstract class NamedTransform {
	private static String footprint = "$Revision: #1 $";

	protected String name;

	public NamedTransform(String name) throws ConversionException {
		this.name = name;
	}

	public abstract byte[] transform(byte[] inbytes) throws ConversionException;
}
