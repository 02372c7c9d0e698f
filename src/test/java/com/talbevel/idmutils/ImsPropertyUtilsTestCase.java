/*
 * Tests ImsPropertyUtils reading, writing and invoking members of a Person bean by name. Values
 * are converted from strings and arrays to the property's type. Dotted paths step through bean
 * properties, Map keys and List indexes, and a missing link makes a get return null and a set
 * return false.
 */
package com.talbevel.idmutils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * ImsPropertyUtils on beans, Maps and Lists addressed by dotted names.
 */
public class ImsPropertyUtilsTestCase extends TestCase {

	/**
	 * Provides each kind of target: plain and boolean properties, an array, a nested bean, a map
	 * and a list reached through getters only, and a one-argument method.
	 */
	public static class Person {
		private String name;
		private int age;
		private boolean active;
		private String[] tags;
		private Person friend;
		private Map<String, Object> attributes = new HashMap<String, Object>();
		private List<Object> items = new ArrayList<Object>(Arrays.asList("first", "second"));
		/**
		 * Package-private so the test can read what greet received.
		 */
		String greeted;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public boolean isActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public String[] getTags() { return tags; }
		public void setTags(String[] tags) { this.tags = tags; }
		public Person getFriend() { return friend; }
		public void setFriend(Person friend) { this.friend = friend; }
		public Map<String, Object> getAttributes() { return attributes; }
		public List<Object> getItems() { return items; }

		public void greet(String whom) {
			greeted = whom;
		}
	}

	/**
	 * Names match regardless of case, "42" is converted to an int, and {"TRUE", "false"} leaves
	 * the boolean true. Array elements become Strings, so Integer 2 becomes "2", and an unknown
	 * name gives false.
	 */
	public void testSetAndGetConvertedValues() {
		Person person = new Person();
		assertTrue(ImsPropertyUtils.setProperty(person, "name", "Ann"));
		assertTrue(ImsPropertyUtils.setProperty(person, "AGE", "42"));
		assertTrue(ImsPropertyUtils.setProperty(person, "active", new Object[] { "TRUE", "false" }));
		assertTrue(ImsPropertyUtils.setProperty(person, "tags", new Object[] { "a", Integer.valueOf(2) }));
		assertEquals("Ann", ImsPropertyUtils.getProperty(person, "name"));
		assertEquals(42, person.getAge());
		assertEquals("42", ImsPropertyUtils.getPropertyAsString(person, "age"));
		assertTrue(person.isActive());
		assertEquals(Arrays.asList("a", "2"), Arrays.asList(person.getTags()));
		assertFalse(ImsPropertyUtils.setProperty(person, "noSuchProperty", "x"));
		assertTrue(ImsPropertyUtils.hasIntrospectedProperty(person, "NAME"));
		assertFalse(ImsPropertyUtils.hasIntrospectedProperty(person, "noSuchProperty"));
	}

	/**
	 * friend.name passes through the nested bean, attributes.color stores "red" from the
	 * one-element array under a map key, and items.1 replaces list index 1. A non-numeric index or
	 * the null friend.friend gives null, and an empty path returns the object itself.
	 */
	public void testDottedNamesThroughMapsListsAndBeans() {
		Person person = new Person();
		person.setFriend(new Person());
		assertTrue(ImsPropertyUtils.setProperty(person, "friend.name", "Bob"));
		assertTrue(ImsPropertyUtils.setProperty(person, "attributes.color", new Object[] { "red" }));
		assertTrue(ImsPropertyUtils.setProperty(person, "items.1", "changed"));
		assertEquals("Bob", ImsPropertyUtils.getProperty(person, "friend.name"));
		assertEquals("red", ImsPropertyUtils.getProperty(person, "attributes.color"));
		assertEquals("changed", ImsPropertyUtils.getProperty(person, "items.1"));
		assertNull(ImsPropertyUtils.getProperty(person, "items.x"));
		assertNull(ImsPropertyUtils.getProperty(person, "friend.friend.name"));
		assertFalse(ImsPropertyUtils.setProperty(person, "friend.friend.name", "nobody"));
		assertSame(person, ImsPropertyUtils.getProperty(person, ""));
	}

	/**
	 * invokeMethod follows the path to the friend before calling greet. An argument of the wrong
	 * type gives false and leaves greet uncalled.
	 */
	public void testInvokeMethodByName() {
		Person person = new Person();
		person.setFriend(new Person());
		assertTrue(ImsPropertyUtils.invokeMethod(person, "friend.greet", "Carl"));
		assertEquals("Carl", person.getFriend().greeted);
		assertFalse(ImsPropertyUtils.invokeMethod(person, "greet", Integer.valueOf(1)));
		assertNull(person.greeted);
	}
}
