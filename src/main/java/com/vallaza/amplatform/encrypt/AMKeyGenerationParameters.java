package com.vallaza.amplatform.encrypt;

import java.security.SecureRandom;

/**
 * The parameters for key generation.
 */
public class AMKeyGenerationParameters
{
	private SecureRandom    gobjRandom;
	private int             gintStrength;

	/**
	 * initialise the generator with a source of randomness
	 * and a strength (in bits).
	 *
	 * @param iobjRandom  the random byte source.
	 * @param iintStrength the size of the key to be generated.
	 */
	public AMKeyGenerationParameters(
			SecureRandom  iobjRandom,
			int           iintStrength)
	{
		gobjRandom = iobjRandom;
		gintStrength  = iintStrength;
	}

	public SecureRandom getRandom()
	{
		return gobjRandom;
	}

	/**
	 * return the strength (in bits) of the key to be generated.
	 *
	 * @return the strength of the key
	 */
	public int getStrength()
	{
		return gintStrength;
	}


	private String getClassName() { return getClass().getName(); }
	public static String getVersion() throws Exception { String lstrVersion="1"; return lstrVersion ; }
}
