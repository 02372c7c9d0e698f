/*
 * Tests the password tool in two ways: it calls JSafeTools.main in process with System.out
 * captured and reads labelled values from the printed lines, and it starts a child JVM for the
 * usage cases, checking their output and exit status. Every test gets a fresh directory under
 * target for its key and parameter files. Round trips check that each mode tags its output with
 * its own prefix and returns the text on decryption. A wrong key or parameter file still prints a
 * plain-text line, but with a different value.
 */
package com.talbevel.rtl.jce;

import com.talbevel.crypto.GenerateKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * The password tool (pwdtools, JSafeTools.main), GenerateKey.main and the JSafeTools methods,
 * run with real files under the build directory.
 */
public class JSafeToolsTestCase extends TestCase {

	private static final String TEXT = "Secret1";

	private File dir;

	/**
	 * Runs before each test, so key and parameter files never carry over from one test to the
	 * next.
	 */
	protected void setUp() throws Exception {
		dir = Files.createTempDirectory(new File("target").toPath(), "pwdtools").toFile();
	}

	/** Runs JSafeTools.main and returns what it printed. */
	private static String tool(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			JSafeTools.main(args);
		} finally {
			// Restored in finally so a throwing main does not leave later output captured.
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** The value after the label in the tool's output. */
	private static String value(String output, String label) {
		// Accepts LF or CRLF line ends. For "Encrypted value: {RC2}:x", the label plus ": " is 17
		// characters, leaving "{RC2}:x". The return after fail is never reached, since fail
		// throws.
		for (String line : output.split("\r?\n")) {
			if (line.startsWith(label + ": ")) {
				return line.substring(label.length() + 2);
			}
		}
		fail("no " + label + " in " + output);
		return null;
	}

	/** Runs a main in a child java with the test's class path; returns its output and exit status. */
	private static String child(String mainClass, String... args) throws Exception {
		// The child uses the same java.home and class path, so it loads the classes under test.
		List<String> command = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		// Standard error is merged in, so usage text on either stream is seen. All output is read
		// before waitFor so a full pipe cannot block the child.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		String output = new String(in.readAllBytes());
		return output + "exit " + process.waitFor();
	}

	/**
	 * Arguments are key/value pairs; with none, an empty properties file is written, which the
	 * FIPS encryption uses.
	 */
	private File params(String... keysAndValues) throws IOException {
		Properties p = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		File f = File.createTempFile("params", ".properties", dir);
		FileOutputStream out = new FileOutputStream(f);
		p.store(out, null);
		out.close();
		return f;
	}

	private static byte[] keyOf(File keyFile) throws IOException {
		// The key file holds Base64 text; the decoded length is the key size in bytes.
		return Base64.getDecoder().decode(Files.readAllBytes(keyFile.toPath()));
	}

	public void testFipsKeyIsWrittenAndReplaced() throws Exception {
		File keyFile = new File(dir, "keys/FIPSkey.dat");
		// The tool is given the directory, creates the missing keys directory, and writes
		// FIPSkey.dat there.
		String output = tool("-FIPSKEY", "-k", keyFile.getParent());
		assertTrue(output, output.contains("Please store FIPSKey.dat safely"));
		byte[] first = keyOf(keyFile);
		assertEquals(32, first.length);

		// A second run replaces the key: AEKeySize 16 gives 16 bytes instead of 32, and the bytes
		// differ.
		tool("-FIPSKEY", "-k", keyFile.getParent(), "-f", params("AEKeySize", "16").getPath());
		assertEquals(16, keyOf(keyFile).length);
		assertFalse(Arrays.equals(first, keyOf(keyFile)));
	}

	public void testFipsEncryptsWithTheKeyFile() throws Exception {
		tool("-FIPSKEY", "-k", dir + "/k1");
		tool("-FIPSKEY", "-k", dir + "/k2");
		String key1 = dir + "/k1/FIPSkey.dat";

		String encrypted = value(tool("-FIPS", "-p", TEXT, "-k", key1, "-f", params().getPath()), "Encrypted value");
		assertTrue(encrypted, encrypted.startsWith("{AES}:"));
		assertEquals(TEXT, value(tool("-FIPS", "-k", key1, "-d", encrypted), "Plain Text"));
		// A value encrypted with k1 decrypts without error under k2, but to a different text.
		assertFalse(TEXT.equals(value(tool("-FIPS", "-d", encrypted, "-k", dir + "/k2/FIPSkey.dat"), "Plain Text")));
	}

	public void testJsafeRoundTripsWithAndWithoutParameters() throws Exception {
		String encrypted = value(tool("-JSAFE", "-p", TEXT), "Encrypted value");
		assertTrue(encrypted, encrypted.startsWith("{PBES}:"));
		assertEquals(TEXT, value(tool("-JSAFE", "-d", encrypted), "Decrypted value"));
		// Decryption also accepts the value without its {PBES}: prefix.
		assertEquals(TEXT, value(tool("-JSAFE", "-d", encrypted.substring("{PBES}:".length())), "Decrypted value"));

		String file = params("PSKey", "another password").getPath();
		String withFile = value(tool("-JSAFE", "-p", TEXT, "-f", file), "Encrypted value");
		// The PSKey in the file changes the password, so the file must be given again to decrypt.
		assertFalse(TEXT.equals(value(tool("-JSAFE", "-d", withFile), "Decrypted value")));
		assertEquals(TEXT, value(tool("-JSAFE", "-d", withFile, "-f", file), "Decrypted value"));
	}

	public void testJsafeKeyStoresTheResultInTheSecretStore() throws Exception {
		File store = params("other", "kept");
		// Cleared in finally so later runs, including the one just after, do not write to the
		// store. The store must keep its unrelated entry and hold the encrypted value under
		// IM_ETA_SHARED_SECRET.
		System.setProperty("crypto.secretstore", store.getPath());
		String encrypted;
		try {
			encrypted = value(tool("-JSAFEKEY", "-p", TEXT), "Encrypted value");
			// A value that does not decrypt leaves the store as it is.
			tool("-JSAFEKEY", "-d", "notavalue");
		} finally {
			System.clearProperty("crypto.secretstore");
		}
		tool("-JSAFEKEY", "-p", "not stored");

		Properties stored = new Properties();
		InputStream in = new FileInputStream(store);
		stored.load(in);
		in.close();
		assertEquals(encrypted, stored.getProperty(JSafeTools.IM_ETA_SHARED_SECRET));
		assertEquals("kept", stored.getProperty("other"));
	}

	public void testRc2RoundTripsWithBuiltInAndGivenKeys() throws Exception {
		String encrypted = value(tool("-RC2", "-p", TEXT), "Encrypted value");
		assertTrue(encrypted, encrypted.startsWith("{RC2}:"));
		assertEquals(TEXT, value(tool("-RC2", "-d", encrypted), "Decrypted value"));

		String file = params("RCKey", "another RC2 key", "RCKeySize", "64").getPath();
		String withFile = value(tool("-RC2", "-p", TEXT, "-f", file), "Encrypted value");
		// The same RCKey without RCKeySize 64 decrypts to a different text.
		assertFalse(TEXT.equals(value(tool("-RC2", "-d", withFile, "-f", params("RCKey", "another RC2 key").getPath()), "Decrypted value")));
		assertEquals(TEXT, value(tool("-RC2", "-d", withFile, "-f", file), "Decrypted value"));
	}

	public void testWrongArgumentsShowTheUsage() throws Exception {
		// The cases are no arguments, an unknown option, -FIPS with no key, and -p with no value.
		// Each must print the usage and exit with status 0.
		String[][] wrong = { {}, { "-RC2", "-x", TEXT }, { "-FIPS", "-p", TEXT }, { "-JSAFE", "-p" } };
		for (String[] args : wrong) {
			String output = child(JSafeTools.class.getName(), args);
			assertTrue(output, output.contains("Usage:") && output.endsWith("exit 0"));
		}
	}

	public void testGenerateKeyWritesTheNamedFileOnly() throws Exception {
		File keyFile = new File(dir, "gen/FIPSkey.dat");
		// In process, a path named FIPSkey.dat gets a 32-byte key, and the missing gen directory
		// is created.
		GenerateKey.main(new String[] { keyFile.getPath() });
		assertEquals(32, keyOf(keyFile).length);

		File other = new File(dir, "other.dat");
		// Any other file name only prints the naming message and exits 0, and no file is written.
		String output = child(GenerateKey.class.getName(), other.getPath());
		assertTrue(output, output.contains("FIPS key file name should be FIPSKey.dat.") && output.endsWith("exit 0"));
		assertFalse(other.exists());
	}

	public void testTextMethods() throws Exception {
		char[] password = "a password".toCharArray();
		assertEquals(TEXT, JSafeTools.decryptText(password, JSafeTools.encryptText(password, TEXT)));
		assertEquals(TEXT, JSafeTools.decryptText("env", JSafeTools.encryptText("env", TEXT)));
		File file = params("PSKey", "file password");
		String encrypted = JSafeTools.encryptText(file, TEXT);
		assertEquals(TEXT, JSafeTools.decryptText(file, encrypted));
		// Without the parameter file, a different password is used and a different text comes
		// back.
		assertFalse(TEXT.equals(JSafeTools.decryptText(encrypted)));

		// A null text gives null, and an empty text gives an empty result in both directions.
		assertNull(JSafeTools.encryptText("0", null));
		assertEquals("", JSafeTools.decryptText(""));
		assertEquals("", JSafeTools.encryptTextUsingRC2(""));
		// A null value gives null even though no key file exists at that path.
		assertNull(JSafeTools.decryptUsingFIPS(dir + "/FIPSkey.dat", null));
	}
}
