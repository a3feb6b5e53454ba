/*
 * Stand-in for the domain framework's com.valmeto.pcsf.common.exception.PCSFInternalException:
 * a failure inside the client (SSOClient wraps an interrupted request in it).
 */
package com.valmeto.pcsf.common.exception;

public class PCSFInternalException extends PCSFException {

    public PCSFInternalException(Throwable cause) {
        super(cause);
    }
}
