/*
 * Checked exception for billing failures that carries the service's response code, or 0 when the
 * failure has no such code.
 */
package com.garleza.license.playstore;

public class PlaystoreBillingManagerException extends Exception {
    protected int errorCode = 0;

    public PlaystoreBillingManagerException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public PlaystoreBillingManagerException(String message) {
        this(message, 0);
    }
}
