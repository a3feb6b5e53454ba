package com.vallaza.amplatform.install.step;

import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;

/**
 * This object was created so message can be displayed to the user.
 */
public class DisplayStepMessage extends StepPlugin
{
	/**
	 * this is the entry point for the program
	 * @param Args
	 * @return 0 if fine
	 */
	public int Run(final String[] Args)
	{
		final int MESSAGE = 0;
		try
		{
			final NameResolver nr = this.getManifest().getNameResolver();
			// The message passes through the name resolver before it is logged at info level. A
			// missing argument returns 1.
			String message      = nr.Resolve(Args[MESSAGE]);
			
			this.getLogger().info(message);
			return 0;
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
		return 1;
	}
}
