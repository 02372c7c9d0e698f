package com.talbevel.crypto;

import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the password-based handlers. The password is the key given, else the one that
 * loadMyParameters takes from the parameters or a built-in one. Encrypted data is Base64 text.
 */
abstract class PBEHandler extends IAMCrypto {

    private final Logger _log = LoggerFactory.getLogger(getClass());

    PBEHandler(Properties p) {
        super(p);
        loadMyParameters();
    }

    PBEHandler(String envOID) {
        m_envId = envOID;
        loadMyParameters();
    }

    /**
     * @param key The password to use; if null the parameters are loaded instead
     */
    PBEHandler(byte[] key) {
        if (key != null) {
            m_key = key;
        } else {
            loadMyParameters();
        }
    }

    /**
     * Encrypts or decrypts the data with the password.
     */
    protected abstract byte[] cipher(int mode, byte[] data, byte[] password) throws GeneralSecurityException;

    @Override
    public byte[] getEncryptedData(byte[] plainText) {
        try {
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, plainText, getPassword());
            return encodeBase64(cipherText, cipherText.length);
        }
        catch (Exception e) {
            _log.error("Encryption failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    public byte[] getEncryptedDataWithKey(byte[] plaindata) {
        setCurrentSecretKeyPasswordAndId();
        return getEncryptedData(plaindata);
    }

    @Override
    public byte[] getDecryptedData(byte[] encrypteddata) {
        return getDecryptedDataWithKey(encrypteddata);
    }

    @Override
    public byte[] getDecryptedData(String encrypteddata) {
        if ((encrypteddata == null) || (encrypteddata.length() == 0)) {
            return null;
        }
        return getDecryptedDataWithKey(encrypteddata.getBytes());
    }

    /**
     * @return the plain bytes, or null where the data does not decrypt
     */
    @Override
    public byte[] getDecryptedDataWithKey(byte[] encrypteddata) {
        try {
            return cipher(Cipher.DECRYPT_MODE, decodeBase64(encrypteddata), getPassword());
        }
        catch (Exception e) {
            _log.error("Decryption failed: " + e.getMessage());
            return null;
        }
    }

    private byte[] getPassword() {
        return (m_key != null) ? m_key : m_defaultKey;
    }
}
