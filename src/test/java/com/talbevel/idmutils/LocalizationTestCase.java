/*
 * Tests I18N, Localizer and ImsResourceBundleControl with bundles on the test class path and a US
 * default locale. I18N keeps static state, so setUp resets it. tearDown removes Localizer's thread
 * locale so neither leaks into the next test.
 */
package com.talbevel.idmutils;

import java.util.Locale;
import java.util.ResourceBundle;

import junit.framework.TestCase;

/**
 * I18N, Localizer and ImsResourceBundleControl with the tests' own bundles.
 */
public class LocalizationTestCase extends TestCase {

	private Locale defaultLocale;

	protected void setUp() {
		defaultLocale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		I18N.reset();
	}

	protected void tearDown() {
		Locale.setDefault(defaultLocale);
		Localizer.removeThreadLocale();
	}

	/**
	 * Lookups search the bundles passed to init and fill {0}, {1} from the arguments. A missing
	 * key gives the "*** key not found ***" text from lookup and null from quietLookup. A bundle
	 * that does not exist can be passed to init without error and behaves the same.
	 */
	public void testI18NLookups() {
		I18N.init("i18ntest");
		I18N.init("i18nother");
		assertEquals("Plain text", I18N.lookup("plain"));
		assertEquals("Hello A and 2", I18N.lookup("greeting", (Object) "A", Integer.valueOf(2)));
		assertEquals("Hello A and B", I18N.formatArgs("greeting", new Object[] { "A", "B" }));
		assertEquals("Other bundle", I18N.lookup("i18nother", "other"));
		assertEquals("*** key not found: missing ***", I18N.lookup("missing"));
		assertNull(I18N.quietLookup("missing"));

		I18N.init("no.such.bundle");
		assertEquals("*** key not found: k ***", I18N.lookup("no.such.bundle", "k", "arg"));
		assertNull(I18N.quietLookup("no.such.bundle", "k"));
	}

	/**
	 * The second init with the same name does not call the loader again, so the count stays 1.
	 */
	public void testI18NLoadsABundleOnce() {
		final int[] loads = { 0 };
		I18N.IResourceBundleLoader loader = new I18N.IResourceBundleLoader() {
			public ResourceBundle loadBundle(String name) {
				loads[0]++;
				return ResourceBundle.getBundle(name);
			}
		};
		I18N.init("i18nonce", loader);
		I18N.init("i18nonce", loader);
		assertEquals(1, loads[0]);
		assertEquals("i18nonce", I18N.lookup("i18nonce", "key"));
	}

	/**
	 * getInstance returns the same Localizer for a locale with or without the default bundle name.
	 * A missing key gives "???key: ...???" and a missing bundle gives "???bundle: ...???". The
	 * French grouping space may be plain or narrow depending on the JDK, hence the replaces.
	 * Without a thread locale, the default, US, is used. getLanguageCode joins language and
	 * country with a hyphen.
	 */
	public void testLocalizerStrings() {
		Localizer english = Localizer.getInstance(Locale.ENGLISH);
		assertSame(english, Localizer.getInstance(Locale.ENGLISH, Localizer.getDefaultBundleName()));
		assertEquals("Title", english.getLocalizedString("title"));
		assertEquals("Titre", Localizer.getInstance(Locale.FRENCH).getLocalizedString("title"));
		assertEquals("Hello Bob, it is 1,234", english.getFormattedString("greeting", new Object[] { "Bob", Integer.valueOf(1234) }));
		assertEquals("Hello Bob, it is 1 234", Localizer.getInstance(Locale.FRENCH).getFormattedString("greeting",
			new Object[] { "Bob", Integer.valueOf(1234) }).replace('\u202f', ' ').replace('\u00a0', ' '));
		assertEquals("???key: missing???", english.getLocalizedString("missing"));
		assertEquals("???bundle: no.such.Bundle???", Localizer.getInstance(Locale.ENGLISH, "no.such.Bundle").getLocalizedString("k"));

		Localizer.setThreadLocale(Locale.FRENCH);
		assertEquals("Titre", Localizer.getInstance().getLocalizedString("title"));
		Localizer.removeThreadLocale();
		assertEquals(Locale.US, Localizer.getThreadLocale());

		assertEquals("ja-JP", english.getLanguageCode(Locale.JAPAN));
		assertEquals("fr", english.getLanguageCode(Locale.FRENCH));
	}

	/**
	 * "${bundle=X:key=K}" reads K from bundle X in the localizer's locale, and "${key=K}" reads
	 * from the default bundle. A bare key such as imstask.label.ok is resolved too. A form without
	 * a key and plain text come back unchanged, and null gives "". localizeAll replaces each form
	 * inside a longer string and leaves "$1".
	 */
	public void testLocalizerConditionalSyntax() {
		Localizer localizer = Localizer.getInstance(Locale.ENGLISH);
		assertEquals("Other name", localizer.getConditionallyLocalizedString("${bundle=resourceBundles.Other:key=name}"));
		// The bundle named is read in the localizer's locale, not the thread's.
		assertEquals("Titre", Localizer.getInstance(Locale.FRENCH).getConditionallyLocalizedString("${bundle=resourceBundles.IMSResources:key=title}"));
		assertEquals("Title", localizer.getConditionallyLocalizedString("${key=title}"));
		assertEquals("OK", localizer.getConditionallyLocalizedString("imstask.label.ok"));
		assertEquals("${bundle=resourceBundles.Other}", localizer.getConditionallyLocalizedString("${bundle=resourceBundles.Other}"));
		assertEquals("plain", localizer.getConditionallyLocalizedString("plain"));
		assertEquals("", localizer.getConditionallyLocalizedString(null));
		assertTrue(localizer.isConditionallyLocalizedString("${key=title}"));
		assertFalse(localizer.isConditionallyLocalizedString("plain"));

		assertEquals("Press OK for Title, Other name $1",
			localizer.localizeAll("Press imstask.label.ok for ${key=title}, ${bundle=resourceBundles.Other:key=name} $1"));
	}

	/**
	 * For zh_HK and zh_MO the second candidate is zh_TW, so the traditional bundle is found.
	 * Taiwan's candidates skip plain zh, while China's keep it.
	 */
	public void testChineseCandidateLocales() {
		ImsResourceBundleControl control = new ImsResourceBundleControl();
		for (String country : new String[] { "HK", "MO" }) {
			Locale locale = new Locale("zh", country);
			assertEquals(Locale.TRADITIONAL_CHINESE, control.getCandidateLocales("controltest", locale).get(1));
			assertEquals("traditional", ResourceBundle.getBundle("controltest", locale, control).getString("script"));
		}
		assertFalse(control.getCandidateLocales("controltest", Locale.TAIWAN).contains(Locale.CHINESE));
		assertTrue(control.getCandidateLocales("controltest", Locale.CHINA).contains(Locale.CHINESE));
	}
}
