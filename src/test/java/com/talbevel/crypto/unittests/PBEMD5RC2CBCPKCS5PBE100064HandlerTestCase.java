/*
 * Round-trips a fixed text through an IAMCrypto instance from getInstance("0", 2, _key).
 * testGetDecryptedData reads the static _encData written by testGetEncryptedData, so it needs that
 * test to have run earlier.
 */
package com.talbevel.crypto.unittests;

import com.talbevel.crypto.IAMCrypto;

import junit.framework.TestCase;

/**
 * Test case for PBEMD5RC2CBCPKCS5PBE100064Handler 
 * 
 */
public class PBEMD5RC2CBCPKCS5PBE100064HandlerTestCase extends TestCase {

	private String _text =
		"abcdefghijklmnABCDEFGHIJKLMN1234567890_=+{}[]:;~`!@#$%^&*().<>?/\\|";

	private static byte[] _encData = null;

	/**
	 * The key bytes come from the platform default charset.
	 */
	private final byte[] _key = "PLACEHOLDER_TEST_KEY_MD5".getBytes();

	public PBEMD5RC2CBCPKCS5PBE100064HandlerTestCase(String name) {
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

		crypto = IAMCrypto.getInstance("0", 2, _key);
		_encData = crypto.getEncryptedData(_text.getBytes());
	}

	public final void testGetDecryptedData() {
		IAMCrypto crypto;
		crypto = IAMCrypto.getInstance("0", 2, _key);
		
		byte[] decData = crypto.getDecryptedData(_encData);
		
		String decStr = new String(decData);
		
		assertTrue(decStr.equals(_text));
	}
}
