/*
 * Checks that an IAMCrypto instance from getInstance("0", 1) encrypts a fixed text and decrypts it
 * back unchanged. The static _encData carries ciphertext from testGetEncryptedData to
 * testGetDecryptedData, so the decrypt test needs the encrypt test to have run earlier.
 */
package com.talbevel.crypto.unittests;

import com.talbevel.crypto.IAMCrypto;

import junit.framework.TestCase;

/**
 * Test case for AESCBCPKCS5PaddingHandler
 * 
 */
public class AESCBCPKCS5PaddingHandlerTestCase extends TestCase {
	
	private String _text =
		"abcdefghijklmnABCDEFGHIJKLMN1234567890_=+{}[]:;~`!@#$%^&*().<>?/\\|";

	private static byte[] _encData = null;

	
	public AESCBCPKCS5PaddingHandlerTestCase(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public final void testGetEncryptedData() {
		IAMCrypto handler = IAMCrypto.getInstance("0", 1);
		
		_encData = handler.getEncryptedData(_text.getBytes());
		assertTrue(_encData != null);
	}

	public final void testGetDecryptedData() {
		IAMCrypto handler = IAMCrypto.getInstance("0", 1);
		
		byte[] decData = handler.getDecryptedData(_encData);
		String decStr = new String(decData);

		assertTrue(decStr.equals(_text));
	}

	public final void testGenerateSecretKey() {
		IAMCrypto handler = IAMCrypto.getInstance("0", 1);
		
        // The handler is switched off stand-alone mode before a new secret key is generated and
        // stored. The round trip then checks that the fresh key works, and this replaces _encData.
        handler.setStandAloneApp(false);
        
        handler.generateAndStoreSecretKey(null, false);

		_encData = handler.getEncryptedData(_text.getBytes());

		byte[] decData = handler.getDecryptedData(_encData);
		String decStr = new String(decData);
		assertTrue(decStr.equals(_text));
	}
}
