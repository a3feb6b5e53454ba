package com.vallaza.installer.XMLObjects;

/**
 * A function of the installer manifest: <function name="..." class="..." resource="..."/>, where
 * resource names the database resource it runs against. A function class is either a
 * FunctionPlugin or, with method="...", an older class whose named method takes one String.
 */
public class FunctionDef
{
	private final String gstrName;
	private final String gstrClass;
	private final String gstrResource;
	private final String gstrMethod;

	public FunctionDef(String name, String className, String resource, String method)
	{
		gstrName = name;
		gstrClass = className;
		gstrResource = resource;
		gstrMethod = method;
	}

	public String getName() { return gstrName; }
	public String getClassName() { return gstrClass; }
	public String getResource() { return gstrResource; }
	public String getMethod() { return gstrMethod; }
}
