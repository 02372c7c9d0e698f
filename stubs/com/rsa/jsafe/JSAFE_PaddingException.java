/*
 * Stand-in for RSA Crypto-J's JSAFE_PaddingException, which no registry serves (see README, stubs).
 */
package com.rsa.jsafe;

public class JSAFE_PaddingException extends JSAFE_Exception {
    private static final long serialVersionUID = 1L;

    public JSAFE_PaddingException(String message) {
        super(message);
    }
}
