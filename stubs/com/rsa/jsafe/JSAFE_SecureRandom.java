/*
 * Stand-in for RSA Crypto-J's JSAFE_SecureRandom, which no registry serves (see README, stubs):
 * the "FIPS186Random" generator, backed by the JDK's SHA1PRNG.
 */
package com.rsa.jsafe;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class JSAFE_SecureRandom {
    private final SecureRandom random;

    private JSAFE_SecureRandom(SecureRandom random) {
        this.random = random;
    }

    public static JSAFE_SecureRandom getInstance(String algorithm, String device) throws NoSuchAlgorithmException {
        if (!"FIPS186Random".equals(algorithm)) {
            throw new NoSuchAlgorithmException("Unsupported random generator " + algorithm);
        }
        return new JSAFE_SecureRandom(SecureRandom.getInstance("SHA1PRNG"));
    }

    public void setSeed(byte[] seed) {
        random.setSeed(seed);
    }

    public byte[] generateRandomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    SecureRandom getSecureRandom() {
        return random;
    }
}
