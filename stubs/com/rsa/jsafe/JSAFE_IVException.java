/*
 * Stand-in for RSA Crypto-J's JSAFE_IVException, which no registry serves (see README, stubs).
 */
package com.rsa.jsafe;

public class JSAFE_IVException extends JSAFE_Exception {
    private static final long serialVersionUID = 1L;

    public JSAFE_IVException(String message) {
        super(message);
    }
}
