/*
 * Stand-in for the domain framework's checked exception com.valmeto.pcsf.common.exception.PCSFException:
 * what its services (sign-in, licence) throw when they refuse or fail.
 */
package com.valmeto.pcsf.common.exception;

public class PCSFException extends Exception {

    public PCSFException(String message) {
        super(message);
    }

    public PCSFException(Throwable cause) {
        super(cause);
    }
}
