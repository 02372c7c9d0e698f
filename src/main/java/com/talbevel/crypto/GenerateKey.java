package com.talbevel.crypto;

import java.util.Properties;

public class GenerateKey {

    public static void main(String[] args) {
	String keyloc = null;
	if (args.length > 0) {
	    keyloc = args[0];
	} else {
	    keyloc = "/com/talbevel/config/keys/FIPSkey.dat";
	}
        generateKey(keyloc, null);
    }

    public static void generateKey(String keyloc, Properties props) {
	if (!keyloc.endsWith("FIPSkey.dat")) {
	    System.out.println("FIPS key file name should be FIPSKey.dat.");
	    System.exit(0);
	} 
	System.out.println("The key location is :" + keyloc);
	IAMCrypto crypto = (props==null) ? IAMCrypto.getInstance("0", 1) : IAMCrypto.getInstance(1,props,false);   
	boolean success = crypto.generateAndStoreSecretKey(keyloc, false);
	if (success) {
	    System.out.println("The secret key is generated successfully.");
        } else {
	    System.out.println("ERROR: The secret key is not generated.");
        }
    }

}
