package com.talbevel.crypto;

import com.rsa.jsafe.JSAFE_Exception;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAMessageDigestHandler extends IAMCrypto {

    public static final String SHA_MESSAGE_DIGEST = "SHA";

    private SHAMessageDigestHandler() {
    }

    /**
     * @return a new SHA digest handler
     */
    public static IAMCrypto getInstance() {
        return new SHAMessageDigestHandler();
    }

    /**
     * @param plaindata
     * @return byte[]
     * @see com.talbevel.crypto.IAMCrypto#getEncryptedDataWithKey(byte[])
     */
    @Override
    public byte[] getEncryptedDataWithKey(byte[] plaindata) {
        return getEncryptedData(plaindata);
    }

    /**
     * @param plaindata
     * @return byte[]
     * @see com.talbevel.crypto.IAMCrypto#getEncryptedData(byte[])
     */
    @Override
    public byte[] getEncryptedData(byte[] plaindata) {
        byte[] encodedBytes = null;
        try {
            byte[] digestedbytes = getDigest(plaindata);
            encodedBytes = encodeBase64(digestedbytes, digestedbytes.length);
        }
        catch (JSAFE_Exception e) {
            logger.error("Error in creating the hash : " + e.getMessage());
        }
        return encodedBytes;
    }

    /**
     * @param plaindata
     * @param decodeData if true the digest is BASE64 encoded
     * @return byte[]
     * @see com.talbevel.crypto.IAMCrypto#getEncryptedData(byte[],
     *      boolean)
     */
    @Override
    public byte[] getEncryptedData(byte[] plaindata, boolean decodeData) {
        return (decodeData) ? getEncryptedData(plaindata) : getDigest(plaindata);
    }

    /**
     * @param plaindata
     * @return the SHA digest, or null if the algorithm is unavailable
     */
    private byte[] getDigest(byte[] plaindata) {
        byte[] digestedbytes = null;
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(SHA_MESSAGE_DIGEST);
            messageDigest.update(plaindata);
            digestedbytes = messageDigest.digest();
        }
        catch (NoSuchAlgorithmException e) {
            logger.error("Error in creating the hash : " + e.getMessage());
        }
        finally {
            if (messageDigest != null) {
                messageDigest.reset();
            }
        }
        return digestedbytes;
    }

    /*
     * (non-Javadoc)
     * @see com.talbevel.crypto.IAMCrypto#getDecryptedData(byte[])
     */
    @Override
    public final byte[] getDecryptedData(byte[] encrypteddata) {
        logger.error("This handler does not support the decryption.");
        return null;
    }
}
