/*
 * Groups the four IAMCrypto test classes into one JUnit 3 suite, which runners find through the
 * static suite() method.
 */
package com.talbevel.crypto.unittests;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit test suite for com.talbevel.crypto.unittests 
 * 
 */
public class AllTests {

	public static Test suite() {
		TestSuite suite =
			new TestSuite("Test for com.talbevel.crypto.unittests");

		suite.addTestSuite(RC2128CBCPKCS5PaddingTestCase.class);
		suite.addTestSuite(AESCBCPKCS5PaddingHandlerTestCase.class);
		suite.addTestSuite(PBEMD5RC2CBCPKCS5PBE100064HandlerTestCase.class);
		suite.addTestSuite(PBESHA1RC2CBCPKCS12PBE5128HandlerTestCase.class);
		return suite;
	}
}
