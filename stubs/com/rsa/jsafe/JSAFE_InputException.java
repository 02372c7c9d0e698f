/*
 * Stand-in for RSA Crypto-J's JSAFE_InputException, which no registry serves (see README, stubs).
 */
package com.rsa.jsafe;

public class JSAFE_InputException extends JSAFE_Exception {
    private static final long serialVersionUID = 1L;

    public JSAFE_InputException(String message) {
        super(message);
    }
}
