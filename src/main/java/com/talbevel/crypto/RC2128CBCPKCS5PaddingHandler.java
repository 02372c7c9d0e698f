package com.talbevel.crypto;

import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_IVException;
import com.rsa.jsafe.JSAFE_InputException;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_PaddingException;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SecureRandom;
import com.rsa.jsafe.JSAFE_SymmetricCipher;

import java.math.BigInteger;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Title: RC2 128 CBC PKCS5 handler
 * This class encrypts and decrypts data using RC2 in CBC mode with PKCS5 padding
 */
public final class RC2128CBCPKCS5PaddingHandler extends IAMCrypto {

    /**
     * Secret-key algorithm name
     */
    private static final String SECRET_KEY_ALG_NAME = "RC2";

    /**
     * Cipher algorithm name
     */
    private String CIPHER_ALG_NAME = "RC2-128/CBC/PKCS5Padding";

    private static final String CIPHER_ALG_NAME_SUFFIX = "/CBC/PKCS5Padding";

    /**
     * Initialization vector size
     */
    private static final int IV_SIZE = 8;

    /**
     * logger object
     */
    private static final Logger _log = LoggerFactory.getLogger(RC2128CBCPKCS5PaddingHandler.class);

    /**
     * Private constructor
     * @param p properties
     */
    private RC2128CBCPKCS5PaddingHandler(Properties p) {
        super(p);
        loadMyParameters();
    }

    /**
     * Private constructor
     * @param envOID Env key
     */
    private RC2128CBCPKCS5PaddingHandler(String envOID) {
        m_envId = envOID;
        loadMyParameters();
    }

    /**
     * Creates an instance of <code>IAMCrypto</code>
     *
     * @param key The RC2 key to use; if null the parameters are loaded instead
     */
    private RC2128CBCPKCS5PaddingHandler(byte[] key) {
        if (key != null) {
            m_key = key;
        } else {
            loadMyParameters();
        }
    }

    /**
     * Loads the key size and the key from the parameters
     */
    @Override
    protected void loadMyParameters() {
        byte[] key = null;

        if (parameters.keySet().contains("RCKeySize")) {
            int size = Integer.parseInt(parameters.getProperty("RCKeySize"));
            if (size <= 1024) {
                CIPHER_ALG_NAME = new StringBuilder("RC2-").append(size).append(CIPHER_ALG_NAME_SUFFIX).toString();
            }
        }

        if (parameters.keySet().contains("RCKey")) {
            key = parameters.getProperty("RCKey").getBytes();
            if (key != null) {
                m_defaultKey = key;
            }
        }

    }

    /**
     * Returns an instance of
     * <code>IAMCrypto</code>. In FIPS mode the FIPS handler is returned,
     * otherwise an RC2 handler.
     * @param envOID - Env key
     * @return An instance of <code>IAMCrypto</code>
     */

    public static IAMCrypto getInstance(String envOID) {
        if (isFIPSMode()) {
            return getInstance(envOID, AES_CBC_PKCS5PADDING);
        }
        return new RC2128CBCPKCS5PaddingHandler(envOID);
    }

    /**
     * Creates a handler to handle RC2 encryption and decryption.
     *
     * @param envOID The env key
     * @param key the RC2 key to use for encryption and decryption
     * @return An instance of <code>IAMCrypto</code>
     */
    public static IAMCrypto getInstance(String envOID, byte[] key) {
        if (isFIPSMode()) {
            return getInstance(envOID, AES_CBC_PKCS5PADDING);
        }
        return new RC2128CBCPKCS5PaddingHandler(key);
    }


    /**
     * Returns an instance of
     * <code>IAMCrypto</code>. Uses properties to create it.
     *
     * @param p properties
     * @return An instance of <code>IAMCrypto</code>
     */
    public static IAMCrypto getInstance(Properties p) {
        return new RC2128CBCPKCS5PaddingHandler(p);
    }

    /**
     * Returns decrypted data
     * @param encrypteddata - Encrypted data
     * @return Decrypted data, or null for null or empty input
     */
    @Override
    public byte[] getDecryptedData(String encrypteddata) {
        if ((encrypteddata == null) || (encrypteddata.length() == 0)) {
            return null;
        }
        return getDecryptedDataWithKey(encrypteddata.getBytes());
    }

    /**
     * Returns decrypted data
     * @param encrypteddata
     *            byte array which is encrypted
     * @return byte array
     * @See IAMCrypto#getDecryptedData(byte[])
     */
    @Override
    public byte[] getDecryptedData(byte[] encrypteddata) {
        return getDecryptedData(encrypteddata, true);
    }


    /**
     * Returns decrypted data
     * @param encrypteddata
     *            byte array which is encrypted
     * @return byte array
     * @See IAMCrypto#getDecryptedDataWithKey(byte[])
     */
    @Override
    public byte[] getDecryptedDataWithKey(byte[] encrypteddata) {
        return getDecryptedData(encrypteddata, true);
    }



    /**
     * Returns encrypted data
     * @param plainText byte array to encrypt
     * @return byte array
     * @See IAMCrypto#getEncryptedData(byte[])
     */
    @Override
    public byte[] getEncryptedData(byte[] plainText) {
        return getEncryptedData(plainText, true);
    }

    /**
     * Returns encrypted data
     * @param plaindata byte array to encrypt
     * @return byte array
     * @See IAMCrypto#getEncryptedDataWithKey(byte[])
     */
    @Override
    public byte[] getEncryptedDataWithKey(byte[] plaindata) {
        setCurrentSecretKeyPasswordAndId();
        return getEncryptedData(plaindata, true);
    }

    /**
     * Gets the decrypted data
     * @param encrypteddata - encrypted data
     * @param decodeData - if the data is BASE64 encoded then true else false
     * @return Decrypted data
     */
    @Override
    public byte[] getDecryptedData(byte[] encrypteddata, boolean decodeData) {
        byte[] decrypted = null;

        try {
            if (decodeData) {
            	 encrypteddata = decodeBase64(encrypteddata);
            }
            try {
                decrypted = decryptData(encrypteddata, false);
            }
            catch(Exception e) {}
            if (decrypted == null) {

                try {
                    decrypted = decryptData(encrypteddata, true);
                }
                catch(Exception e) {
                    _log.error(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            _log.error(e.getMessage());
        }
        return decrypted;
    }

    public byte[] decryptData(byte[] encrypteddata, boolean useSwapOrder) throws Exception {
        JSAFE_SymmetricCipher decryptor = null;
        JSAFE_SecretKey key = null;
        byte[] decrypted_temp;
        int bytes_written;

        byte[] ivData = getIV(useSwapOrder);
        byte decrypted[] = null;
        int encryptedLength = encrypteddata.length;
        try {
            //initialize cipher
            decryptor = initCipher(ivData);
            key = generateRC2SecretKey(useSwapOrder);
            decryptor.decryptInit(key);

            decrypted_temp = new byte[decryptor.getOutputBufferSize(encryptedLength)];
            bytes_written = decryptor.decryptUpdate(encrypteddata, 0, encryptedLength,
                    decrypted_temp, 0);
            int final_bytes_written = decryptor.decryptFinal(decrypted_temp, bytes_written);
            int len = bytes_written + final_bytes_written;
            decrypted = new byte[len];
            System.arraycopy(decrypted_temp, 0, decrypted, 0, len);
        }
        finally {
            if (decryptor != null) {
                decryptor.clearSensitiveData();
            }
            if (key != null) {
                key.clearSensitiveData();
            }
        }
        return decrypted;
    }

    /**
     * Gets the encrypted data
     * @param plainText - plain data to encrypt
     * @param encodeData - if true the result is BASE64 encoded
     * @return encrypted data
     */
    @Override
    public byte[] getEncryptedData(byte[] plainText, boolean encodeData) {
        //Generate initialization vector
        byte[] ivData = getIV(false);

        //Get the random-number generator (none is used)
        JSAFE_SecureRandom random = getRandomGenerator();

        //initialize cipher
        JSAFE_SymmetricCipher encryptor = initCipher(ivData);
        byte[] cipherText = encryptData(encryptor, random, plainText, encodeData);
        encryptor.clearSensitiveData();
        return cipherText;
    }

    public byte[] generateSecretKey() {
        JSAFE_SecretKey key = generateRC2SecretKey(false);
        if (key == null) {
            return null;
        }
        byte[] keybytes = key.getSecretKeyData();
        key.clearSensitiveData();
        return keybytes;
    }

    /**
     * Method to instanciate a JSAFE_SymmetricCipher object.
     */
    private JSAFE_SymmetricCipher initCipher(byte[] iv) {
        JSAFE_SymmetricCipher encryptor = null;
        try {
            encryptor = JSAFE_SymmetricCipher.getInstance(CIPHER_ALG_NAME, "Java");
            encryptor.setIV(iv, 0, iv.length);
        }
        catch (Exception anyException) {
            _log.error("Exception caught while creating cipher object.");
            _log.error(anyException.toString());
        }
        return encryptor;
    }

    /**
     * Gets the random generator; none is used, so this is always null
     * @return JSafe_SecureRandom
     */
    private JSAFE_SecureRandom getRandomGenerator() {
        return null;
    }

    /**
     * Method to encrypt data.
     */
    private byte[] encryptData(JSAFE_SymmetricCipher encryptor, JSAFE_SecureRandom random,
            byte[] plainText, boolean encodeData) {
        //generate secret-key
        JSAFE_SecretKey key = generateRC2SecretKey(false);

        //encrypt given text

        int plainTextLen = plainText.length;
        byte[] cipherText = null;
        try {
            encryptor.encryptInit(key);
            byte[] encrypted = new byte[encryptor.getOutputBufferSize(plainTextLen)];
            int bytes_written = encryptor.encryptUpdate(plainText, 0, plainTextLen, encrypted, 0);
            encryptor.encryptFinal(encrypted, bytes_written);
            if (encodeData) {
                encrypted = encodeBase64(encrypted, encrypted.length);
            }
            cipherText = encrypted;
        }
        catch (JSAFE_InvalidUseException e) {
            _log.error(e.getMessage());
        }
        catch (JSAFE_InvalidKeyException e) {
            _log.error(e.getMessage());
        }
        catch (JSAFE_IVException e) {
            _log.error(e.getMessage());
        }
        catch (JSAFE_InputException e) {
            _log.error(e.getMessage());
        }
        catch (JSAFE_PaddingException e) {
            _log.error(e.getMessage());
        }
        catch (JSAFE_Exception e) {
            _log.error(e.getMessage());
        }
        finally {
            if (key != null) {
                key.clearSensitiveData();
            }
        }
        return cipherText;
    }

    /**
     * Retrieves the initialization vector from the secret key object.
     *
     * @return byte array containing the initialization vector.
     */
    private byte[] getIV(boolean useSwapOrder) {
        byte[] ivData;
        JSAFE_SecretKey key = generateRC2SecretKey(useSwapOrder);
        byte[] secret = (key == null) ? null : key.getSecretKeyData();
        if (secret == null) {
            _log.error("The secret key is not available for this handler. Encryption failed");
            return null;
        }
        ivData = new byte[IV_SIZE];
        System.arraycopy(secret, 0, ivData, 0, IV_SIZE < secret.length ? IV_SIZE : secret.length);
        key.clearSensitiveData();
        return ivData;
    }

    /**
     * Method to generate a RC2 secret key.
     */
    private JSAFE_SecretKey generateRC2SecretKey(boolean useSwapOrder) {
        JSAFE_SecretKey key = null;
        try {
            /* Generate 12 16-bit numbers making the total length of 24 bytes
             * This length will be used to create the RC2 key
             */
            byte[] serializationKey = new byte[24];
            if (m_key != null) {
                serializationKey = m_key;
            }

            else if (m_defaultKey == null) {
                BigInteger[] staticBytes = new BigInteger[12];
                // each entry holds one 16-bit word of the built-in key
                staticBytes[0] = new BigInteger(Integer.toBinaryString(0x1111), 2);
                staticBytes[1] = new BigInteger(Integer.toBinaryString(0x2222), 2);
                staticBytes[2] = new BigInteger(Integer.toBinaryString(0x3333), 2);
                staticBytes[3] = new BigInteger(Integer.toBinaryString(0x4444), 2);
                staticBytes[4] = new BigInteger(Integer.toBinaryString(0x5555), 2);
                staticBytes[5] = new BigInteger(Integer.toBinaryString(0x6666), 2);
                staticBytes[6] = new BigInteger(Integer.toBinaryString(0x7777), 2);
                staticBytes[7] = new BigInteger(Integer.toBinaryString(0x8888), 2);
                staticBytes[8] = new BigInteger(Integer.toBinaryString(0x9999), 2);
                staticBytes[9] = new BigInteger(Integer.toBinaryString(0xaaaa), 2);
                staticBytes[10] = new BigInteger(Integer.toBinaryString(0xbbbb), 2);
                staticBytes[11] = new BigInteger(Integer.toBinaryString(0xcccc), 2);
                if (useSwapOrder == false) {
                    for (int j = 0; j < 12; j++) {
                        byte[] buf1 = staticBytes[j].toByteArray();
                        System.arraycopy(buf1, (buf1.length - 2), serializationKey, j * 2, 2);
                    }
                }
                else {
                    for (int j = 0; j < 12; j += 2) {
                        byte[] buf1 = staticBytes[j].toByteArray();
                        byte[] buf2 = staticBytes[j + 1].toByteArray();
                        for (int k = 0; k < 4; k++) {
                            int index = (j / 2) * 4 + k;
                            if (k < 2) {
                                // Copy the bytes of the second word, low byte first
                                System.arraycopy(buf2, (1 - k + (buf2.length - 2)),
                                        serializationKey, index, 1);
                            }
                            else {
                                // Copy the bytes of the first word, low byte first
                                System.arraycopy(buf1, (3 - k + (buf1.length - 2)),
                                        serializationKey, index, 1);
                            }
                        }
                    }
                }
            }
            else {
                serializationKey = m_defaultKey;
            }
            // Get an instance of RC2
            key = JSAFE_SecretKey.getInstance(SECRET_KEY_ALG_NAME, "Java");
            key.setSecretKeyData(serializationKey, 0, serializationKey.length);
        }
        catch (Exception e) {
            _log.error(e.getMessage());
        }
        return key;
    }

    /**
     * Retrieves Handler Type
     *
     * @return int
     */

    @Override
    public int getHandlerType() {
        return RC2_128_CBC_PKCS5PADDING;
    }

    /**
     * Retrieves Handler tag
     *
     * @return String
     */

    @Override
    public String getHandlerTag() {
        return RC2_128_CBC_PKCS5PADDING_TAG;
    }

}
