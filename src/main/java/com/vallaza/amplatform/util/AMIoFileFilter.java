package com.vallaza.amplatform.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * File filter on one or more name patterns. A bare word such as "queue"
 * matches the extension (ApplTmp123.queue); anything else is matched against
 * the whole name, with '*' standing for any run of characters ("*.xml").
 * Directories pass unless subdirectory filtering is switched on.
 */
public class AMIoFileFilter implements FileFilter
{
	private Pattern[] gobjPatterns;
	private boolean gblnSubdirFiltering = false;

	public AMIoFileFilter(String istrPattern)
	{
		this(new String[] { istrPattern });
	}

	public AMIoFileFilter(String[] istrPatterns)
	{
		gobjPatterns = new Pattern[istrPatterns.length];
		for (int i = 0; i < istrPatterns.length; i++)
		{
			String lstrPattern = istrPatterns[i];
			if (lstrPattern.indexOf('*') < 0 && lstrPattern.indexOf('.') < 0)
				lstrPattern = "*." + lstrPattern;
			String[] lstrParts = lstrPattern.split("\\*", -1);
			StringBuffer lobjRegex = new StringBuffer();
			for (int j = 0; j < lstrParts.length; j++)
			{
				if (j > 0)
					lobjRegex.append(".*");
				lobjRegex.append(Pattern.quote(lstrParts[j]));
			}
			gobjPatterns[i] = Pattern.compile(lobjRegex.toString());
		}
	}

	/**
	 * @param iblnFilter true to match directories against the patterns too;
	 *                   false (the default) lets every directory pass
	 */
	public void setSubdirFiltering(boolean iblnFilter)
	{
		gblnSubdirFiltering = iblnFilter;
	}

	public boolean accept(File iobjFile)
	{
		if (iobjFile.isDirectory() && !gblnSubdirFiltering)
			return true;
		for (int i = 0; i < gobjPatterns.length; i++)
		{
			if (gobjPatterns[i].matcher(iobjFile.getName()).matches())
				return true;
		}
		return false;
	}
}
