package com.valmeto.db2util;

/**
 * Thrown when data can't be converted between bytes and characters.
 */
public class ConversionException extends Exception {

    protected ConversionException(String message) {
        super(message);
    }

    public static ConversionException create(String message) {
        return new ConversionException(message);
    }
}
