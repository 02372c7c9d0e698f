package com.talbevel.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *  Title: PBE MD5 RC2 64 CBC PKCS5 handler
 * This class encrypts and decrypts data with PKCS#5 v1.5 password-based encryption (PBES1), MD5
 * and 64-bit RC2 in CBC mode, 1000 iterations
 */
public final class PBEMD5RC2CBCPKCS5PBE100064Handler extends PBEHandler {

    private static final String CIPHER_ALG_NAME = "RC2/CBC/PKCS5Padding";

    private static final int ITERATIONS = 1000;

    private static final int KEY_BITS = 64;

    private static final byte[] SALT = {
        (byte) 0xc4, (byte) 0x2e, (byte) 0x77, (byte) 0x19, (byte) 0x8b, (byte) 0xf0, (byte) 0x53, (byte) 0x6a };

    /**
     * Password used when neither a key nor PMKey in the parameters is given
     */
    private static final String DEFAULT_PASSWORD = "talbevel-pbem-password";

    private PBEMD5RC2CBCPKCS5PBE100064Handler(Properties p) {
        super(p);
    }

    private PBEMD5RC2CBCPKCS5PBE100064Handler(String envOID) {
        super(envOID);
    }

    private PBEMD5RC2CBCPKCS5PBE100064Handler(byte[] key) {
        super(key);
    }

    /**
     * Loads the password from the parameters (PMKey), or takes the built-in one
     */
    @Override
    protected void loadMyParameters() {
        m_defaultKey = parameters.getProperty("PMKey", DEFAULT_PASSWORD).getBytes();
    }

    public static IAMCrypto getInstance(String envOID) {
        return new PBEMD5RC2CBCPKCS5PBE100064Handler(envOID);
    }

    public static IAMCrypto getInstance(String envOID, byte[] key) {
        return new PBEMD5RC2CBCPKCS5PBE100064Handler(key);
    }

    public static IAMCrypto getInstance(Properties p) {
        return new PBEMD5RC2CBCPKCS5PBE100064Handler(p);
    }

    /**
     * Derives key and IV as PKCS#5 v1.5 says: MD5 iterated over password and salt; the key is the
     * first 8 bytes, the IV the last 8.
     */
    @Override
    protected byte[] cipher(int mode, byte[] data, byte[] password) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(password);
        byte[] derived = md5.digest(SALT);
        for (int i = 1; i < ITERATIONS; i++) {
            derived = md5.digest(derived);
        }
        Cipher cipher = Cipher.getInstance(CIPHER_ALG_NAME);
        cipher.init(mode, new SecretKeySpec(derived, 0, 8, "RC2"), new RC2ParameterSpec(KEY_BITS, derived, 8));
        Arrays.fill(derived, (byte) 0);
        return cipher.doFinal(data);
    }

    @Override
    public int getHandlerType() {
        return PBE_MD5_RC2_CBC_PKCS5PBE_1000_64;
    }

    @Override
    public String getHandlerTag() {
        return PBE_MD5_RC2_CBC_PKCS5PBE_1000_64_TAG;
    }
}
