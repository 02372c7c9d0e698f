package com.talbevel.crypto;

import com.rsa.jsafe.CryptoJ;
import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_Recode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all IAMCrypto implementations.
 */
public class IAMCrypto {
  /** The name of the file that holds the FIPS Key.*/
  public static final String KEY_FILE_NAME = "FIPSkey.dat";
  
  /** The location of the FIPS key file. */
  protected final static String KEY_FILE_LOC = "/com/talbevel/config/keys/" + KEY_FILE_NAME;
  
  private static final String BASE64_TYPE = "Base64-0";
  private static final String TAG_DELIMIT = ":";

  enum PARAM_TYPE {NONE, NORMAL, CUSTOM}
  
  protected final static Logger logger = LoggerFactory.getLogger("ims.idmutils.crypto");  
  
  /** The location of the crypto parameters file. */
  protected final static String PARAM_FILE_LOC = "/com/talbevel/config/keys/keyParams.properties";

  private static boolean m_bStandAlone = false;
  private static String m_StandAloneKeyLoc = null;
  private String m_SecretKeyId = "";  
  
  protected byte[] m_key = null;
  protected byte[] m_defaultKey = null;
 
  protected static Properties parameters = new Properties();
  
  protected static PARAM_TYPE paramType = PARAM_TYPE.NONE;
  protected String m_envId = null;
  
  private static final int NON_FIPS_MODE = 1;
  
  static {
	  // Switch CryptoJ to non-FIPS mode unless the FIPS key is present
	  if (!isFIPSMode() && CryptoJ.getMode() != NON_FIPS_MODE) {
		  try {
			  CryptoJ.setMode(NON_FIPS_MODE);
		  } catch(JSAFE_InvalidUseException e) {
			  logger.error("Unable to set CryptoJ mode to NON-FIPS", e);
		  }
	  }
  }
  
  /**
   * Protected constructor; prevents instantiation by client. Loads stored
   * parameters.
   */
  protected IAMCrypto() {
    loadParameters();
  }
  
  /**
   * Protected constructor; prevents instantiation by client. Uses custom
   * parameters.
   */
  protected IAMCrypto( Properties p ) {
    parameters = p;
    paramType = PARAM_TYPE.CUSTOM;
  }
  
  /**
   * Provides access to the parameters that the IAMCrypto instance uses to
   * initialize itself.
   */
  public static Properties getParameters() {
    return( parameters );
  }  
  
  /** 
   * Static method to handle loading the IAMCrypto parameters.
   */
  public static void loadParameters () {
    if (paramType == PARAM_TYPE.NORMAL) return;

    parameters = new Properties();
    URL res = IAMCrypto.class.getResource(IAMCrypto.PARAM_FILE_LOC);
    if (res != null) {
      try (InputStream in = res.openStream()) {
        parameters.load(in);
      } catch (IOException ioe) {
        logger.warn("Could not open " + IAMCrypto.PARAM_FILE_LOC + ". " + ioe.getLocalizedMessage());
      }
    }
    paramType = PARAM_TYPE.NORMAL;
  }
  
  /**
   * Static KeyStoreHandler used for storing and retrieving passwords.
   */
  protected static KeyStoreHandler keyStoreHandler = null;

  /**
   * Static method to set the KeyStoreHandler. The KeyStoreHandler is used for
   * storing and retrieving passwords. Each developer can implement their own
   * password storage scheme and use this method to set it in the IAMCrypto APIs
   * for later password storage and retrieval.
   *
   * @param keyStoreHandler The keyStoreHandler used for managing passwords.
   */
  public static void setKeyStoreHandler(KeyStoreHandler keyStoreHandler) {
    IAMCrypto.keyStoreHandler = keyStoreHandler;
  }

  /**
   * Returns the handler type of the class (defaulted to 0 for the base class).
   */
  public int getHandlerType() {
    return (SOMETHING_TERRIBLY_WRONG);
  }  
  
  /**
   * Returns the handler tag of the class (defaulted to BASE_CLASS_TAG for the
   * base class).
   */
  public String getHandlerTag() {
    return (this.BASE_CLASS_TAG);
  }

  public final static int SOMETHING_TERRIBLY_WRONG = 0;
  public final static int AES_CBC_PKCS5PADDING = 1;
  public final static int PBE_MD5_RC2_CBC_PKCS5PBE_1000_64 = 2;
  public final static int PBE_SHA1_RC2_CBC_PKCS12PBE_5_128 = 3;
  public final static int RC2_128_CBC_PKCS5PADDING = 4;
  public final static int SHA_MESSAGE_DIGEST = 5;

  // handler tag strings
  public static final String BASE_CLASS_TAG = "{CLASS DOES NOT OVERRIDE GETHANDLERTAG}";
  public static final String AES_CBC_PKCS5PADDING_TAG = "{AES}";
  public static final String PBE_MD5_RC2_CBC_PKCS5PBE_1000_64_TAG = "{PBEM}";
  public static final String PBE_SHA1_RC2_CBC_PKCS12PBE_5_128_TAG = "{PBES}";
  public static final String RC2_128_CBC_PKCS5PADDING_TAG = "{RC2}";

  /**
   * Creator which creates a new IAMCrypto object based on the class type which
   * implements this method.
   *
   * @param envOID The encryption context for a particular tenant.
   * @param handlerType The cipher type of the instance that will be created.
   * @return The newly instantiated IAMCrypto instance.
   * @throws UnsupportedOperationException If an invalid cipher handler type is
   * passed.
   */
  public final static IAMCrypto getInstance(String envOID, int handlerType) throws UnsupportedOperationException {
    return getInstance(envOID, handlerType, false);
  }

  /**
   * Creator which creates a new IAMCrypto object based on the class type which
   * implements this method.
   *
   * @param handlerType The cipher type of the instance that will be created.
   * @param bforceNonFIPSHandler Forces the requested handler even in FIPS mode.
   * @return The newly instantiated IAMCrypto instance.
   * @throws UnsupportedOperationException If an invalid cipher handler type is
   * passed.
   */
  public final static IAMCrypto getInstance(int handlerType,
                                            boolean bforceNonFIPSHandler) throws
      UnsupportedOperationException {
	  return getInstance(null, handlerType, bforceNonFIPSHandler);
  }

  /**
   * Creator which creates a new IAMCrypto object based on the class type which
   * implements this method.
   *
   * @param envOID The encryption context for this tenant
   * @param type The cipher type of the instance that will be created.
   * @param bforceNonFIPSHandler Forces the instantiation of the requested handler
   * even if FIPS is enabled. AESCBCPKCS5PaddingHandler will be instantiated in
   * FIPS mode if this is false.
   * @return The newly instantiated IAMCrypto instance.
   * @throws UnsupportedOperationException If an invalid cipher handler type is
   * passed.
   */
  public final static IAMCrypto getInstance(String envOID, int type,
                                            boolean bforceNonFIPSHandler) throws
      UnsupportedOperationException {
    IAMCrypto cryptoInstance = null;

    if (isFIPSMode() & ! bforceNonFIPSHandler) {
      return (AESCBCPKCS5PaddingHandler.getInstance(envOID));
    }
    else {
      switch (type) {
        case AES_CBC_PKCS5PADDING: {
          cryptoInstance = AESCBCPKCS5PaddingHandler.getInstance(envOID);
          break;
        }
        case PBE_MD5_RC2_CBC_PKCS5PBE_1000_64: {
          cryptoInstance = PBEMD5RC2CBCPKCS5PBE100064Handler.getInstance(envOID);
          break;
        }
        case PBE_SHA1_RC2_CBC_PKCS12PBE_5_128: {
          cryptoInstance = PBESHA1RC2CBCPKCS12PBE5128Handler.getInstance(envOID);
          break;
        }
        case RC2_128_CBC_PKCS5PADDING: {
          cryptoInstance = RC2128CBCPKCS5PaddingHandler.getInstance(envOID);
          break;
        }
        case SHA_MESSAGE_DIGEST: {
          cryptoInstance = SHAMessageDigestHandler.getInstance();
          break;
        }
        default:
          throw new UnsupportedOperationException(
              "Invalid cipher handler.");
      }
    }

    return (cryptoInstance);
  }

  /**
   * Returns the instance of the IAMCrypto encrypter/decrypter for the given
   * handler type.
   *
   * @param type Encryption algorithm type.
   * @return The IAMCrypto instance.
   */
  public final static IAMCrypto getInstance(int type) throws UnsupportedOperationException {
	  return getInstance(null, type);
  }

  /** Decrypts the data based on the tag given.
   *
   * @param strToDecrypt  The string to decrypt with encryption type tag
   * @return  The decrypted data.
   */
  public static String decryptData(String strToDecrypt) {
    String decrypted = strToDecrypt;
    IAMCrypto crypto = null;

    String tag = getTagFromEncryptedString(strToDecrypt);
    if (tag != null) {
      int type = getHandlerTypeFromTag(tag);
      if (type != SOMETHING_TERRIBLY_WRONG) {
        crypto = IAMCrypto.getInstance(type);
        decrypted = crypto.decryptTaggedData(strToDecrypt);
      }
    }

    return decrypted;
  }

  /**
   * Creator which creates a new IAMCrypto object based on the handler type
   * specified. This method uses the key provided rather than the default
   * key.
   *
   * @param type Encryption algorithm type for use.
   * @param key Encryption key for use.
   * @return The newly instantiated IAMCrypto instance.
   * @throws UnsupportedOperationException if an invalid cipher handler type is passed.
   */
  public final static IAMCrypto getInstance(int type, byte[] key) throws UnsupportedOperationException {
	  return getInstance(null, type, key);
  }
  public final static IAMCrypto getInstance(String envOID, int type, byte[] key) throws UnsupportedOperationException {
    IAMCrypto cryptoInstance = null;

    if (isFIPSMode() && type != AES_CBC_PKCS5PADDING) {
      return (AESCBCPKCS5PaddingHandler.getInstance(envOID));
    }
    else {
      switch (type) {
        case AES_CBC_PKCS5PADDING: {
          cryptoInstance = AESCBCPKCS5PaddingHandler.getInstance(key);
          break;
        }
        case PBE_MD5_RC2_CBC_PKCS5PBE_1000_64: {
          cryptoInstance = PBEMD5RC2CBCPKCS5PBE100064Handler.getInstance(envOID, key);
          break;
        }
        case PBE_SHA1_RC2_CBC_PKCS12PBE_5_128: {
          cryptoInstance = PBESHA1RC2CBCPKCS12PBE5128Handler.getInstance(envOID, key);
          break;
        }
        case RC2_128_CBC_PKCS5PADDING: {
          cryptoInstance = RC2128CBCPKCS5PaddingHandler.getInstance(envOID, key);
          break;
        }
        default:
          throw new UnsupportedOperationException("Invalid cipher handler.");
      }
    }

    return (cryptoInstance);
  }

  /**
   * Creator which creates a new IAMCrypto object based on the handler type
   * specified. This method uses the key provided rather than the default
   * key.
   *
   * @param type Encryption algorithm type for use.
   * @param key Encryption key for use.
   * @param bforceNonFIPSHandler Forces the requested handler even in FIPS mode.
   * @return The newly instantiated IAMCrypto instance.
   * @throws UnsupportedOperationException if an invalid cipher handler type is passed.
   */
  public final static IAMCrypto getInstance(int type, byte[] key,
                                            boolean bforceNonFIPSHandler) throws UnsupportedOperationException {
	  return getInstance(null, type, key, bforceNonFIPSHandler);
  }
  
  public final static IAMCrypto getInstance(String envOID, int type, byte[] key,
          boolean bforceNonFIPSHandler) throws UnsupportedOperationException {
    IAMCrypto cryptoInstance = null;

    if (isFIPSMode() & ! bforceNonFIPSHandler && type != AES_CBC_PKCS5PADDING) {
      return (AESCBCPKCS5PaddingHandler.getInstance(envOID));
    }
    else {
      switch (type) {
        case AES_CBC_PKCS5PADDING: {
          cryptoInstance = AESCBCPKCS5PaddingHandler.getInstance(key);
          break;
        }
        case PBE_MD5_RC2_CBC_PKCS5PBE_1000_64: {
          cryptoInstance = PBEMD5RC2CBCPKCS5PBE100064Handler.getInstance(envOID, key);
          break;
        }
        case PBE_SHA1_RC2_CBC_PKCS12PBE_5_128: {
          cryptoInstance = PBESHA1RC2CBCPKCS12PBE5128Handler.getInstance(envOID, key);
          break;
        }
        case RC2_128_CBC_PKCS5PADDING: {
          cryptoInstance = RC2128CBCPKCS5PaddingHandler.getInstance(envOID, key);
          break;
        }
        default:
          throw new UnsupportedOperationException(
              "Invalid cipher handler.");
      }
    }

    return (cryptoInstance);
  }

  /**
   * Creator which creates a new IAMCrypto object based on the handler type
   * specified. This method uses the parameters provided rather than the stored
   * parameters.
   *
   * @param type Encryption algorithm type for use.
   * @param parameters Parameters for the handler.
   * @param bforceNonFIPSHandler Forces the requested handler even in FIPS mode.
   * @return The newly instantiated IAMCrypto instance.
   * @throws UnsupportedOperationException if an invalid cipher handler type is passed.
   */
  public final static IAMCrypto getInstance(int type, Properties parameters ,
                                            boolean bforceNonFIPSHandler) throws UnsupportedOperationException {
    IAMCrypto cryptoInstance = null;

    if (isFIPSMode() & ! bforceNonFIPSHandler) {
      return (AESCBCPKCS5PaddingHandler.getInstance(parameters));
    }
    else {
      switch (type) {
        case AES_CBC_PKCS5PADDING: {
          cryptoInstance = AESCBCPKCS5PaddingHandler.getInstance(parameters);
          break;
        }
        case PBE_MD5_RC2_CBC_PKCS5PBE_1000_64: {
          cryptoInstance = PBEMD5RC2CBCPKCS5PBE100064Handler.getInstance(parameters);
          break;
        }
        case PBE_SHA1_RC2_CBC_PKCS12PBE_5_128: {
          cryptoInstance = PBESHA1RC2CBCPKCS12PBE5128Handler.getInstance(parameters);
          break;
        }
        case RC2_128_CBC_PKCS5PADDING: {
          cryptoInstance = RC2128CBCPKCS5PaddingHandler.getInstance(parameters);
          break;
        }
        case SHA_MESSAGE_DIGEST: {
          cryptoInstance = SHAMessageDigestHandler.getInstance();
          break;
        }
        default:
          throw new UnsupportedOperationException(
              "Invalid cipher handler.");
      }
    }

    return (cryptoInstance);
  }

  /**
   * Encrypts the data. Overridden by the handlers; returns null in the base
   * class.
   */
  public byte[] getEncryptedData(byte[] plaindata) {
    return (null);
  }

  /**
   * Encrypts the string with the handler's key.
   */
  public String getEncryptedDataWithKey(String plaindata) {
    return (new String(getEncryptedDataWithKey(plaindata.getBytes())));
  }

  /**
   * Encrypts the data with the handler's key. Overridden by the handlers;
   * returns null in the base class.
   */
  public byte[] getEncryptedDataWithKey(byte[] plaindata) {
    return (null);
  }

  /**
   * Decrypts the data. Overridden by the handlers; returns null in the base
   * class.
   *
   * @see com.talbevel.crypto.AESCBCPKCS5PaddingHandler
   * @see com.talbevel.crypto.PBEMD5RC2CBCPKCS5PBE100064Handler
   * @see com.talbevel.crypto.PBESHA1RC2CBCPKCS12PBE5128Handler
   * @see com.talbevel.crypto.RC2128CBCPKCS5PaddingHandler
   */
  public byte[] getDecryptedData(byte[] encrypteddata) {
    return (null);
  }

  /**
   * Decrypts the data. Overridden by the handlers; returns null in the base
   * class.
   *
   * @see com.talbevel.crypto.AESCBCPKCS5PaddingHandler
   * @see com.talbevel.crypto.PBEMD5RC2CBCPKCS5PBE100064Handler
   * @see com.talbevel.crypto.PBESHA1RC2CBCPKCS12PBE5128Handler
   * @see com.talbevel.crypto.RC2128CBCPKCS5PaddingHandler
   */
  public byte[] getDecryptedData(String encrypteddata) {
    return (null);
  }

  /**
   * Decrypts the data with the handler's key. Overridden by the handlers;
   * returns null in the base class.
   */
  public byte[] getDecryptedDataWithKey(byte[] encrypteddata) {
    return (null);
  }

  /**
   * Decrypts the data; the base class ignores decodeData.
   *
   * @see com.talbevel.crypto.AESCBCPKCS5PaddingHandler
   * @see com.talbevel.crypto.PBEMD5RC2CBCPKCS5PBE100064Handler
   * @see com.talbevel.crypto.PBESHA1RC2CBCPKCS12PBE5128Handler
   * @see com.talbevel.crypto.RC2128CBCPKCS5PaddingHandler
   */
  public byte[] getDecryptedData(byte[] encrypteddata, boolean decodeData) {
    return (getDecryptedData(encrypteddata));
  }

  /**
   * Encrypts the data; the base class ignores encodeData.
   */
  public byte[] getEncryptedData(byte[] plaindata, boolean encodeData) {
    return (getEncryptedData(plaindata));
  }

  public boolean generateAndStoreSecretKey(String envId) {
    return (generateAndStoreSecretKey(envId, false));
  }

  public boolean generateAndStoreSecretKey(String envId, boolean bFIPSViolation) {
    return (true);
  }

  public void setStandAloneApp(boolean bStandAloneApp) {
    m_bStandAlone = bStandAloneApp;
  }

  public static boolean isStandAloneApp() {
    return (m_bStandAlone);
  }

  public void setStandAloneKeyLoc(String StandAloneKeyLoc) {
    m_StandAloneKeyLoc = StandAloneKeyLoc;
  }

  public static String getStandAloneKeyLoc() {
    return (m_StandAloneKeyLoc);
  }

  public static boolean isFIPSMode() {
    boolean isFIPSMode = true;

    URL res = null;

    // Look up the FIPS key file on the classpath.
    if (!isStandAloneApp()) {
      res = IAMCrypto.class.getResource(KEY_FILE_LOC);
    } else {
      res = IAMCrypto.class.getResource(getStandAloneKeyLoc());
    }

    if (res != null) {
      isFIPSMode = true;
    } else {
      isFIPSMode = false;
    }

    return (isFIPSMode);
  }

  protected static String getKeyLoc() {
    String keyLoc = null;
    if (!isStandAloneApp()) {
      keyLoc = KEY_FILE_LOC;
    } else {
      keyLoc = getStandAloneKeyLoc();
    }

    return (keyLoc);
  }

  public void setSecretKeyId(String secretKeyId) {
    m_SecretKeyId = secretKeyId;
  }

  /**
   * Encodes the bytes to Base64 text.
   *
   * @param bytes Bytes to encode
   * @param inLength Length of bytes to encode
   * @return Base64 text
   * @throws JSAFE_Exception When JSafe encounters an error
   */
  protected byte[] encodeBase64(byte[] bytes, int inLength) throws
      JSAFE_Exception {
    JSAFE_Recode encoder = JSAFE_Recode.getInstance(BASE64_TYPE, "Java");
    encoder.encodeInit();

    byte[] temp = new byte[encoder.getOutputBufferSize(inLength)];
    int temp1 = encoder.encodeUpdate(bytes, 0, inLength, temp, 0);
    int temp2 = encoder.encodeFinal(temp, temp1);
    int outputLength = temp1 + temp2;
    encoder.clearSensitiveData();
    return (shrinkByteArray(temp, outputLength));
  }

  /**
   * Decodes the bytes from Base64 text to byte.
   *
   * @param bytes Bytes to decode
   * @return bytes
   * @throws JSAFE_Exception When JSafe encounters an error
   */
  protected static byte[] decodeBase64(byte[] bytes) throws JSAFE_Exception {
    JSAFE_Recode decoder = JSAFE_Recode.getInstance(BASE64_TYPE, "Java");
    decoder.decodeInit();

    byte[] temp = new byte[decoder.getOutputBufferSize(bytes.length)];
    int temp1 = decoder.decodeUpdate(bytes, 0, bytes.length, temp, 0);
    int temp2 = decoder.decodeFinal(temp, temp1);
    decoder.clearSensitiveData();
    return (shrinkByteArray(temp, temp1 + temp2));
  }

  /**
   * Shrinks the byte array to the new size
   * @param temp The byte array to shrink
   * @param newSize The new size of the byte array.
   * @return The shrunk byte array
   */
  private static byte[] shrinkByteArray(byte[] temp, int newSize) {
    byte[] output;
    if (temp.length == newSize) output = temp;
    else {
      output = new byte[newSize];
      System.arraycopy(temp, 0, output, 0, newSize);
    }
    return (output);
  }

  protected byte[] encryptDataWithTagInternal(byte[] plainText) {
    byte[] encData = getEncryptedDataWithKey(plainText);

    byte[] tagAndId = new String(getHandlerTag() + m_SecretKeyId + this.TAG_DELIMIT).
        getBytes();
    byte[] taggedData = new byte[encData.length + tagAndId.length];

    System.arraycopy(tagAndId, 0, taggedData, 0, tagAndId.length);
    System.arraycopy(encData, 0, taggedData, tagAndId.length, encData.length);

    return (taggedData);
  }

  protected void setCurrentSecretKeyPasswordAndId() {

    if (m_key == null && keyStoreHandler != null) {
      String[] currentSecretKeyAndId = keyStoreHandler.
          getCurrentSecretKeyPasswordAndId(m_envId, getHandlerTag().charAt(1));

      if (currentSecretKeyAndId != null) {
        m_key = currentSecretKeyAndId[1].getBytes();
        setSecretKeyId(currentSecretKeyAndId[0]);
      }
    }
    if (m_key == null) {
      m_key = m_defaultKey;
    }

  }
  
  protected void loadMyParameters() {};

/**
 * Encrypt the data stored in plain text and prefix it with the handler tag
 * and key id.
 *
 * @param plainText bytes to encrypted
 * @return String Tagged encrypted data
 */
 public String encryptDataWithTag(byte[] plainText) {
    byte[] encData = getEncryptedDataWithKey(plainText);
    String tag = getHandlerTag() + m_SecretKeyId + this.TAG_DELIMIT;
    String encStr = null;

    try {
      encStr = tag + new String(encData, "UTF-8");
    }
    catch (UnsupportedEncodingException uee) {
      logger.error(
          "Error encrypting with tag", uee);
    }

    return (encStr);
  }

  /**
   * This method returns the handler type by extracting
   * the type of encryption from the tag prefix of the encrypted data.
   *
   * @param tag The tag from which the handler type is derived.
   * @return int The handler type of the IAMCrypto implementation associated
   *             with the tag. 0 is returned if the tag is not recognized.
   */
  public static int getHandlerTypeFromTag(String tag) {
    int encryptType = SOMETHING_TERRIBLY_WRONG;
    if (tag.startsWith(IAMCrypto.RC2_128_CBC_PKCS5PADDING_TAG)) {
      encryptType = IAMCrypto.RC2_128_CBC_PKCS5PADDING;
    }
    else if (tag.startsWith(IAMCrypto.AES_CBC_PKCS5PADDING_TAG)) {
      encryptType = IAMCrypto.AES_CBC_PKCS5PADDING;
    }
    else if (tag.startsWith(IAMCrypto.PBE_MD5_RC2_CBC_PKCS5PBE_1000_64_TAG)) {
      encryptType = IAMCrypto.PBE_MD5_RC2_CBC_PKCS5PBE_1000_64;
    }
    else if (tag.startsWith(IAMCrypto.PBE_SHA1_RC2_CBC_PKCS12PBE_5_128_TAG)) {
      encryptType = IAMCrypto.PBE_SHA1_RC2_CBC_PKCS12PBE_5_128;
    }
    else {
      logger.error(
          "The system has been asked to get handler with an unrecognized encryption type tag of " +
          tag +
          ".");
    }
    return (encryptType);
  }

  public static String getKeyIdFromTag(String tag) {
    int tagLength = tag.length();
    if (tag.startsWith(IAMCrypto.RC2_128_CBC_PKCS5PADDING_TAG)) {
      tagLength = IAMCrypto.RC2_128_CBC_PKCS5PADDING_TAG.length();
    }
    else if (tag.startsWith(IAMCrypto.AES_CBC_PKCS5PADDING_TAG)) {
      tagLength = IAMCrypto.AES_CBC_PKCS5PADDING_TAG.length();
    }
    else if (tag.startsWith(IAMCrypto.PBE_MD5_RC2_CBC_PKCS5PBE_1000_64_TAG)) {
      tagLength = IAMCrypto.PBE_MD5_RC2_CBC_PKCS5PBE_1000_64_TAG.length();
    }
    else if (tag.startsWith(IAMCrypto.PBE_SHA1_RC2_CBC_PKCS12PBE_5_128_TAG)) {
      tagLength = IAMCrypto.PBE_SHA1_RC2_CBC_PKCS12PBE_5_128_TAG.length();
    }

    String keyId = tag.substring(tagLength);

    return (keyId);
  }

  public static String getTagFromEncryptedString(String encData) {
    // the string should be seperated into two pieces tag and string
    String[] tokens = encData.split(TAG_DELIMIT, 2);

    if (tokens.length == 2 && tokens[0].startsWith("{")) {
      return( tokens[0] );
    }
    else {
      logger.warn(
          "The system has been asked to decrypt data that has no encryption type tag. Returning unencrypted string.");
      return(null);
    }
  }

  protected byte[] getHandlerSecretKey() {
    return (null);
  }

  protected byte[] decryptTaggedDataInternal(String encData) {
    byte[] secretKey = null;
    IAMCrypto crypto = null;
    byte[] decodedBuffer = null;
    boolean currentHandler = true;  
        
    // the string should be seperated into two pieces tag and string
    String[] tokens = encData.split(TAG_DELIMIT, 2);
    
    if (tokens.length == 2 && tokens[0].startsWith("{")) {      
      // get the string and decode it
      int encryptType = IAMCrypto.getHandlerTypeFromTag(tokens[0]);
      if (encryptType == SOMETHING_TERRIBLY_WRONG) return (null);
      
      // check if the key id is the same the key id from tag
      currentHandler = (encryptType == this.getHandlerType());
      
      if (currentHandler) {
        // when  AES, PBES, RC2, and PBEM must check if the IDs match
        if (encryptType == this.PBE_SHA1_RC2_CBC_PKCS12PBE_5_128 || 
            encryptType == this.AES_CBC_PKCS5PADDING ||
            encryptType == this.RC2_128_CBC_PKCS5PADDING || 
            encryptType == this.PBE_MD5_RC2_CBC_PKCS5PBE_1000_64) {
          String keyId = getKeyIdFromTag(tokens[0]);
          if (keyId.length() > 0 && keyStoreHandler != null) {
            secretKey = keyStoreHandler.getSecretKeyPasswordById(m_envId, this.
                getHandlerTag().charAt(1), keyId);
            
            currentHandler = (secretKey == m_key) ||  
            		         ((secretKey != null && m_key != null) && 
            		           secretKey.length == m_key.length);
            if (secretKey != null) {
              for (int i = 0;  currentHandler && i < secretKey.length; i++) {
                if (secretKey[i] != m_key[i]) {
                  currentHandler = false;
                }
              }
            }
          }
        }
      }
      
      if (currentHandler) {
        crypto = this;
      } else {
        crypto = IAMCrypto.getInstance(this.m_envId, encryptType,secretKey, true);
      }

      // get token at index 1 to decode
      decodedBuffer = tokens[1].getBytes();

      return (crypto.getDecryptedDataWithKey(decodedBuffer));
    }
    else {
      logger.debug(
          "The system has been asked to decrypt data that has no encryption type tag or key id.");
      return (null);
    }
  }

  public String decryptTaggedData(String data) {
    String decDataStr = null;
    byte[] decData = null;
	// check for null
	if (data == null) return null;

	// check for an empty string
    if (data.length() == 0) return data;

    decData = decryptTaggedDataInternal(data);
    if (decData == null) return data; 

    try {
      decDataStr = new String(decData, "UTF-8");
    }
    catch (UnsupportedEncodingException uee) {
      logger.error(
          "Error decrypting with tag", uee);
    }

    return (decDataStr);
  }
  
  /**
   * Encrypt the data stored in plain text with no tags
   *
   * @param plainText bytes to encrypted
   * @return String Encrypted data
   */
   public String encryptDataWithNoTag(byte[] plainText) {
      byte[] encData = getEncryptedData(plainText);
      String encStr = null;
  
      try {
        encStr = new String(encData, "UTF-8");
      }
      catch (UnsupportedEncodingException uee) {
        logger.error(
            "Error encrypting with tag", uee);
      }
  
      return (encStr);
    }
}
