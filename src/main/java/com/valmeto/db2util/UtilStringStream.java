package com.valmeto.db2util;

public interface UtilStringStream {
    public final static String footprint = "$Revision: #1 $";

    /**
     * Processes _source in segments, as defined by the implementation class,
     * and passes them to _sink.
     */
    public void stream(String _source, StringSink _sink) throws Exception;
}
