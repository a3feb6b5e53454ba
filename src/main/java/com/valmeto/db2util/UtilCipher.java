/*
 * Marker interface with no methods, holding only a revision constant.
 */
package com.valmeto.db2util;

public interface UtilCipher
{
    final static String footprint = "$Revision: #1 $";
}
