/*
 * Exercises an IAMCrypto instance from getInstance("0", 3, _key) for plain byte encryption and for
 * the string form produced by encryptDataWithTag. The static fields _encData and _dataWithTag
 * carry output from the two encrypt tests to their matching decrypt tests. Those tests therefore
 * need the encrypt tests to have run earlier in the same run.
 */
package com.talbevel.crypto.unittests;

import com.talbevel.crypto.IAMCrypto;

import java.io.UnsupportedEncodingException;

import junit.framework.TestCase;

/**
 * Test case for PBESHA1RC2CBCPKCS12PBE5128Handler 
 * 
 */
public class PBESHA1RC2CBCPKCS12PBE5128HandlerTestCase extends TestCase {

	private String _text =
		"abcdefghijklmnABCDEFGHIJKLMN1234567890_=+{}[]:;~`!@#$%^&*().<>?/\\|";

	private static byte[] _encData = null;

	private final byte[] _key = "PLACEHOLDER_TEST_KEY_SHA1".getBytes();

	private static byte[] _decData = "gSex2/BhDGzEKWvFmzca4w==".getBytes();

	private static String _dataWithTag;

	public PBESHA1RC2CBCPKCS12PBE5128HandlerTestCase(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();

	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public final void testGetEncryptedData() {

		IAMCrypto crypto;

		crypto = IAMCrypto.getInstance("0", 3, _key);

		char[] passwd = "PLACEHOLDER_TEST_KEY_SHA1".toCharArray();

		String str = new String(crypto.getEncryptedData(_text.getBytes()));

		_encData = crypto.getEncryptedData(_text.getBytes());
	}

	public final void testGetDecryptedData() {
		IAMCrypto crypto;
		crypto = IAMCrypto.getInstance("0", 3, _key);

		byte[] decData = crypto.getDecryptedData(_encData);

		String decText = new String(decData);

		assertTrue(decText.equals(_text));
	}

	public final void testGetEncryptedDataWithTag() {
		IAMCrypto crypto;

		crypto = IAMCrypto.getInstance("0", 3, _key);
		char[] passwd = "PLACEHOLDER_TEST_KEY_SHA1".toCharArray();

		_dataWithTag = crypto.encryptDataWithTag(_text.getBytes());
	}

	public final void testGetDecryptedDataWithTag() {
		IAMCrypto crypto;
		crypto = IAMCrypto.getInstance("0", 3, _key);

		// Test with tag
		String decText = crypto.decryptTaggedData(_dataWithTag);

		// The tagged string must decrypt back to the original text.
		assertTrue(decText.equals(_text));

		// Test without tag
		try {

			// The untagged ciphertext is turned into a UTF-8 string, so decryptTaggedData is also
			// checked on input that did not come from encryptDataWithTag.
			String temp = new String(_encData, "UTF-8");

			decText = crypto.decryptTaggedData(temp);

			assertTrue(decText.equals(_text));

		} catch (UnsupportedEncodingException e) {
			// An UnsupportedEncodingException is only printed, so it does not fail the test.
			e.printStackTrace();
		}
	}
}
