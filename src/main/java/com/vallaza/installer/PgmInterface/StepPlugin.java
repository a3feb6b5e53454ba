package com.vallaza.installer.PgmInterface;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;

/**
 * A step of the installer manifest: made through its no-arg constructor and run with the step's
 * resolved arguments.
 */
public abstract class StepPlugin
{
	private final AMLogging gobjLog;

	public StepPlugin()
	{
		// made before the subclass's fields, which may look the "Installer" logger up
		gobjLog = AMLogManager.createLogger("Installer");
	}

	/**
	 * @return 0 when the step did its work, non-zero when it failed
	 */
	public abstract int Run(String[] args);

	public Manifest getManifest()
	{
		return Manifest.getInstance();
	}

	public AMLogging getLogger()
	{
		return gobjLog;
	}
}
