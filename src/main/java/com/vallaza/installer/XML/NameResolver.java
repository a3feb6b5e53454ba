package com.vallaza.installer.XML;

import com.vallaza.installer.exceptions.UnknownConstantException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces ${name} tokens with the values of the installer manifest's constants.
 */
public class NameResolver
{
	private static final Pattern TOKEN = Pattern.compile("\\$\\{([^}]*)\\}");

	private final Map<String, String> gmapConstants;

	NameResolver(Map<String, String> constants)
	{
		gmapConstants = constants;
	}

	/**
	 * Text without tokens comes back unchanged, and null gives null.
	 *
	 * @throws UnknownConstantException when a token names no constant
	 */
	public String Resolve(String text) throws UnknownConstantException
	{
		if (text == null)
			return null;
		Matcher m = TOKEN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String value = gmapConstants.get(m.group(1));
			if (value == null)
				throw new UnknownConstantException(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
