package com.vallaza.amplatform.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers shared by the SQL statement, pre-processor, record set,
 * metadata export and encryption classes.
 */
public class AMStringUtil
{
	/** characters with a meaning of their own in a regular expression */
	private static final String REGEX_CHARS = "\\^$.|?*+()[]{}";

	/**
	 * Replaces every occurrence of a text by another. The text is taken
	 * literally, not as a regular expression, so "||", "." or "(" can be
	 * passed as they are.
	 *
	 * @param istrSource the string to change
	 * @param istrFind the text to look for
	 * @param istrReplace the text to put in its place
	 * @return the changed string
	 */
	public static String replaceAll(String istrSource, String istrFind, String istrReplace)
	{
		return istrSource.replace(istrFind, istrReplace);
	}

	/**
	 * Turns bytes into lowercase hex laid out like a dump: each line of up
	 * to 16 bytes starts with a newline, and each byte is written as a space
	 * and two hex digits. Six bytes give "\n c6 de 90 cf 92 8e".
	 *
	 * @param ibytData the bytes to convert
	 * @return the hex text
	 */
	public static String byteArray2Hex(byte[] ibytData)
	{
		StringBuffer lobjSB = new StringBuffer();
		for (int i = 0; i < ibytData.length; i++)
		{
			if (i % 16 == 0)
				lobjSB.append('\n');
			lobjSB.append(' ');
			lobjSB.append(Character.forDigit((ibytData[i] >> 4) & 0x0f, 16));
			lobjSB.append(Character.forDigit(ibytData[i] & 0x0f, 16));
		}
		return lobjSB.toString();
	}

	/**
	 * Turns hex text back into bytes. Whitespace is skipped, so the layout of
	 * byteArray2Hex and hex written in groups ("480e53f1 6ac3") both read.
	 *
	 * @param istrHex the hex text
	 * @return the bytes
	 * @throws NumberFormatException if the text holds something other than
	 *                               hex digits and whitespace
	 */
	public static byte[] hexToByteArray(String istrHex)
	{
		StringBuffer lobjDigits = new StringBuffer();
		for (int i = 0; i < istrHex.length(); i++)
		{
			char c = istrHex.charAt(i);
			if (!Character.isWhitespace(c))
				lobjDigits.append(c);
		}
		byte[] lbytData = new byte[lobjDigits.length() / 2];
		for (int i = 0; i < lbytData.length; i++)
		{
			lbytData[i] = (byte) Integer.parseInt(lobjDigits.substring(2 * i, 2 * i + 2), 16);
		}
		return lbytData;
	}

	/**
	 * Finds the first match of a regular expression.
	 *
	 * @param istrSource the string to search
	 * @param istrRegex the regular expression
	 * @return [0] the index of the match, [1] the matched text; "-1" and
	 *         null when nothing matches
	 */
	public static String[] indexOf(String istrSource, String istrRegex)
	{
		Matcher lobjMatcher = Pattern.compile(istrRegex).matcher(istrSource);
		if (lobjMatcher.find())
			return new String[] { String.valueOf(lobjMatcher.start()), lobjMatcher.group() };
		return new String[] { "-1", null };
	}

	/**
	 * Returns the bracketed pieces of a string, delimiters included, in the
	 * order they appear. Brackets nested inside a piece stay part of it:
	 * "(a, f(b)) x (c)" with "(" and ")" gives "(a, f(b))" and "(c)".
	 *
	 * @param istrSource the string to split
	 * @param istrOpen the opening delimiter
	 * @param istrClose the closing delimiter
	 * @param istrUnused not used; the only caller passes null
	 * @return the pieces
	 */
	public static ArrayList parseString(String istrSource, String istrOpen, String istrClose, String istrUnused)
	{
		ArrayList larrPieces = new ArrayList();
		int lintStart = -1;
		int lintDepth = 0;
		int i = 0;
		while (i < istrSource.length())
		{
			if (istrSource.startsWith(istrOpen, i))
			{
				if (lintDepth == 0)
					lintStart = i;
				lintDepth++;
				i += istrOpen.length();
			}
			else if (lintDepth > 0 && istrSource.startsWith(istrClose, i))
			{
				lintDepth--;
				i += istrClose.length();
				if (lintDepth == 0)
					larrPieces.add(istrSource.substring(lintStart, i));
			}
			else
			{
				i++;
			}
		}
		return larrPieces;
	}

	/**
	 * Returns the pieces of a string that run from a match of a start
	 * expression up to (not including) the next match of an end expression,
	 * searching from a given index. A negative index searches from the start.
	 *
	 * @param istrSource the string to search
	 * @param iintFrom where the search starts
	 * @param istrStartRegex the expression a piece starts with
	 * @param istrEndRegex the expression that ends a piece
	 * @return the pieces
	 */
	public static ArrayList parseStringByRegExp(String istrSource, int iintFrom, String istrStartRegex, String istrEndRegex)
	{
		ArrayList larrPieces = new ArrayList();
		Matcher lobjStart = Pattern.compile(istrStartRegex).matcher(istrSource);
		Matcher lobjEnd = Pattern.compile(istrEndRegex).matcher(istrSource);
		int lintPos = Math.max(iintFrom, 0);
		while (lintPos < istrSource.length() && lobjStart.find(lintPos))
		{
			if (!lobjEnd.find(lobjStart.start() + 1))
				break;
			larrPieces.add(istrSource.substring(lobjStart.start(), lobjEnd.start()));
			lintPos = lobjEnd.end();
		}
		return larrPieces;
	}

	/**
	 * In each match of a regular expression, puts a text in front of the
	 * first occurrence of a target text. With the target "TO_DATE" and the
	 * text "dbo.", " TO_DATE(x)" becomes " dbo.TO_DATE(x)".
	 *
	 * @param istrSource the string to change
	 * @param istrRegex the regular expression
	 * @param istrInsert the text to insert
	 * @param istrTarget the text, within a match, to insert in front of
	 * @return the changed string
	 */
	public static String insertMatchBeforeRegex(String istrSource, String istrRegex, String istrInsert, String istrTarget)
	{
		Matcher lobjMatcher = Pattern.compile(istrRegex).matcher(istrSource);
		StringBuffer lobjSB = new StringBuffer();
		while (lobjMatcher.find())
		{
			String lstrMatch = lobjMatcher.group();
			int lintPos = lstrMatch.indexOf(istrTarget);
			if (lintPos >= 0)
				lstrMatch = lstrMatch.substring(0, lintPos) + istrInsert + lstrMatch.substring(lintPos);
			lobjMatcher.appendReplacement(lobjSB, Matcher.quoteReplacement(lstrMatch));
		}
		lobjMatcher.appendTail(lobjSB);
		return lobjSB.toString();
	}

	/**
	 * In each match of a regular expression, found ignoring case, replaces
	 * the original text (also ignoring case) by a new one. With "\\bSYSADM\\b",
	 * "SYSADM" and "PS", "sysadm.T" becomes "PS.T".
	 *
	 * @param istrSource the string to change
	 * @param istrRegex the regular expression
	 * @param istrOriginal the text, within a match, to replace
	 * @param istrReplace the text to put in its place
	 * @return the changed string
	 */
	public static String replaceRegexIgnoreCase(String istrSource, String istrRegex, String istrOriginal, String istrReplace)
	{
		Matcher lobjMatcher = Pattern.compile(istrRegex, Pattern.CASE_INSENSITIVE).matcher(istrSource);
		Pattern lobjOriginal = Pattern.compile(Pattern.quote(istrOriginal), Pattern.CASE_INSENSITIVE);
		StringBuffer lobjSB = new StringBuffer();
		while (lobjMatcher.find())
		{
			String lstrMatch = lobjOriginal.matcher(lobjMatcher.group()).replaceAll(Matcher.quoteReplacement(istrReplace));
			lobjMatcher.appendReplacement(lobjSB, Matcher.quoteReplacement(lstrMatch));
		}
		lobjMatcher.appendTail(lobjSB);
		return lobjSB.toString();
	}

	/**
	 * Drops one leading separator: ",a,b" with "," gives "a,b".
	 *
	 * @param istrSource the string to trim
	 * @param istrSeparator the separator
	 * @return the string without the leading separator
	 */
	public static String ltrim(String istrSource, String istrSeparator)
	{
		if (istrSource.startsWith(istrSeparator))
			return istrSource.substring(istrSeparator.length());
		return istrSource;
	}

	/**
	 * Puts a backslash in front of every character that has a meaning of its
	 * own in a regular expression, so the text matches itself literally.
	 *
	 * @param istrSource the text
	 * @return the escaped text
	 */
	public static String escapeRegexChars(String istrSource)
	{
		StringBuffer lobjSB = new StringBuffer();
		for (int i = 0; i < istrSource.length(); i++)
		{
			char c = istrSource.charAt(i);
			if (REGEX_CHARS.indexOf(c) >= 0)
				lobjSB.append('\\');
			lobjSB.append(c);
		}
		return lobjSB.toString();
	}
}
