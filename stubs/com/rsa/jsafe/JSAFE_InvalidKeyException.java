/*
 * Stand-in for RSA Crypto-J's JSAFE_InvalidKeyException, which no registry serves (see README, stubs).
 */
package com.rsa.jsafe;

public class JSAFE_InvalidKeyException extends JSAFE_Exception {
    private static final long serialVersionUID = 1L;

    public JSAFE_InvalidKeyException(String message) {
        super(message);
    }
}
