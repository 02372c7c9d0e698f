package com.talbevel.crypto;

/**
 * This interface must be implemented by each developer to facilitate keystore
 * read operations for passwords used during encryption and decryption.
 *
 */
public interface KeyStoreHandler {

  /**
   * Returns the keystore password.
   * @param sEnvironmentOID the environment id
   * @return String the keystore password
   */
  public String getKeyStorePassword(String sEnvironmentOID);

  /**
   * This method returns the cipher key to use.
   *
   * @param sEnvironmentOID the environment id
   * @param tagNumber the first letter of the handler tag name (e.g. 'A' for {AES})
   * 
   * @return String[] {key id, key}
   */
  public String[] getCurrentSecretKeyPasswordAndId(String sEnvironmentOID, char tagNumber);


  /**
   * This method Returns a byte[] of cipher key with the given ID.
   * 
   * @param sTenantName the environment id
   * @param sTagNumber the first letter of the handler tag name (e.g. 'A' for {AES})
   * @param sID ID to retrieve
   * @return byte[] key
   */  
  public byte[] getSecretKeyPasswordById(String sTenantName, char sTagNumber, String sID);
  
  
  /**
   * This method is used to update the keyStore's password
   * 
   * @param oldPwd old keyStore password
   * @param newPwd new keyStore password
   * @return boolean. True if updated succesfully.
   */
  public boolean updateKeyStorePassword(String oldPwd, String newPwd);
  
  /**
   * Use this method to add a key password to a specific key store location.
   * 
   * @param keyPassword key password
   * @param cipherType the cipher type
   * @param tagNumber the first letter of the handler tag name
   * @return boolean. True if added succesfully.
   */
  public boolean addKeyPassword(byte[] keyPassword, String cipherType, char tagNumber);
  
  
  public boolean addFIPSKey(byte[] password, String passwordID);

}
