// Stand-in for RoboSpice's SpiceException (not served): the failure handed to a RequestListener, its cause the error the request threw.
package com.octo.android.robospice.persistence.exception;

public class SpiceException extends Exception {

    public SpiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
