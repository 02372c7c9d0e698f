/*
 * Stand-in for RSA Crypto-J's JSAFE_Exception, which no registry serves (see README, stubs): the
 * checked base of the errors that this Crypto-J replacement raises.
 */
package com.rsa.jsafe;

public class JSAFE_Exception extends Exception {
    private static final long serialVersionUID = 1L;

    public JSAFE_Exception(String message) {
        super(message);
    }
}
