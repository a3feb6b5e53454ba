package com.valmeto.db2util;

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
        return bundle.getString(Integer.toString(msgno));
    }
}
