package com.vallaza.installer.exceptions;

/**
 * Thrown when a ${name} token names no constant of the installer manifest.
 */
public class UnknownConstantException extends Exception
{
	public UnknownConstantException(String name)
	{
		super("Unknown constant: " + name);
	}
}
