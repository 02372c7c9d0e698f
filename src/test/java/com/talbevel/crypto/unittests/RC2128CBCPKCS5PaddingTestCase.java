/*
 * Round-trips a fixed text through an IAMCrypto instance from getInstance("0", 4). The static
 * _encData passes ciphertext from testGetEncryptedData to testGetDecryptedData, so decryption
 * needs the encrypt test to have run first.
 */
package com.talbevel.crypto.unittests;

import com.talbevel.crypto.IAMCrypto;

import junit.framework.TestCase;

/**
 * Test case for RC2128CBCPKCS5Padding 
 * 
 */
public class RC2128CBCPKCS5PaddingTestCase extends TestCase {

	private String _text =
		"abcdefghijklmnABCDEFGHIJKLMN1234567890_=+{}[]:;~`!@#$%^&*().<>?/\\|";

	private static byte[] _encData = null;

	private static String _encStr = null;

	public RC2128CBCPKCS5PaddingTestCase(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
	
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public final void testGetEncryptedData() {

		IAMCrypto crypto =  IAMCrypto.getInstance("0", 4);

		_encData = crypto.getEncryptedData(_text.getBytes());
		assertTrue(_encData != null);
	}

	public final void testGetDecryptedData() {
		IAMCrypto crypto =  IAMCrypto.getInstance("0", 4);

		byte[] decData = crypto.getDecryptedData(_encData);
		String decStr = new String(decData);

		// Both lengths and both strings are printed before the assertion, so a mismatch can be
		// compared in the console output.
		System.out.println("decStr length = " + decStr.length());
		System.out.println("_text length = " + _text.length());
		System.out.println("_decStr      = " + decStr);
		System.out.println("Original str = " + _text);
		assertTrue(decStr.equals(_text));
	}


}
