/*
 * Exercises the IAMCrypto factory and its handlers the way a caller would. For each numbered
 * handler type, it round-trips data with and without tags, with keys from Properties, with
 * explicit keys and with the built-in ones. It also checks that the static decryptData returns
 * untagged or unknown text as given. The SHA type is compared with a JDK SHA-1 digest. Two tests
 * change static state, a KeyStoreHandler and a key file on the class path, and each clears it in a
 * finally block so later tests start without it.
 */
package com.talbevel.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * IAMCrypto and its handlers, as a caller uses them.
 */
public class IAMCryptoTestCase extends TestCase {

	/**
	 * Includes braces and a colon, the characters of the tagged form "{TAG}id:", so every round
	 * trip shows they come through intact.
	 */
	private static final String TEXT = "abcdefghijklmnABCDEFGHIJKLMN1234567890_=+{}[]:;~`!@#$%^&*().<>?/\\|";

	/**
	 * Indexed by handler type minus one: type 1 tags with {AES}, 2 with {PBEM}, 3 with {PBES} and
	 * 4 with {RC2}.
	 */
	private static final String[] TAGS = { "{AES}", "{PBEM}", "{PBES}", "{RC2}" };

	/**
	 * 32 ASCII bytes; the FIPS test writes them Base64-encoded to the key file and reads them back
	 * as the AES key.
	 */
	private static final byte[] AES_KEY = "0123456789abcdef0123456789abcdef".getBytes();

	/**
	 * For types 1 to 4, a handler reports its own type, and output from getEncryptedData or
	 * encryptDataWithNoTag decrypts through getDecryptedData. Tagged output, here with no key id
	 * between tag and colon, decrypts through the static decryptData, which has only the tag to go
	 * by.
	 */
	public void testEachHandlerRoundTripsWithItsTag() {
		for (int type = 1; type <= 4; type++) {
			IAMCrypto crypto = IAMCrypto.getInstance(type);
			assertEquals(type, crypto.getHandlerType());
			assertEquals(TEXT, new String(crypto.getDecryptedData(crypto.getEncryptedData(TEXT.getBytes()))));
			assertEquals(TEXT, new String(crypto.getDecryptedData(crypto.encryptDataWithNoTag(TEXT.getBytes()))));

			String tagged = crypto.encryptDataWithTag(TEXT.getBytes());
			assertTrue(tagged, tagged.startsWith(TAGS[type - 1] + ":"));
			assertEquals(TEXT, IAMCrypto.decryptData(tagged));
		}
		// Text without a tag comes back unchanged rather than as null.
		assertEquals("not tagged", IAMCrypto.decryptData("not tagged"));
		// A brace and a colon without a handler's tag are text too.
		assertEquals("{note}: text", IAMCrypto.decryptData("{note}: text"));
		assertEquals("{note}: text", IAMCrypto.getInstance(4).decryptTaggedData("{note}: text"));
	}

	/**
	 * The loop encrypts with keys from the AEKey, PMKey, PSKey and RCKey properties, and a second
	 * instance built from the same properties decrypts the result. Instances holding the built-in
	 * keys or a wrong explicit key return the tagged string unchanged instead of failing.
	 */
	public void testKeysFromParametersAndWrongKeys() {
		Properties p = new Properties();
		p.setProperty("AEKey", new String(AES_KEY));
		p.setProperty("PMKey", "pbem password");
		p.setProperty("PSKey", "pbes password");
		p.setProperty("RCKey", "rc2 key from parameters");
		for (int type = 1; type <= 4; type++) {
			String tagged = IAMCrypto.getInstance(type, p, false).encryptDataWithTag(TEXT.getBytes());
			assertEquals(TEXT, IAMCrypto.getInstance(type, p, false).decryptTaggedData(tagged));
			IAMCrypto builtIn = IAMCrypto.getInstance(type);
			assertEquals(tagged, builtIn.decryptTaggedData(tagged));
			byte[] wrongKey = "fedcba9876543210fedcba9876543210".getBytes();
			assertEquals(tagged, IAMCrypto.getInstance(type, wrongKey).decryptTaggedData(tagged));
		}
		// With the untagged byte API, a wrong password shows as null, because
		// PBEHandler.getDecryptedDataWithKey logs the failure and returns null.
		byte[] pbemKey = "pbem password".getBytes();
		String encrypted = new String(IAMCrypto.getInstance(2, pbemKey).getEncryptedData(TEXT.getBytes()));
		assertEquals(TEXT, new String(IAMCrypto.getInstance(2, pbemKey).getDecryptedData(encrypted)));
		assertNull(IAMCrypto.getInstance(2).getDecryptedData(encrypted));
	}

	/**
	 * Type 5 is a one-way digest. getEncryptedData gives the Base64 text of SHA-1, the form taking
	 * false gives the raw digest, and decryption gives null.
	 */
	public void testShaDigest() throws Exception {
		IAMCrypto sha = IAMCrypto.getInstance(5);
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(TEXT.getBytes());
		assertEquals(Base64.getEncoder().encodeToString(digest), new String(sha.getEncryptedData(TEXT.getBytes())));
		assertTrue(Arrays.equals(digest, sha.getEncryptedData(TEXT.getBytes(), false)));
		assertNull(sha.getDecryptedData(digest));
	}

	/** A caller's key store: key ids with their RC2 keys, K2 the current one. */
	static class KeyStore implements KeyStoreHandler {
		final Map<String, String> keys = new HashMap<String, String>();
		byte[] addedFIPSKey;

		/**
		 * Only the 'R' tag has a current key, the id K2 with its stored password; other tags get
		 * null.
		 */
		public String[] getCurrentSecretKeyPasswordAndId(String env, char tag) {
			return (tag == 'R') ? new String[] { "K2", keys.get("K2") } : null;
		}

		public byte[] getSecretKeyPasswordById(String env, char tag, String id) {
			return keys.containsKey(id) ? keys.get(id).getBytes() : null;
		}

		/**
		 * Keeps the last password passed in, so the test can check its length.
		 */
		public boolean addFIPSKey(byte[] password, String passwordID) {
			addedFIPSKey = password;
			return true;
		}

		public String getKeyStorePassword(String env) {
			return null;
		}

		public boolean updateKeyStorePassword(String oldPwd, String newPwd) {
			return false;
		}

		public boolean addKeyPassword(byte[] keyPassword, String cipherType, char tag) {
			return false;
		}
	}

	/**
	 * With the store installed, the RC2 type tags new data with the current id, K2. A value tagged
	 * K1 decrypts with K1's password, so decryption uses the id in the tag to fetch the key.
	 */
	public void testKeyStoreHandlerKeys() {
		KeyStore store = new KeyStore();
		store.keys.put("K1", "first rc2 key");
		store.keys.put("K2", "second rc2 key");
		IAMCrypto.setKeyStoreHandler(store);
		try {
			String current = IAMCrypto.getInstance(4).encryptDataWithTag(TEXT.getBytes());
			assertTrue(current, current.startsWith("{RC2}K2:"));
			assertEquals(TEXT, IAMCrypto.getInstance(4).decryptTaggedData(current));
			// substring(8) drops "{RC2}K2:": five characters of tag, two of id, one colon. The
			// rest equals plain encryption with K2's password.
			assertEquals(current.substring(8),
				new String(IAMCrypto.getInstance(4, "second rc2 key".getBytes()).getEncryptedData(TEXT.getBytes())));

			byte[] older = IAMCrypto.getInstance(4, "first rc2 key".getBytes()).getEncryptedData(TEXT.getBytes());
			assertEquals(TEXT, IAMCrypto.getInstance(4).decryptTaggedData("{RC2}K1:" + new String(older)));

			// The AES type's generateAndStoreSecretKey must hand a 32-byte key to addFIPSKey.
			assertTrue(IAMCrypto.getInstance(1).generateAndStoreSecretKey("env", true));
			assertEquals(32, store.addedFIPSKey.length);
		} finally {
			IAMCrypto.setKeyStoreHandler(null);
		}
	}

	/**
	 * While the key file exists, isFIPSMode is true, and even the RC2 type tags with {AES} using
	 * that key. getInstance(3, true) still gives type 3. After the file is deleted the mode reads
	 * false, so it is checked again rather than fixed at first use.
	 */
	public void testFipsKeyOnTheClassPathSelectsAes() throws Exception {
		File keyFile = new File(IAMCryptoTestCase.class.getResource("/").toURI().getPath(), IAMCrypto.KEY_FILE_LOC);
		keyFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(keyFile);
		out.write(Base64.getEncoder().encode(AES_KEY));
		out.close();
		try {
			assertTrue(IAMCrypto.isFIPSMode());
			IAMCrypto crypto = IAMCrypto.getInstance(4);
			String tagged = crypto.encryptDataWithTag(TEXT.getBytes());
			assertTrue(tagged, tagged.startsWith("{AES}:"));
			assertEquals(TEXT, IAMCrypto.getInstance(1, AES_KEY).decryptTaggedData(tagged));
			assertEquals(3, IAMCrypto.getInstance(3, true).getHandlerType());
		} finally {
			keyFile.delete();
		}
		assertFalse(IAMCrypto.isFIPSMode());
	}
}
