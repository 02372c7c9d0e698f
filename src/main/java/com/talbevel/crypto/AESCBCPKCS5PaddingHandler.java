/*
 * Encrypts and decrypts byte data with AES in CBC mode with PKCS5 padding through the JSAFE
 * library, returning Base64-encoded ciphertext and Base64-decoding its input before decryption.
 * The key comes from an explicit key, else the AEKey property, else a Base64 key file found on the
 * classpath or file system, and the IV is filled from the leading bytes of that same key. A lazily
 * seeded FIPS186Random generator is shared by all instances and feeds encryption. New keys can be
 * generated and written either to a key file or to the key store handler inherited from IAMCrypto.
 */
package com.talbevel.crypto;

import com.rsa.jsafe.CryptoJ;
import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SecureRandom;
import com.rsa.jsafe.JSAFE_SymmetricCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AESCBCPKCS5PaddingHandler extends IAMCrypto {

    /**
     * Key length in bytes; only an AEKeySize of 16 or 24 replaces the 32 default, so AEKeySize=20
     * leaves 32.
     */
    private int     KEY_SIZE        = 32;
    private int     SEED_SIZE       = 20;
    private int     IV_SIZE         = 16;

    private static final Logger _log = LoggerFactory.getLogger(AESCBCPKCS5PaddingHandler.class);
    /**
     * Shared PRNG, created once under the class lock in getRandomGenerator and reused by every
     * encryption.
     */
    private static JSAFE_SecureRandom _random = null;

    private AESCBCPKCS5PaddingHandler(Properties p) {
	super(p);
	loadMyParameters();
    }

    private AESCBCPKCS5PaddingHandler(String envOID) {
	m_envId = envOID;
	loadMyParameters();
    }

    /**
     * A non-null key is used as is and skips loadMyParameters, so the sizes stay at their
     * defaults; a null key falls back to the configured parameters.
     */
    private AESCBCPKCS5PaddingHandler(byte[] key) {
	if (key != null) {
	    m_key = key;
	} else {
	    loadMyParameters();
	}
    }

    @Override
    protected void loadMyParameters() {
	// Each property overrides its field only when present; a non-numeric size value makes parseInt
	// throw NumberFormatException.
	if (parameters.keySet().contains("AEKey")) {
	    m_defaultKey = parameters.getProperty("AEKey").getBytes();
	}
	if (parameters.keySet().contains("AEKeySize")) {
	    int size = Integer.parseInt(parameters.getProperty("AEKeySize"));
	    if (size == 16 || size == 24) {
		KEY_SIZE = size;
	    }
	}
	if (parameters.keySet().contains("AESeedSize")) {
	    SEED_SIZE = Integer.parseInt(parameters.getProperty("AESeedSize"));
	}
	if (parameters.keySet().contains("AEIVSize")) {
	    IV_SIZE = Integer.parseInt(parameters.getProperty("AEIVSize"));
	}
    }

    public static IAMCrypto getInstance(String envOID) {
	return new AESCBCPKCS5PaddingHandler(envOID);
    }

    public static IAMCrypto getInstance(byte[] key) {
	return new AESCBCPKCS5PaddingHandler(key);
    }

    public static IAMCrypto getInstance(Properties p) {
	return new AESCBCPKCS5PaddingHandler(p);
    }

    @Override
    public byte[] getEncryptedData(byte[] plainText) {
	return getEncryptedDataWithKey(plainText);
    }

    @Override
    public byte[] getEncryptedDataWithKey(byte[] plaindata) {
	setCurrentSecretKeyPasswordAndId();
        byte[] secret = m_key;
	// Key precedence: instance key, then the AEKey property bytes, then the key file read by
	// getSecretKey.
	if (secret == null) {
	     secret = ((m_defaultKey == null) ? getSecretKey() : m_defaultKey);
        }
        if (secret == null) {
            _log.error("The secret key is not available for this handler. Encryption failed");
            return null;
        }
	byte[] ivData = new byte[IV_SIZE];
	// The IV takes the first IV_SIZE key bytes: with a 32-byte key and IV_SIZE 16, key bytes 0-15
	// become the IV, while a 10-byte key leaves the last 6 IV bytes zero.
	System.arraycopy(secret, 0, ivData, 0, (IV_SIZE < secret.length) ? IV_SIZE : secret.length);
	JSAFE_SecureRandom random = getRandomGenerator();
	JSAFE_SymmetricCipher encryptor = initCipher(ivData);
	byte[] cipherText = encryptData(encryptor, random, plaindata, secret);
	return cipherText;
    }

    @Override
    public byte[] getDecryptedData(byte[] encrypteddata) {
	if ((encrypteddata == null) || (encrypteddata.length == 0)) {
	    return null;
	}
	return getDecryptedDataWithKey(encrypteddata);
    }

    @Override
    public byte[] getDecryptedData(String encrypteddata) {
	if ((encrypteddata == null) || (encrypteddata.length() == 0)) {
	    return null;
	}
	// The string is turned into bytes with the platform default charset before Base64 decoding.
	return getDecryptedDataWithKey(encrypteddata.getBytes());
    }

    @Override
    public byte[] getDecryptedDataWithKey(byte[] cipherText) {
	JSAFE_SymmetricCipher decryptor = null;
	JSAFE_SecretKey secretKey = null;
	byte[][] keyData = null;
	byte[] recoveredText = null;
	byte[] ivData = new byte[IV_SIZE]; 
	// Same key precedence and IV derivation as encryption, so decryption rebuilds the IV that
	// encryption used.
	byte[] secret = (m_key == null) ? ((m_defaultKey == null) ? getSecretKey() : m_defaultKey) : m_key;
	if (secret == null) {
	    _log.error("The secret key is not available for this handler. Decryption failed");
	    return null;
	}
	System.arraycopy(secret, 0, ivData, 0, (IV_SIZE < secret.length) ? IV_SIZE : secret.length);
 	decryptor = initCipher(ivData);
	try {
	    secretKey = decryptor.getBlankKey();
	    keyData = new byte[1][];
	    keyData[0] = secret;
	    // Key setup errors are only logged; the method still continues into decryption.
	    secretKey.setKeyData("Clear", keyData);
	} catch (Exception anyException) {
	    _log.error("Exception caught while generating secret key.");
	    _log.error("; " + anyException.toString());
	}

	try {
	    decryptor.decryptInit(secretKey);
	    cipherText = decodeBase64(cipherText);
	    // The buffer is sized to the decoded ciphertext, which is at least as long as the unpadded
	    // plaintext; the result is then trimmed to the bytes written by update plus final.
	    int outputSize = cipherText.length;
	    byte[] recoveredText_temp = new byte[outputSize];
	    int partOut = decryptor.decryptUpdate(cipherText, 0, cipherText.length, recoveredText_temp, 0);
	    int bytes_written = decryptor.decryptFinal(recoveredText_temp, partOut);
	    decryptor.clearSensitiveData();
	    recoveredText = new byte[partOut + bytes_written];
            System.arraycopy(recoveredText_temp, 0, recoveredText, 0, recoveredText.length);
	} catch (Exception anyException) {
	    _log.error("Exception caught while encrypting.");
	    _log.error("; " + anyException.toString());
	}
	// Null when any decryption step threw, since recoveredText is assigned only at the end of the
	// try.
	return recoveredText;
    }

    @Override
    public boolean generateAndStoreSecretKey(String keyLoc, boolean add) {
	boolean status = false;
	byte[] secretKey = null;
	try {
	    // A fresh generator per key, seeded with SEED_SIZE bytes from SecureRandom.getSeed,
	    // produces KEY_SIZE raw key bytes.
	    JSAFE_SecureRandom random = (JSAFE_SecureRandom) JSAFE_SecureRandom.getInstance("FIPS186Random", "Java");
	    CryptoJ.getSeeder();
            byte[] seed = SecureRandom.getSeed(SEED_SIZE);
	    random.setSeed(seed);
	    secretKey = random.generateRandomBytes(KEY_SIZE);
	    // With add set, the key goes to the key store under m_envId and keyLoc is ignored; status
	    // stays false if no key store handler is set.
	    if (add) {
		if (keyStoreHandler != null) {
		    status = keyStoreHandler.addFIPSKey(secretKey, m_envId);
		}
	    } else {
		status = storeKey(secretKey, keyLoc);
	    }
	} catch (NoSuchAlgorithmException nse) {
            _log.error(nse.getMessage());
	}
	return status;
    }

    private JSAFE_SecureRandom getRandomGenerator() {
	synchronized (AESCBCPKCS5PaddingHandler.class) {
	    // Created lazily once; if getInstance throws, _random stays null and the next call
	    // retries.
	    if (_random == null) {
		try {
		    _random = (JSAFE_SecureRandom) JSAFE_SecureRandom.getInstance("FIPS186Random", "Java");
		    CryptoJ.getSeeder();
		    byte[] seed = SecureRandom.getSeed(SEED_SIZE);
		    _random.setSeed(seed);
		} catch (Exception anyException) {
		    _log.error("Exception caught while initializing PRNG.");
		    _log.error(anyException.toString());
		}
	    }
	    return _random;
	}
    }

    private JSAFE_SymmetricCipher initCipher(byte[] iv) {
	JSAFE_SymmetricCipher cipher = null;
	try {
	    // A new cipher per call; on failure null is returned, and the caller's later use of it
	    // throws and is caught there.
	    cipher = JSAFE_SymmetricCipher.getInstance("AES/CBC/PKCS5Padding", "Java");
	    cipher.setIV(iv, 0, iv.length);
	} catch (Exception anyException) {
	    _log.error("Exception caught while creating cipher object.");
	    _log.error(anyException.toString());
	}
	return cipher;
    }

    private byte[] encryptData(JSAFE_SymmetricCipher encryptor, JSAFE_SecureRandom random, byte[] plainText, byte[] key) {
	byte[] cipherText = null;
	try {
	    encryptor.getIV();
	    encryptor.getBlockSize();
	    JSAFE_SecretKey secretKey = encryptor.getBlankKey();
	    secretKey.setSecretKeyData(key, 0, key.length);
	    encryptor.encryptInit(secretKey, random);
	    // The output buffer is sized by the cipher for the padded length, and the whole buffer is
	    // Base64 encoded.
	    int outputSize = encryptor.getOutputBufferSize(plainText.length);
	    byte[] encrypted = new byte[outputSize];
	    int partOut = encryptor.encryptUpdate(plainText, 0, plainText.length, encrypted, 0);
	    encryptor.encryptFinal(encrypted, partOut);
	    encryptor.clearSensitiveData();
	    cipherText = encodeBase64(encrypted, encrypted.length);
        } catch (Exception anyException) {
	    System.out.println("[Encrypt]  Exception caught while encrypting.");
	    anyException.printStackTrace();
	}
	return cipherText;
    }

    public static byte[] getSecretKey() {
	byte[] secretKey = null;
	InputStream stream = null;
	String path = getKeyLoc();
	_log.debug("************The key path =" + path);
	// Classpath resource first, then the same path as a plain file; a missing file returns null.
	stream = AESCBCPKCS5PaddingHandler.class.getResourceAsStream(path);
	if (stream == null) {
	    try {
		stream = new FileInputStream(path);
            } catch (IOException e) {
		_log.error("Keyfile '" + path + "' not found. Unable to get secret key: " + e.getMessage());
		return null;
	    }
	}

	try {
	    // available() is taken as the whole length; an empty file leaves the key null, otherwise
	    // the read bytes are Base64 decoded.
	    int len = stream.available();
	    if (len > 0) {
		secretKey = new byte[len];
		stream.read(secretKey);
		secretKey = decodeBase64(secretKey);
            }
        } catch (FileNotFoundException fe) {
	    _log.error("The key file is not found." + fe.getMessage());
        } catch (IOException ioe) {
	    _log.error("Cannot read key file data." + ioe.getMessage());
        } catch (JSAFE_Exception e) {
	    _log.error("An exception occured while retrieving secret key." + e.getMessage());
	} finally {
	    try {
		if (stream != null) {
		    stream.close();
		}
	    } catch (IOException ioexception) {
		_log.error(ioexception.getMessage());
	    }
	}
        return secretKey;
    }

    private boolean storeKey(byte[] key, String keyLoc) {
	boolean status = false;
	FileOutputStream stream = null;
	if (key == null) {
	    return status;
	}
	// A null keyLoc uses the default key location; a path that resolves as a classpath resource is
	// rewritten to that resource's file path, so a bundled key file is overwritten in place.
	String path = (keyLoc == null) ? getKeyLoc() : keyLoc;
	URL url = AESCBCPKCS5PaddingHandler.class.getResource(path);
	if (url != null) {
	  path = url.getPath();
	}
	File keyfile = new File(path);
	try {
	    stream = new FileOutputStream(keyfile);
	} catch (FileNotFoundException fnfe) {
	    _log.info("Cannot find the key file.  Create one" + fnfe);
	    try {
		String tempPath = keyfile.getAbsolutePath();
		File tmpkeyfile = new File(tempPath);
		// Missing parent directories are created before the second open attempt.
		File dir = tmpkeyfile.getParentFile();
		if (!dir.exists()) {
		    dir.mkdirs();
		}
		stream = new FileOutputStream(tmpkeyfile);
	    } catch (IOException e) {
		_log.error("Cannot create key file.  Exiting..." + e);
		return status;
	    }
	}
	try {
	    // Stored Base64 encoded, matching the decoding in getSecretKey.
	    key = encodeBase64(key, key.length);
	    stream.write(key);
	    stream.flush();
	    stream.close();
	    status = true;
        } catch (IOException e) {
	    _log.error("Cannot write the key into the key file." + e);
        } catch (NullPointerException e) {
            _log.error(e.getMessage());
        } catch (JSAFE_Exception e) {
            _log.error("An exception occured while storing the secret key." + e.getMessage());
        }
	return status;
    }

    @Override
    public int getHandlerType() {
	return AES_CBC_PKCS5PADDING;
    }

    @Override
    public String getHandlerTag() {
        return AES_CBC_PKCS5PADDING_TAG;
    }
    
    @Override
    protected byte[] getHandlerSecretKey() {
        // Returns only the instance key, not the AEKey property or key file fallback.
        return m_key;
    }
}
