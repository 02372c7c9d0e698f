/*
 * Stand-in for RSA Crypto-J's JSAFE_InvalidUseException, which no registry serves (see README, stubs).
 */
package com.rsa.jsafe;

public class JSAFE_InvalidUseException extends JSAFE_Exception {
    private static final long serialVersionUID = 1L;

    public JSAFE_InvalidUseException(String message) {
        super(message);
    }
}
