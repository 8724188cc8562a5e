package com.garleza.systemmanip.install;

/**
 * This class is used for any Claria technical exception.
 * 
 */
public class ClariaFatalException extends Exception {

    /**
     * Checked exception thrown by the installer operations of AbstractInstallerManager.
     */
    public ClariaFatalException() {
        super();
    }

    public ClariaFatalException(final String detailMessage) {
        super(detailMessage);
    }
}
