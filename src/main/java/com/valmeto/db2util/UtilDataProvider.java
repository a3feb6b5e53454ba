/*
 * Marker interface with no methods, holding only a revision constant.
 */
package com.valmeto.db2util;

public interface UtilDataProvider
{
    final static String footprint = "$Revision: #1 $";
}
