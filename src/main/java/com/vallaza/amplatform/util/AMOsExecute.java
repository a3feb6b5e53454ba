package com.vallaza.amplatform.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs an operating system command and collects what it writes.
 */
public class AMOsExecute
{
	/**
	 * Runs a command, waits for it to end and hands back its output.
	 *
	 * @param icmdArray the program and its arguments
	 * @param ostrOutput filled with the standard output in [0] and the
	 *                   standard error in [1]
	 * @return the exit code of the command, or -1 if it could not be run
	 *         (the reason is then in [1] and [0] is empty)
	 */
	public int executeCommand(String[] icmdArray, String[] ostrOutput)
	{
		try
		{
			Process lobjProcess = Runtime.getRuntime().exec(icmdArray);
			lobjProcess.getOutputStream().close();
			// stderr is read on its own thread so that neither pipe can fill up
			// and block the command
			final InputStream lobjErrStream = lobjProcess.getErrorStream();
			final ByteArrayOutputStream lobjErr = new ByteArrayOutputStream();
			Thread lobjErrReader = new Thread()
			{
				public void run()
				{
					try
					{
						lobjErrStream.transferTo(lobjErr);
					}
					catch (IOException e)
					{
						// the stream ends with the process
					}
				}
			};
			lobjErrReader.start();
			ostrOutput[0] = new String(lobjProcess.getInputStream().readAllBytes());
			lobjErrReader.join();
			ostrOutput[1] = lobjErr.toString();
			return lobjProcess.waitFor();
		}
		catch (Exception e)
		{
			ostrOutput[0] = "";
			ostrOutput[1] = e.toString();
			return -1;
		}
	}
}
