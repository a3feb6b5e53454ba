package com.vallaza.amplatform.util;

import java.io.IOException;

/**
 * Adds a jar or directory to the system class path of the running JVM.
 */
public class ClassPathExtender
{
	/**
	 * Appends a jar or directory to the system class loader. Since Java 9 that
	 * loader is no longer a URLClassLoader and has no public way to take more
	 * entries at run time, so this always fails: give the path with -cp when
	 * the JVM starts.
	 *
	 * @param istrPath the jar or directory to add
	 * @throws IOException always, saying why the path could not be added
	 */
	public static void addFile(String istrPath) throws IOException
	{
		throw new IOException("Cannot add " + istrPath + " to the class path at run time"
				+ " (the system class loader is not a URLClassLoader since Java 9); put it on -cp instead");
	}
}
