/*
 * Stand-in for RSA Crypto-J's JSAFE_SymmetricCipher, which no registry serves (see README,
 * stubs): "AES/CBC/PKCS5Padding" and "RC2-<effective key bits>/CBC/PKCS5Padding" on the JDK's JCE.
 */
package com.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class JSAFE_SymmetricCipher {
    private static final String MODE_AND_PADDING = "/CBC/PKCS5Padding";

    private final String algorithm;
    /** RC2's effective key bits; 0 for AES. */
    private final int effectiveKeyBits;
    private final Cipher cipher;
    private byte[] iv;

    private JSAFE_SymmetricCipher(String algorithm, int effectiveKeyBits) throws GeneralSecurityException {
        this.algorithm = algorithm;
        this.effectiveKeyBits = effectiveKeyBits;
        this.cipher = Cipher.getInstance(algorithm + MODE_AND_PADDING);
    }

    /**
     * Only "AES/CBC/PKCS5Padding" and "RC2-<bits>/CBC/PKCS5Padding" are served, and the device
     * argument is ignored, unlike Crypto-J, which accepts further algorithms such as DES. For
     * "RC2-40/CBC/PKCS5Padding", for example, the text between "RC2-" and the mode suffix is "40",
     * which becomes the effective key bits. Any other string, or a non-numeric bit count, throws
     * JSAFE_InvalidUseException.
     */
    public static JSAFE_SymmetricCipher getInstance(String transformation, String device) throws JSAFE_Exception {
        try {
            if (("AES" + MODE_AND_PADDING).equals(transformation)) {
                return new JSAFE_SymmetricCipher("AES", 0);
            }
            if (transformation.startsWith("RC2-") && transformation.endsWith(MODE_AND_PADDING)) {
                String bits = transformation.substring(4, transformation.length() - MODE_AND_PADDING.length());
                return new JSAFE_SymmetricCipher("RC2", Integer.parseInt(bits));
            }
        } catch (GeneralSecurityException | NumberFormatException e) {
            throw new JSAFE_InvalidUseException(transformation + ": " + e.getMessage());
        }
        throw new JSAFE_InvalidUseException("Unsupported cipher " + transformation);
    }

    public void setIV(byte[] data, int offset, int length) {
        iv = Arrays.copyOfRange(data, offset, offset + length);
    }

    public byte[] getIV() {
        return (iv == null) ? null : iv.clone();
    }

    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    public JSAFE_SecretKey getBlankKey() {
        return new JSAFE_SecretKey();
    }

    public void encryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_IVException {
        encryptInit(key, null);
    }

    public void encryptInit(JSAFE_SecretKey key, JSAFE_SecureRandom random) throws JSAFE_InvalidKeyException, JSAFE_IVException {
        init(Cipher.ENCRYPT_MODE, key, random);
    }

    public void decryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_IVException {
        init(Cipher.DECRYPT_MODE, key, null);
    }

    /** After an init call: in encryption the exact padded length, in decryption an upper bound. */
    public int getOutputBufferSize(int inputLength) {
        return cipher.getOutputSize(inputLength);
    }

    public int encryptUpdate(byte[] in, int offset, int length, byte[] out, int outOffset) throws JSAFE_InputException {
        return update(in, offset, length, out, outOffset);
    }

    public int decryptUpdate(byte[] in, int offset, int length, byte[] out, int outOffset) throws JSAFE_InputException {
        return update(in, offset, length, out, outOffset);
    }

    public int encryptFinal(byte[] out, int outOffset) throws JSAFE_InputException, JSAFE_PaddingException {
        return doFinal(out, outOffset);
    }

    public int decryptFinal(byte[] out, int outOffset) throws JSAFE_InputException, JSAFE_PaddingException {
        return doFinal(out, outOffset);
    }

    public void clearSensitiveData() {
        if (iv != null) {
            Arrays.fill(iv, (byte) 0);
            iv = null;
        }
    }

    private void init(int mode, JSAFE_SecretKey key, JSAFE_SecureRandom random) throws JSAFE_InvalidKeyException, JSAFE_IVException {
        byte[] keyData = (key == null) ? null : key.getSecretKeyData();
        if (keyData == null) {
            throw new JSAFE_InvalidKeyException("No key data");
        }
        if (iv == null) {
            throw new JSAFE_IVException("No IV set");
        }
        AlgorithmParameterSpec params = (effectiveKeyBits == 0)
            ? new IvParameterSpec(iv) : new RC2ParameterSpec(effectiveKeyBits, iv);
        try {
            if (random == null) {
                cipher.init(mode, new SecretKeySpec(keyData, algorithm), params);
            } else {
                cipher.init(mode, new SecretKeySpec(keyData, algorithm), params, random.getSecureRandom());
            }
        } catch (InvalidKeyException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new JSAFE_IVException(e.getMessage());
        } finally {
            Arrays.fill(keyData, (byte) 0);
        }
    }

    private int update(byte[] in, int offset, int length, byte[] out, int outOffset) throws JSAFE_InputException {
        try {
            return cipher.update(in, offset, length, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InputException(e.getMessage());
        }
    }

    private int doFinal(byte[] out, int outOffset) throws JSAFE_InputException, JSAFE_PaddingException {
        try {
            return cipher.doFinal(out, outOffset);
        } catch (BadPaddingException e) {
            throw new JSAFE_PaddingException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InputException(e.getMessage());
        }
    }
}
