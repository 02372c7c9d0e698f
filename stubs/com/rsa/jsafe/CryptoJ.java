/*
 * Stand-in for RSA Crypto-J's CryptoJ, which no registry serves (see README, stubs): it keeps the
 * library's mode and hands out the seed source. The work itself is done by the JDK's JCE.
 */
package com.rsa.jsafe;

import java.security.SecureRandom;

public final class CryptoJ {
    public static final int FIPS140_MODE = 0;
    public static final int NON_FIPS140_MODE = 1;

    private static int mode = FIPS140_MODE;
    private static final SecureRandom seeder = new SecureRandom();

    private CryptoJ() {
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int newMode) throws JSAFE_InvalidUseException {
        if (newMode != FIPS140_MODE && newMode != NON_FIPS140_MODE) {
            throw new JSAFE_InvalidUseException("Unknown Crypto-J mode " + newMode);
        }
        mode = newMode;
    }

    public static SecureRandom getSeeder() {
        return seeder;
    }
}
