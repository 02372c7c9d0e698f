package com.talbevel.rtl.jce;

import com.talbevel.crypto.GenerateKey;
import com.talbevel.crypto.IAMCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encryption/decryption helpers and command-line tool.
 */
public class JSafeTools
{

	/**
	 * These fields are static and shared. _fipsKeyLoc and _fipsValue are set only by
	 * validateFIPSModeFlags, for the -FIPS path of main.
	 */
	private static Logger _log = null;
	private static String _fipsKeyLoc = null;
	private static String _fipsValue = null;

    static{
        _log =  LoggerFactory.getLogger(JSafeTools.class);
    }

    /**
     * This is the property name under which -JSAFEKEY stores its result in the secret store.
     */
    public static final String IM_ETA_SHARED_SECRET = "IMeTASharedSecret";

    /**
     * Encrypt the plain text passed, using the parameters from the given file.
     * @param propertyFile the File having the optional parameters
     * @param plainText the plain text value
     * @return the encrypted text
     *
     */
    public static String encryptText(File propertyFile, String plainText) {
        // An unreadable file yields empty Properties after an error is logged, so encryption still
        // goes ahead with no parameters.
        Properties p = loadParameters(propertyFile);
        return encryptText(p, plainText);
    }

    /**
     * Encrypt the plain text passed. The result will be of the form
     * {tag}encrypted value.
     * @param envOID the environment OID
     * @param plainText the plain text value
     * @return the encrypted text
     */
    public static String encryptText(String envOID, String plainText) {
        // Encryption passes false as the last argument and decryptText(String, String) passes
        // true, the same split as the noTag flag in getCryptoInstance.
        IAMCrypto hdl = IAMCrypto.getInstance(
            envOID, IAMCrypto.PBE_SHA1_RC2_CBC_PKCS12PBE_5_128, false);
        return getEncryptedText(hdl, plainText);
    }

    /**
     * Encrypt the text passed.
     * @param password The encryption password
     * @param plainText the plain text value
     * @return the encrypted text
     */
    public static String encryptText(char[] password, String plainText) {
        // getBytes() uses the platform default charset, so a non-ASCII password can produce a
        // different key on a platform with a different default. A null password gives a null key.
        byte[] key = (password != null) ? (new String(password)).getBytes() : null;
        IAMCrypto hdl = getCryptoInstance(key, false);
        return getEncryptedText(hdl, plainText);
    }

    /**
     * Encrypt the plain text passed. The result will be of the form
     * {tag}encrypted value.
     * @param params Optional parameters
     * @param plainText the plain text value
     * @return the encrypted text
     */
    public static String encryptText(Properties params, String plainText) {
        IAMCrypto hdl = getCryptoInstance(params, false);
        return getEncryptedText(hdl, plainText);
    }

    /**
     * Decrypt the passed encrypted text.
     * @param propertyFile the File having the optional parameters
     * @param encryptedText the encrypted text
     * @return password the actual password for the encrypted text
     */
    public static String decryptText(File propertyFile, String encryptedText) {
        Properties p = loadParameters(propertyFile);
        // Decryption uses noTag true, while encryption with Properties uses false.
        IAMCrypto hdl = getCryptoInstance(p, true);
        return getDecryptedText(hdl, encryptedText);
    }

    /**
     * Decrypt the passed encrypted text.
     * @param envOID The environment OID
     * @param encryptedText the encrypted text
     * @return password the actual password for the encrypted text
     */
    public static String decryptText(String envOID, String encryptedText) {
        IAMCrypto hdl = IAMCrypto.getInstance(
            envOID, IAMCrypto.PBE_SHA1_RC2_CBC_PKCS12PBE_5_128, true);
        return getDecryptedText(hdl, encryptedText);
    }

    /**
     * Decrypt the passed encrypted text.
     * @param encryptedText the encrypted text
     * @return password the actual password for the encrypted text
     */
    public static String decryptText(String encryptedText) {
        // This decrypts with a null key on the environment "0" instance, which pairs with
        // encryptText(char[]) called with a null password.
        return decryptText((char[])null, encryptedText);
    }

    /**
     * Decrypt the passed encrypted text.
     * @param password The encryption password
     * @param encryptedText the encrypted text
     * @return password the actual password for the encrypted text
     */
    public static String decryptText(char[] password, String encryptedText) {
        // getBytes() uses the platform default charset, so the key bytes must match those produced
        // when the text was encrypted.
        byte[] key = (password != null) ? (new String(password)).getBytes() : null;
        IAMCrypto hdl = getCryptoInstance(key, true);
        return getDecryptedText(hdl, encryptedText);
    }

    private static IAMCrypto getCryptoInstance(Properties params,
                                               boolean noTag) {
        return IAMCrypto.getInstance(IAMCrypto.PBE_SHA1_RC2_CBC_PKCS12PBE_5_128,
                                     params, noTag);
    }

    private static IAMCrypto getCryptoInstance(byte[] key,
                                               boolean noTag) {
        // Every password-based instance uses environment OID "0".
        return IAMCrypto.getInstance("0", IAMCrypto.PBE_SHA1_RC2_CBC_PKCS12PBE_5_128,
                                     key, noTag);
    }

    private static String getEncryptedText(IAMCrypto hdl, String plainText) {
        String encText = plainText;
        // Null or empty input is returned unchanged rather than encrypted. For example, "" comes
        // back as "".
        if ((plainText != null) && (plainText.length() != 0)) {
            encText = null;
            try {
                // UTF-8 is always available in Java, so the catch does not trigger in practice. If
                // it did, the method would return null.
                encText = hdl.encryptDataWithTag(plainText.getBytes("UTF-8"));
            }
            catch (UnsupportedEncodingException usex) {
                _log.error("Exception thrown from JSafeTools::getEncryptedText()-" +usex.getMessage());
            }
        }
        return encText;
    }

    private static String getDecryptedText(IAMCrypto hdl,
                                           String encryptedText) {
        String decText = encryptedText;
        // Null or empty input is returned unchanged.
        if ((encryptedText != null) && (encryptedText.length() != 0)) {
            // The presence of a tag decides the decryption path. Tagged text goes to
            // decryptTaggedData, and untagged text is decoded from raw bytes.
            String tag = IAMCrypto.getTagFromEncryptedString(encryptedText);
            decText = null;
            if (tag == null) {
                byte[] data = hdl.getDecryptedData(encryptedText);
                if (data != null) {
                    // The bytes are decoded with the platform default charset. If getDecryptedData
                    // returns null, the method returns null.
                    decText = new String(data);
                }
            }
            else {
                decText = hdl.decryptTaggedData(encryptedText);
            }
        }
        return decText;
    }

    private static void generateFIPSKey(String keyLoc, Properties params){
        // The file name must end with FIPSkey.dat, otherwise the process exits with status 0.
        if(!keyLoc.endsWith(IAMCrypto.KEY_FILE_NAME)){
            System.out.println("FIPS key file name should be FIPSkey.dat.");
            System.exit(0);
        }

        File f = new File(keyLoc);
        // Any existing key file is deleted before a new key is generated, so text encrypted with
        // the old key cannot be decrypted with the new one.
        if(f.exists()){
            f.delete();
        }
        GenerateKey.generateKey(keyLoc, params);
    }

    /**
     * Encrypt the plain text passed. The result will be of the form
     * {tag}encrypted value.
     * @param keyLoc - location of the FIPS key file
     * @param plainText - the plain text
     * @param propertyFile - file with optional parameters

     * @return the encrypted text
     */
    public static String encryptUsingFIPS(String keyLoc, String plainText, File propertyFile) {

        Properties p = loadParameters(propertyFile);
        return encryptUsingFIPS(keyLoc, plainText, p);
    }

    /**
     * Encrypt the plain text passed. The result will be of the form
     * {tag}encrypted value.
     * @param keyLoc - location of the FIPS key file
     * @param plainText - the plain text
     * @param params - Optional parameters

     * @return the encrypted text
     */
    public static String encryptUsingFIPS(String keyLoc, String plainText, Properties params) {

        // FIPS instances use the AES handler with the third argument set to true, for both
        // encryption and decryption.
        IAMCrypto hdl = IAMCrypto.getInstance(IAMCrypto.AES_CBC_PKCS5PADDING, params, true);

        return encryptWithFIPS(keyLoc,plainText,hdl);
    }
    /**
     * Encrypt the plain text passed. The result will be of the form
     * {tag}encrypted value.
     * @param keyLoc - location of the FIPS key file
     * @param plainText - the plain text

     * @return the encrypted text
     */
    public static String encryptUsingFIPS(String keyLoc, String plainText) {

        IAMCrypto hdl = IAMCrypto.getInstance("0", IAMCrypto.AES_CBC_PKCS5PADDING);

        return encryptWithFIPS(keyLoc,plainText,hdl);
    }

    /**
     * This sets standalone mode and keyLoc on hdl for a single call, then clears both so that
     * later users of the same instance see the defaults.
     */
    private static String encryptWithFIPS(String keyLoc, String plainText, IAMCrypto hdl){


        //Override standalone mode
        hdl.setStandAloneApp(true);
        //Override keyloc if needed a key
        hdl.setStandAloneKeyLoc(keyLoc);

        String encryptedValue =getEncryptedText(hdl, plainText);

        //Set Standalone mode to false , or it may affect other invocations based on singleton methods for unique env
        hdl.setStandAloneApp(false);
        //Re set keyLoc
        hdl.setStandAloneKeyLoc(null);

        return encryptedValue;
    }

    /**
     * Decrypt the passed encrypted text.
     * @param keyLoc - location of the FIPS key file
     * @param encryptedText - the encrypted text
     * @param params - Optional parameters

     * @return password the actual password
     */
    public static String decryptUsingFIPS(String keyLoc, String encryptedText, Properties params) {


        IAMCrypto hdl = IAMCrypto.getInstance(IAMCrypto.AES_CBC_PKCS5PADDING, params, true);
        return decryptWithFIPS(keyLoc,encryptedText,hdl);
    }
    /**
     * Decrypt the passed encrypted text.
     * @param keyLoc - location of the FIPS key file
     * @param encryptedText - the encrypted text
     * @return the decrypted text
     */
    public static String decryptUsingFIPS(String keyLoc, String encryptedText) {

        IAMCrypto hdl = IAMCrypto.getInstance("0", IAMCrypto.AES_CBC_PKCS5PADDING);
        return decryptWithFIPS(keyLoc,encryptedText,hdl);
    }

    private static String decryptWithFIPS(String keyLoc, String encryptedText, IAMCrypto hdl){

        //Override standalone mode
        hdl.setStandAloneApp(true);

        //Override keyloc if needed a key
        hdl.setStandAloneKeyLoc(keyLoc);

        String plainText = getDecryptedText(hdl,encryptedText);

        //Set Standalone mode to false , or it may affect other invocations based on singleton methods for unique env
        hdl.setStandAloneApp(false);
        //Re set keyLoc
        hdl.setStandAloneKeyLoc(null);
        return plainText;
    }

    /**
     * Exactly 5 or 7 arguments are accepted. Either "-FIPS -p value -k keyLoc" or "-FIPS -k keyLoc
     * -p value" is allowed, with an optional "-f file" after them.
     */
    private static void validateFIPSModeFlags(String[] args) {
        if (args.length != 5 && (args.length != 7)) {
            showErrorAndExit();
        }

        String firstFlag = args[1];
        String secondFlag = args[3];

        // This reports an error only when neither args[1] nor args[3] is one of -p, -k or -d.
        if (!("-p").equals(firstFlag)
            && !("-k").equals(firstFlag)
            && !("-d").equals(firstFlag)
            && !("-k").equals(secondFlag)
            && !("-p").equals(secondFlag)
            && !("-d").equals(secondFlag)) {
            showErrorAndExit();
        }

        // If args[1] is -p or -d, the value is at index 2 and the key at index 4. Otherwise the
        // positions are swapped, so "-FIPS -k /keys/FIPSkey.dat -p abc" gives _fipsKeyLoc
        // "/keys/FIPSkey.dat" and _fipsValue "abc".
        if (("-p").equals(firstFlag) || ("-d").equals(firstFlag)) {
            _fipsValue = args[2];
            _fipsKeyLoc  = args[4];

        } else {
            _fipsValue = args[4];
            _fipsKeyLoc  = args[2];
        }
    }

    /**
     * Encrypt the plain text passed. The result will be of the form
     * {tag}encrypted value using RC2 algorithm.
     *
     * @param params Optional parameters
     * @param plainText the plain text value
     * @return the encrypted text
     */

    public static String encryptTextUsingRC2(Properties params, String plainText) {

        // RC2 uses its own handler, and both encryption and decryption use the same instance settings.
        IAMCrypto hdl = getRC2Instance(params);
        return getEncryptedText(hdl, plainText);
    }

    /**
     * Decrypt the cipher text passed using RC2 algorithm.
     *
     * @param params Optional parameters
     * @param encryptedText the encrypted text
     * @return the decrypted text
     */

    public static String decryptTextUsingRC2(Properties params, String encryptedText) {

        IAMCrypto hdl = getRC2Instance(params);
        return getDecryptedText(hdl, encryptedText);
    }

    public static String encryptTextUsingRC2(String plainText) {
        // Without parameters, RC2 uses environment OID "0".
        IAMCrypto hdl = IAMCrypto.getInstance("0", IAMCrypto.RC2_128_CBC_PKCS5PADDING);
        return getEncryptedText(hdl, plainText);
    }

    public static String decryptTextUsingRC2(String encryptedText) {
        IAMCrypto hdl = IAMCrypto.getInstance("0", IAMCrypto.RC2_128_CBC_PKCS5PADDING);
        return getDecryptedText(hdl, encryptedText);
    }

    /**
     * Encrypt the plain text passed with the given password using RC2 algorithm.
     * @param password The encryption password
     * @param plainText the plain text value
     * @return the encrypted text
     */
    public static String encryptTextUsingRC2(char[] password, String plainText) { 
        byte[] key = (password != null) ? (new String(password)).getBytes() : null;
        IAMCrypto hdl = getRC2Instance(key);
        return getEncryptedText(hdl, plainText);
    }

    private static IAMCrypto getRC2Instance(byte[] key) {
        return IAMCrypto.getInstance("0", IAMCrypto.RC2_128_CBC_PKCS5PADDING, key);
    }

    private static IAMCrypto getRC2Instance(Properties params) {
        return IAMCrypto.getInstance(IAMCrypto.RC2_128_CBC_PKCS5PADDING, params, false);
    }

    private static Properties loadParameters(String path)
    {
        // A null path returns empty Properties without touching the file system.
        if (path == null) {
            return new Properties();
        }
        return loadParameters(new File(path));
    }

    private static Properties loadParameters(File f)
    {

        // If the read fails, the error is logged and the returned Properties may be empty or only
        // partly filled.
        Properties p = new Properties();
        try {
            FileInputStream fis = new FileInputStream(f);
            p.load(fis);
            fis.close();
        }
        catch (IOException io){
            _log.error("IOException while reading file - " + f.getPath());
        }
        return p;
    }

    /**
     * A helper method to save tool generated shared secret to the properties
     * file named by the crypto.secretstore system property.
     * @param secret the value to store
     * @param property the property name to store it under
     */
    private static void saveSecret(String secret, String property){
        String path = System.getProperty("crypto.secretstore");
        // Without the crypto.secretstore system property nothing is saved, and only an error is
        // logged.
        if(path == null){
            _log.error("Please define secret store location as a system property crypto.secretstore");
            return;
        }
        // Without a value the store is left as it is.
        if(secret == null){
            _log.error("No value to save to file - " + path);
            return;
        }
        File f = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        Properties p = new Properties();

        try{
            f = new File(path);
            // The existing store is loaded first so that its other entries survive the rewrite.
            fis = new FileInputStream(f);
            p.load(fis);
            fis.close();
            fos = new FileOutputStream(f);
        }
        catch (FileNotFoundException fnfe){
            // If the file does not exist yet, parent directories are created and the file is
            // started fresh with only this property.
            try {
                  if (f != null && f.getParent() != null) {
                        File dir = new File(f.getParent());
                        dir.mkdirs();
                  }
                  fos = new FileOutputStream(f);
            }
            catch (IOException io){
                _log.error("IOException while writing file - " + path);
            }
        }
        catch (IOException ioe){
            // A store that can't be read is not rewritten, so its entries are kept.
            _log.error("IOException while reading file - " + path);
        }

        // If neither open succeeded, nothing is written.
        if (fos == null) {
            return;
        }

        try (FileOutputStream out = fos){
            p.put(property, secret);
            p.store(out, "Updated " + property);
        }
        catch (IOException io){
            _log.error("IOException while writing file - " + path);
        }
    }

    /**
     * Command-line entry point; prints usage on invalid arguments.
     * @param args the command-line arguments
     */
    public static void main(String[] args) {

        // At least two arguments are needed. A lone "-L" passes this check but matches no flag
        // below, so the usage text is shown.
        if ((args.length == 0) || ((args.length < 2) && !"-L".equals(args[0]))) {
            showErrorAndExit();
        }
        String flag = args[0];
        if ("-FIPSKEY".equals(flag)) {
            String kflag = args[1];
            if (!("-k").equals(kflag)) {
                showErrorAndExit();
            }

            // With five arguments, args[4] is read as the parameter file.
            if ((args.length != 3) && (args.length != 5)) {
                showErrorAndExit();
            }

            int nextArgs = 4;

            // args[2] is a directory, so "/opt/keys" becomes "/opt/keys/FIPSkey.dat" on Unix, and
            // the name check in generateFIPSKey always passes.
            String keyFile = args[2] + File.separator + IAMCrypto.KEY_FILE_NAME;

            // If no parameter file is given, params stays null when it is passed to
            // generateFIPSKey.
            Properties params = null;

            if (args.length > nextArgs) {
                // Load parameters from file
                params = loadParameters(args[nextArgs]);
            }

            generateFIPSKey(keyFile, params);

            System.out.println();
            System.out.println(
                "Note: Please store FIPSKey.dat safely as this will be used in all your encryptions and decryptions in FIPS mode.");
            System.out.println();

        } else if ("-JSAFE".equals(flag) || "-JSAFEKEY".equals(flag)) {

            if ((args.length != 3) && (args.length != 5)) {
                showErrorAndExit();
            }

            // Only -p (encrypt) and -d (decrypt) are accepted at args[1].
            if (!("-p").equals(args[1]) && !("-d").equals(args[1])) {
                showErrorAndExit();
            }

            String value = args[2];

            if (("-p").equals(args[1])) {
                System.out.println("Plain Text: " + value);
            } else {
                System.out.println("Encrypted value: " + value);
            }

            String result = null;

            if (args.length == 5) {

                if (!("-f").equals(args[3])) {
                    showErrorAndExit();
                }

                if (("-p").equals(args[1])) {
                    Properties params = loadParameters(args[4]);
                    result = encryptText(params, value);
                } else {
                    // Decryption with a file uses the Properties path with noTag true.
                    result = decryptText(new File(args[4]), value);
                }
            } else {
                if (("-p").equals(args[1])) {
                    // Encryption without a file uses environment OID "0".
                    result = encryptText("0", value);
                } else {
                    // Decryption without a file uses a null password.
                    result = decryptText(value);
                }
            }
            if (("-p").equals(args[1])) {
                System.out.println("Encrypted value: " + result);
            } else {
                System.out.println("Decrypted value: " + result);
            }

            //save the result to the secret store
            if("-JSAFEKEY".equals(flag)){
                // Only -JSAFEKEY saves the result, and it saves it for both -p and -d.
                saveSecret(result, IM_ETA_SHARED_SECRET);
            }

        } else if ("-FIPS".equals(flag)) {
            validateFIPSModeFlags(args);
            System.out.println();
            System.out.println("Key File location=" + _fipsKeyLoc);
            System.out.println();

            Properties params = new Properties();
            // Seven arguments means a "-f file" pair sits at indexes 5 and 6.
            if (args.length == 7) {
                if (!"-f".equals(args[5])) {
                    showErrorAndExit();
                }

                System.out.println();
                System.out.println("Parameters File location=" + args[6]);
                System.out.println();

                params = loadParameters(args[6]);
            }
            String result = null;
            // The text is encrypted when -p appears in either flag position, and decrypted
            // otherwise.
            if (("-p").equals(args[1]) || ("-p").equals(args[3])) {
                System.out.println("Plain Text: " + _fipsValue);

                if (args.length == 7) {
                    result = encryptUsingFIPS(_fipsKeyLoc, _fipsValue, params);
                } else {
                    result = encryptUsingFIPS(_fipsKeyLoc, _fipsValue);
                }
                System.out.println("Encrypted value: " + result);

            } else {
                System.out.println("Encrypted value: " + _fipsValue);
                if (args.length == 7) {
                    result = decryptUsingFIPS(_fipsKeyLoc,_fipsValue, params);
                } else {
                    result = decryptUsingFIPS(_fipsKeyLoc, _fipsValue);
                }

                System.out.println("Plain Text: " + result);
            }

        } else if ("-RC2".equals(flag)){

            if ((args.length != 3) && (args.length != 5)) {
                showErrorAndExit();
            }

            String valueFlag = args[1];

            if (!("-p").equals(valueFlag) && !("-d").equals(valueFlag)) {
                showErrorAndExit();
            }

            String value = args[2];
            String result = null;

            if (("-p").equals(valueFlag)) {
                System.out.println("Plain Text: " + value);
            } else {
                // For -d, the encrypted input is carried in result and the decrypted text ends up
                // in value, the reverse of -p.
                result = value;
                System.out.println("Encrypted Text: " + result);
            }


            // Five arguments means "-f file" follows at indexes 3 and 4.
            if(args.length == 5){

                if (!("-f").equals(args[3])) {
                    showErrorAndExit();
                }

                Properties params = loadParameters(args[4]);
                if (("-p").equals(args[1])) {
                    result = encryptTextUsingRC2(params, value);
                } else {
                    value = decryptTextUsingRC2(params, result);
                }

            } else {

                if (("-p").equals(args[1])) {
                    result = encryptTextUsingRC2(value);
                } else {
                    value = decryptTextUsingRC2(result);
                }
            }

            if (("-p").equals(args[1])) {
                System.out.println("Encrypted value: " + result);
            } else {
                System.out.println("Decrypted value: " + value);
            }

        } else {
            showErrorAndExit();
        }
    }

    private static void showError() {
        System.out.println();
        System.out.println("Usage:");
        System.out.println("\t- To create a FIPS key file");
        System.out.println( "\tpwdtools -FIPSKEY -k <FIPS key file location>  [-f <param_file>]");
        System.out.println("\t- To add a FIPS key");
        System.out.println("\tpwdtools -FIPSKEY -add  [-f <param_file>]");
        System.out.println("\t- To encrypt a plain text value using non FIPS (PBES) algorithm");
        System.out.println("\tpwdTools -JSAFE -p <plain text>  [-f <param_file>]");
        System.out.println("\t- To encrypt a shared secret using PBES algorithm and save it");
        System.out.println("\tpwdTools -JSAFEKEY -p <shared_secret>  [-f <param_file>]");
        System.out.println("\t- To encrypt a plain text using FIPS key file");
        System.out.println(
            "\tpwdTools -FIPS -p <plain text> -k <FIPS key file path> [-f <param_file>]");
        System.out.println("\t- To encrypt a plain text value using non FIPS (RC2) algorithm");
        System.out.println("\tpwdTools -RC2 -p <plain text> [-f <param_file>] ");

        System.out.println();
    }

    /**
     * The process exits with status 0 even after a usage error.
     */
    private static void showErrorAndExit() {
        showError();
        System.exit(0);
    }
}
