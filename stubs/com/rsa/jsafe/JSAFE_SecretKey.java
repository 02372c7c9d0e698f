/*
 * Stand-in for RSA Crypto-J's JSAFE_SecretKey, which no registry serves (see README, stubs): the
 * raw bytes of a symmetric key; the cipher that takes it names the algorithm.
 */
package com.rsa.jsafe;

import java.util.Arrays;

public final class JSAFE_SecretKey {
    private byte[] keyData;

    public static JSAFE_SecretKey getInstance(String algorithm, String device) {
        return new JSAFE_SecretKey();
    }

    public void setSecretKeyData(byte[] data, int offset, int length) {
        clearSensitiveData();
        keyData = Arrays.copyOfRange(data, offset, offset + length);
    }

    public byte[] getSecretKeyData() {
        return (keyData == null) ? null : keyData.clone();
    }

    /** Only the "Clear" format, the key bytes as they are in data[0], is known. */
    public void setKeyData(String format, byte[][] data) throws JSAFE_InvalidUseException {
        if (!"Clear".equals(format)) {
            throw new JSAFE_InvalidUseException("Unsupported key format " + format);
        }
        setSecretKeyData(data[0], 0, data[0].length);
    }

    public void clearSensitiveData() {
        if (keyData != null) {
            Arrays.fill(keyData, (byte) 0);
            keyData = null;
        }
    }
}
