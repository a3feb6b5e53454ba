/*
 * Looks up localized message text by number in a resource bundle set beforehand.
 */
package com.valmeto.db2util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UtilLocalMessages
{
    private static String footprint = "$Revision: #1 $";
    protected ResourceBundle bundle;

    public void setBundle(ResourceBundle bundle)
    {
        this.bundle = bundle;
    }

    public String getMessage(int msgno, String[] params)
            throws MissingResourceException
    {
        // Message 42 is looked up under key "42"; a missing key throws MissingResourceException.
        String text = bundle.getString(Integer.toString(msgno));
        if (params == null)
            return text;
        // Each {n} in the text is replaced by params[n].
        return MessageFormat.format(text, (Object[]) params);
    }
}
