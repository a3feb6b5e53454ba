package com.valmeto.db2util;

/**
 * Receives the segments a UtilStringStream cuts its source into, one call
 * per segment, in order.
 */
public interface StringSink {
    public void put(String _segment) throws Exception;
}
