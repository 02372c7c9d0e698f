package com.talbevel.crypto;

import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 *  Title: PBE SHA1 RC2 128 CBC PKCS12 handler
 * This class encrypts and decrypts data with PKCS#12 password-based encryption, SHA-1 and
 * 128-bit RC2 in CBC mode, 5 iterations
 */
public final class PBESHA1RC2CBCPKCS12PBE5128Handler extends PBEHandler {

    /**
     * Cipher algorithm name
     */
    private static final String CIPHER_ALG_NAME = "PBEWithSHA1AndRC2_128";

    private static final int ITERATIONS = 5;

    private static final byte[] SALT = {
        (byte) 0x3a, (byte) 0x91, (byte) 0x5c, (byte) 0x07, (byte) 0xe2, (byte) 0x48, (byte) 0xb6, (byte) 0x1d };

    /**
     * Password used when neither a key nor PSKey in the parameters is given
     */
    private static final String DEFAULT_PASSWORD = "talbevel-pbes-password";

    private PBESHA1RC2CBCPKCS12PBE5128Handler(Properties p) {
        super(p);
    }

    private PBESHA1RC2CBCPKCS12PBE5128Handler(String envOID) {
        super(envOID);
    }

    private PBESHA1RC2CBCPKCS12PBE5128Handler(byte[] key) {
        super(key);
    }

    /**
     * Loads the password from the parameters (PSKey), or takes the built-in one
     */
    @Override
    protected void loadMyParameters() {
        m_defaultKey = parameters.getProperty("PSKey", DEFAULT_PASSWORD).getBytes();
    }

    public static IAMCrypto getInstance(String envOID) {
        return new PBESHA1RC2CBCPKCS12PBE5128Handler(envOID);
    }

    public static IAMCrypto getInstance(String envOID, byte[] key) {
        return new PBESHA1RC2CBCPKCS12PBE5128Handler(key);
    }

    public static IAMCrypto getInstance(Properties p) {
        return new PBESHA1RC2CBCPKCS12PBE5128Handler(p);
    }

    @Override
    protected byte[] cipher(int mode, byte[] data, byte[] password) throws GeneralSecurityException {
        PBEKeySpec keySpec = new PBEKeySpec(new String(password).toCharArray());
        Cipher cipher = Cipher.getInstance(CIPHER_ALG_NAME);
        cipher.init(mode, SecretKeyFactory.getInstance(CIPHER_ALG_NAME).generateSecret(keySpec),
                new PBEParameterSpec(SALT, ITERATIONS));
        keySpec.clearPassword();
        return cipher.doFinal(data);
    }

    /**
     * A value without a tag is decrypted with this handler's key.
     */
    @Override
    protected byte[] decryptTaggedDataInternal(String encData) {
        byte[] decrypted = super.decryptTaggedDataInternal(encData);
        if (decrypted == null && !encData.startsWith("{")) {
            decrypted = getDecryptedDataWithKey(encData.getBytes());
        }
        return decrypted;
    }

    @Override
    public int getHandlerType() {
        return PBE_SHA1_RC2_CBC_PKCS12PBE_5_128;
    }

    @Override
    public String getHandlerTag() {
        return PBE_SHA1_RC2_CBC_PKCS12PBE_5_128_TAG;
    }
}
