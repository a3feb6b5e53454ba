package com.vallaza.installer.PgmInterface;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.FunctionDef;

/**
 * A function of the installer manifest, made with its definition and called with arguments.
 */
public abstract class FunctionPlugin
{
	private final FunctionDef gobjFunctionDef;
	private final AMLogging gobjLog = AMLogManager.createLogger("Installer");

	public FunctionPlugin(FunctionDef iobjFunctionDef)
	{
		gobjFunctionDef = iobjFunctionDef;
	}

	/**
	 * @return "" for false or not found; anything else for true, found, or the list asked for
	 */
	public abstract String Run(String[] args);

	public FunctionDef getFunctionDef()
	{
		return gobjFunctionDef;
	}

	public Manifest getManifest()
	{
		return Manifest.getInstance();
	}

	public AMLogging getLogger()
	{
		return gobjLog;
	}
}
