/*
 * Searches a source for a target sequence from a start index, over bytes or chars.
 */
package com.valmeto.db2util;

public interface UtilSearchStrategy
{
    static final String footprint ="$Revision: #1 $";
    int search(byte[] _source, byte[] _target, int _fromIndex) throws ConversionException;
    int search(char[] _source, char[] _target, int _fromIndex) throws ConversionException;
}
