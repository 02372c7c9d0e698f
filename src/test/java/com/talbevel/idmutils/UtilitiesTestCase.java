/*
 * Tests the smaller idmutils helpers one at a time: application info, CData, ClassUtil resources,
 * Vector set operations, GUIDs, stream copy, LDAP escaping, nesting flat maps, StringUtil and
 * UnicenterDate text. printed captures what a main method writes to System.out.
 */
package com.talbevel.idmutils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * The smaller utilities of com.talbevel.idmutils.
 */
public class UtilitiesTestCase extends TestCase {

	/**
	 * Output goes to the buffer while main runs, with autoflush on; the finally puts the real
	 * System.out back even if main throws.
	 */
	private static String printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/**
	 * An unknown key is returned as its own value.
	 */
	public void testApplicationInfo() {
		ApplicationInfoHelper info = ApplicationInfoHelper.getInstance();
		assertEquals("/user", info.getUserContext());
		assertEquals("/manage", info.getManagementContext());
		assertEquals("java:/", info.getJndiJdbcPrefix());
		assertEquals("no.such.key", info.lookup("no.such.key"));
	}

	/**
	 * encode wraps text in a CDATA block. An already wrapped block comes back as the same object
	 * unless false is passed, which wraps it again. decode unwraps a block and returns plain text
	 * as is.
	 */
	public void testCData() {
		String block = CData.encode("a<b");
		assertEquals("<![CDATA[a<b]]>", block);
		assertSame(block, CData.encode(block));
		assertEquals("<![CDATA[" + block + "]]>", CData.encode(block, false));
		assertEquals("a<b", CData.decode(block));
		assertEquals("plain", CData.decode("plain"));
	}

	/**
	 * The context loader has a null parent and a findResources that lists the same URL twice;
	 * getResources must yield it once. The original loader is put back in finally.
	 */
	public void testClassUtilGivesEachResourceOnce() throws Exception {
		final URL url = UtilitiesTestCase.class.getResource("/i18ntest.properties");
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(new ClassLoader(null) {
			protected Enumeration<URL> findResources(String name) {
				return Collections.enumeration(Arrays.asList(url, url));
			}
		});
		try {
			Iterator it = ClassUtil.getResources("i18ntest.properties");
			assertEquals(url, it.next());
			assertFalse(it.hasNext());
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	/**
	 * With a = A,B,C,A and b = A,D: UNIQUEOFA gives B and C, UNIQUEOFB gives D, the literal
	 * "INTERSECT" gives A once, and UNION gives four distinct elements. An unknown operation gives
	 * null.
	 */
	public void testCollectionOperations() {
		Vector a = new Vector(Arrays.asList("A", "B", "C", "A"));
		Vector b = new Vector(Arrays.asList("A", "D"));
		assertEquals(new HashSet(Arrays.asList("B", "C")), new HashSet(CollectionUtil.performOp(a, b, CollectionUtil.UNIQUEOFA)));
		assertEquals(Arrays.asList("D"), CollectionUtil.performOp(a, b, CollectionUtil.UNIQUEOFB));
		assertEquals(Arrays.asList("A"), CollectionUtil.performOp(a, b, "INTERSECT"));
		Vector union = CollectionUtil.performOp(a, b, CollectionUtil.UNION);
		assertEquals(4, union.size());
		assertEquals(new HashSet(Arrays.asList("A", "B", "C", "D")), new HashSet(union));
		assertNull(CollectionUtil.performOp(a, b, "difference"));

		assertEquals(" A\n" + System.lineSeparator(), printed(() -> CollectionUtil.main(new String[0])));
	}

	/**
	 * getGUID gives hyphen-joined groups of 8 hex digits, the last 1 to 8 long. getGUID(object)
	 * gives four 8-digit groups, one being the object's identity hash. Repeated calls differ, and
	 * main prints 20 lines.
	 */
	public void testGUIDs() {
		String guid = GUIDGenerator.getGUID();
		assertTrue(guid, guid.matches("([0-9a-f]{8}-)*[0-9a-f]{1,8}"));
		assertFalse(guid.equals(GUIDGenerator.getGUID()));
		Object object = new Object();
		String objectGuid = GUIDGenerator.getGUID(object);
		assertTrue(objectGuid, objectGuid.matches("[0-9a-f]{8}(-[0-9a-f]{8}){3}"));
		// %08x zero-pads, so a small hash still fills its 8-digit group.
		assertTrue(objectGuid.contains(String.format("-%08x-", System.identityHashCode(object))));
		assertFalse(objectGuid.equals(GUIDGenerator.getGUID(object)));

		assertEquals(20, printed(() -> GUIDGenerator.main(new String[0])).split("\\R").length);
	}

	public void testCopyStream() throws Exception {
		byte[] data = new byte[1000];
		// A fixed seed makes the bytes the same on every run.
		new java.util.Random(1).nextBytes(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IOUtil.copyStream(new ByteArrayInputStream(data), out);
		assertTrue(Arrays.equals(data, out.toByteArray()));
	}

	/**
	 * escape turns ( ) \ into \28 \29 \5c, and also * into \2a when the flag is true. Input that
	 * needs no change comes back as the same object, and null gives null. IPv6 addresses are
	 * trimmed and bracketed. escapeSpecialCharacters doubles a backslash and puts one before a
	 * slash.
	 */
	public void testLdapEscapes() {
		assertEquals("a\\28b\\29*\\5cc", LdapUtil.escape("a(b)*\\c", false));
		assertEquals("a\\2a", LdapUtil.escape("a*", true));
		String plain = "plain*";
		assertSame(plain, LdapUtil.escape(plain, false));
		assertNull(LdapUtil.escape(null, true));

		assertEquals("[::1]", LdapUtil.encloseIPv6Address(" ::1 "));
		assertEquals("[::1]", LdapUtil.encloseIPv6Address("[::1]"));
		assertEquals("host", LdapUtil.encloseIPv6Address("host"));

		assertEquals("cn=a\\\\b\\/c", LdapUtil.escapeSpecialCharacters("cn=a\\b/c"));
	}

	/**
	 * Each dotted key becomes a chain of nested TreeMaps, so toString lists keys in sorted order
	 * at every level.
	 */
	public void testMapOfMaps() {
		Map<String, Object> flat = new HashMap<String, Object>();
		flat.put("stuff.parent.child.attr", "1");
		flat.put("stuff.parent.child2.attr", "2");
		flat.put("top", "3");
		TreeMap tree = MapUtil.toMapOfMaps(flat);
		assertEquals("{stuff={parent={child={attr=1}, child2={attr=2}}}, top=3}", tree.toString());
	}

	/**
	 * compareStrings ignores case, is false when a value differs, and is false for an empty array.
	 */
	public void testStringUtil() {
		List<String> collection = Arrays.asList("Foo", "bar");
		assertTrue(StringUtil.compareStrings(collection, new String[] { "FOO", "BAR" }));
		assertFalse(StringUtil.compareStrings(collection, new String[] { "foo", "baz" }));
		assertFalse(StringUtil.compareStrings(collection, new String[0]));

		String copy = new String("hack");
		assertSame(copy, StringUtil.hackWebsphereString(copy));
		// With the static hack on, the pooled String equal to the literal comes back instead of
		// the copy; finally turns it off for other tests.
		StringUtil.setWebSphereHack(true);
		try {
			assertSame("hack", StringUtil.hackWebsphereString(copy));
		} finally {
			StringUtil.setWebSphereHack(false);
		}
	}

	/**
	 * February 1, 2024 formats as "0000124032" and parses back to the same instant. A string of
	 * the wrong length or with a non-digit throws ParseException.
	 */
	public void testUnicenterDate() throws Exception {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2024, Calendar.FEBRUARY, 1);
		assertEquals("0000124032", new UnicenterDate(cal.getTime()).toString());
		assertEquals(cal.getTime().getTime(), UnicenterDate.valueOf("0000124032").getTime());
		for (String bad : new String[] { "124032", "00001240x2" }) {
			try {
				UnicenterDate.valueOf(bad);
				fail(bad);
			} catch (ParseException expected) {
			}
		}
	}
}
