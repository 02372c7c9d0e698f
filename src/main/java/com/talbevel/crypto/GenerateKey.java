/*
 * Command-line tool that generates a new AES key and writes it Base64 encoded to a key file, taken
 * from the first argument or IAMCrypto.KEY_FILE_LOC.
 */
package com.talbevel.crypto;

import java.util.Properties;

public class GenerateKey {

    public static void main(String[] args) {
	String keyloc = null;
	if (args.length > 0) {
	    keyloc = args[0];
	} else {
	    keyloc = IAMCrypto.KEY_FILE_LOC;
	}
        generateKey(keyloc, null);
    }

    public static void generateKey(String keyloc, Properties props) {
	// Any path not ending in KEY_FILE_NAME ends the JVM with status 0 before anything is written.
	if (!keyloc.endsWith(IAMCrypto.KEY_FILE_NAME)) {
	    System.out.println("FIPS key file name should be FIPSKey.dat.");
	    System.exit(0);
	} 
	System.out.println("The key location is :" + keyloc);
	// Without properties the handler comes from environment id "0"; add=false below writes to
	// keyloc rather than the key store.
	IAMCrypto crypto = (props==null) ? IAMCrypto.getInstance("0", IAMCrypto.AES_CBC_PKCS5PADDING) : IAMCrypto.getInstance(IAMCrypto.AES_CBC_PKCS5PADDING,props,false);   
	boolean success = crypto.generateAndStoreSecretKey(keyloc, false);
	if (success) {
	    System.out.println("The secret key is generated successfully.");
        } else {
	    System.out.println("ERROR: The secret key is not generated.");
        }
    }

}
