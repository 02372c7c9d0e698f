package com.talbevel.idmutils;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks up localized strings in a resource bundle for a locale. Instances
 * are cached per locale and bundle name.
 *
 */
public class Localizer implements Serializable
{
   private static final long serialVersionUID = -7571156427454700634L;

   /** logger */
   private static Logger log =
      LoggerFactory.getLogger(Localizer.class);

   /** default resource bundle package */
   public static final String DEFAULT_RESOURCE_PACKAGE = "resourceBundles.";

   /** missing resource identifier */
   public static final String MISSING = "???";

   /** default bundle name */
   private static final String DEFAULT_BUNDLE_NAME =
      DEFAULT_RESOURCE_PACKAGE + "IMSResources";

   /** fallback bundle name */
   private static final String FALLBACK_BUNDLE_NAME =
      "com.talbevel.IMSResources";

   /** resource bundle key identifier */
   private static final String KEY = "key: ";

   /** resource bundle identifier */
   private static final String BUNDLE = "bundle: ";

   /** cache of known Instances of localizer objects */
   private static Hashtable allLocalizers = new Hashtable();

   /** localization prefix for strings */
   public static final String l10n_prefix = "imstask.label.";

   /** ThreadLocale map */
   private static Map threadLocaleMap = Collections.synchronizedMap(new HashMap());
   /**
    * Matches ${bundle=B:key=K}, ${key=K}, or imstask.label. followed by non-whitespace. The label
    * form runs to the next whitespace, so trailing punctuation becomes part of the key.
    */
   private static final Pattern localizationSyntax = 
      Pattern.compile("\\$\\{(?:bundle=[^:}]+:)?key=[^}]+\\}|imstask\\.label\\.(\\S+)");
      
   /** ResourceBundle that strings are read from */
   private transient ResourceBundle rb;

   /** locale of Localizer */
   private Locale locale;

   /** bundle name of Localizer */
   private String bundleName;

   /**
    * returns the Localizer using the current thread's locale and the default
    * resource bundle IMSResources.
    */
   public static Localizer getInstance() {
      return getInstance(null, null);
   }

   /**
    * returns the Localizer for the requested resource bundle and the current
    * thread's locale
    *
    * @param bundleName resource bundle to be used for localized strings
    */
   public static Localizer getInstance(String bundleName) {
      return getInstance(null, bundleName);
   }

   /**
    * returns the Localizer for the requested locale and the default resource
    * bundle IMSResources.
    *
    * @param locale Locale to use in localization
    */
   public static Localizer getInstance(Locale locale) {
      return getInstance(locale, null);
   }

   /**
    * returns the Localizer for the requested resource bundle and locale
    *
    * @param locale Locale to use in localization
    * @param bundleName resource bundle to be used for localized strings
    */
   public static Localizer getInstance(Locale locale, String bundleName) {
      if (locale == null) {
         locale = getThreadLocale();
      }
      if (bundleName == null) {
         bundleName = DEFAULT_BUNDLE_NAME;
      }
      // For example "en_US:resourceBundles.IMSResources", which gives one cached instance per
      // locale and bundle name.
      String localizerKey = locale.toString() + ":" + bundleName;
      Localizer localizer = (Localizer)allLocalizers.get(localizerKey);
      if (localizer != null) {
         return localizer;
      }
      synchronized(Localizer.class) {
         localizer = new Localizer(locale, bundleName);
         allLocalizers.put(localizerKey, localizer);
      }
      return localizer;
   }

   /**
    * creates a Localizer with the specified locale and bundle name
    */
   private Localizer(Locale locale, String bundleName) {
      this.locale = locale;
      this.bundleName = bundleName;
   }

   /**
    * returns the resource string, given a property string representing a
    * key name. returns a "???key: ...???" marker if the key is not found.
    *
    * @param property property name used to identify a string
    */
   public String getLocalizedString(String property) {
      // The bundle is loaded on the first lookup, not at construction, and is loaded again after
      // deserialization because rb is transient.
      if (rb == null) {
         rb = getResourceBundle(bundleName, locale);
         if (rb == null) {
            // A missing custom bundle leaves rb null, so the load is retried on every call.
            if (!bundleName.equals(DEFAULT_BUNDLE_NAME)) {
               /*
                * if a resource bundle other than the default bundle was
                * requested, and it does not exist, do not return a string
                * from another bundle
                */
               return MISSING + BUNDLE + bundleName + MISSING;
            }
            else {
               // This instance switches to the fallback bundle for good, and getBundleName reports
               // the fallback name from then on.
               bundleName = FALLBACK_BUNDLE_NAME;
               rb = getResourceBundle(bundleName, locale);
               if (rb == null) {
                  /*
                   *  resource bundle not found, do not attempt to get string.
                   */
                  return MISSING + BUNDLE + DEFAULT_BUNDLE_NAME + "/" + FALLBACK_BUNDLE_NAME + MISSING;
               }
            }
         }
      }

      // rb is a correct resource bundle. Attempt to get a string from it.
      try {
         // An unknown key or a non-String value throws here, and both give a marker such as
         // "???key: foo???".
         return rb.getString(property);
      }
      catch (Exception ex) {
         log.debug("Property for " + property + " is missing");
         return MISSING + KEY + property + MISSING;
      }
   }

   /**
    * localized a property message and substitutes argument values
    *
    * @param property property name used to identify the message
    * @return the localized message
    */
   public String getFormattedString(String property, Object[] messageArgs)
   {
      String msg = getLocalizedString(property);
      // Without arguments the pattern is not applied, so doubled quotes ('') and braces stay in
      // the text as written.
      if (messageArgs != null && messageArgs.length > 0) {
         // The formatter uses this localizer's locale, so numbers and dates are formatted for it.
         MessageFormat formatter = new MessageFormat("");
         formatter.setLocale(getLocale());
         formatter.applyPattern(msg);
         msg = formatter.format(messageArgs);
      }
      return msg;
   }

   /**
    * localizes a String that may be internationalized. Default - does not localize
    *
    * If a string starts with "imstask.label.", then treat it as a key in IMSResources,
    * retrieve the string by key and return.
    *
    * If the string starts with ${bundle=, but not ${bundle=<bundleName>:key=, 
    * treat it as unlocalizable, and return the string unchanged.
    * Otherwise, if the string begins with ${bundle=, then parse out the bundle
    * name and key, look up the bundle and return the localized String.
    *
    * if a string begins with ${key=, then the text within the brackets is
    * treated as a key to be retrieved from this localizer's bundle
    *
    * If the string isn't related to either, then return the string unchanged.
    *
    * @param property String to be localized
    * @return localized string, or an empty string for null input
    */
   public String getConditionallyLocalizedString(String property) {
      String retval = "";
      if (property != null) {
         if (property.startsWith(l10n_prefix)) {
            // localize token as an ims token
            return getLocalizedString(property);
         }
         else if (property.startsWith("${bundle=") && property.endsWith("}")) {
            // A bundle reference without ":key=" is returned unchanged.
            int keyPos = property.indexOf(":key=");
            if (keyPos > 0) {
               // we have bundle ref and key
               String bundleOverride = property.substring("${bundle=".length(), keyPos);
               // "${bundle=B:key=K}" gives bundle "B" and key "K". The key runs from ":key=" to
               // just before the closing brace.
               String key = property.substring(keyPos + ":key=".length(), property.length() - 1);
               // The override bundle is looked up with this localizer's locale.
               retval = Localizer.getInstance(getLocale(), bundleOverride).getLocalizedString(key);
            }
            else {
               // no key, treat it as unlocalizable string
               retval = property;
            }
         }
         else if(property.startsWith("${key=") && property.endsWith("}")) {
            // just a simple key
            String key = property.substring("${key=".length(), property.length() - 1);
            retval = getLocalizedString(key);
         }
         else {
            // default case - not localized
            retval = property;
         }
      }
      // if the input was null, then don't even try to localize it.
      return retval;
   }

   /**
    * Checks if the string looks like it might be a conditionally localized string.
    * @param property - the string to consider
    * @return - whether this 'could' be a localized, conditionally localized string
    */
   public boolean isConditionallyLocalizedString(String property) {
      boolean result = false;
      // Unlike getConditionallyLocalizedString, a null property throws NullPointerException here.
      if (property.startsWith(l10n_prefix)) {
         result=true;
      }
      else if (property.startsWith("${bundle=") && property.endsWith("}")) {
         result=true;
      }
      else if(property.startsWith("${key=") && property.endsWith("}")) {
         result=true;
      }
      return result;
   }

   /**
    * returns the locale of current localizer
    */
   public Locale getLocale() {
      return locale;
   }

   /**
    * returns the bundle name of current localizer
    */
   public String getBundleName() {
      return bundleName;
   }

   /**
    * returns the {@link #DEFAULT_BUNDLE_NAME}
    */
   public static String getDefaultBundleName() {
      return DEFAULT_BUNDLE_NAME;
   }

   /**
    * same as {@link #getDefaultBundleName()}
    */
   public static String getBaseName() {
      return getDefaultBundleName();
   }

   /**
    * Set ThreadLocale
    */
   public static void setThreadLocale(Locale locale) {
      // Keyed by the Thread object. The entry stays until removeThreadLocale is called, so a
      // pooled thread keeps its locale for later work.
      threadLocaleMap.put(Thread.currentThread(), locale);
   }

   /**
    * removes the locale associated with current thread locale.
    */
   public static void removeThreadLocale() {
      threadLocaleMap.remove(Thread.currentThread());
   }

   /**
    *   Get ThreadLocale, or the default locale if none is set
    */
   public static Locale getThreadLocale() {
      Locale threadLocale = (Locale)threadLocaleMap.get(Thread.currentThread());
      if (threadLocale == null) {
         threadLocale = Locale.getDefault();

      }
      return threadLocale;
   }

   /**
    * returns resource bundle for specified bundle name and locale
    *
    * @param bundleName name of resource bundle
    * @param locale locale of resource bundle
    */
   private ResourceBundle getResourceBundle(String bundleName, Locale locale) {
      ResourceBundle rb = null;
      try {
         // Uses the context class loader, and any failure to load gives null.
         rb = ResourceBundle.getBundle(bundleName, locale,
                                       Thread.currentThread().getContextClassLoader());
      }
      catch (Exception e) {
         rb = null;
      }

      return rb;
   }

   /**
    * Deserialization yields the cached instance for the same locale and bundle name, so the
    * transient bundle is loaded again on use.
    */
   private Object readResolve() throws ObjectStreamException {
      return getInstance(getLocale(), getBundleName());
   }

   /**
    * Examine a string to see if it contains any localization syntax (i.e.
    * ${bundle=<bundleName>:key=<localizationKey>}, ${key=<key>} or
    * imstask.label.<key>) that needs to be localized. Localize all substrings
    * that use localization syntax that are found.
    * 
    * @param s the text to localize
    * @return The passed-in string, with all localization syntax localized.
    */
   public final String localizeAll(CharSequence s) {
      StringBuffer b = new StringBuffer(s.length() + 100);
      Matcher m = localizationSyntax.matcher(s);
      while (m.find()) {
         // quoteReplacement keeps "$" and "\" in localized text literal instead of being read as
         // group references.
         m.appendReplacement(b, Matcher.quoteReplacement(getConditionallyLocalizedString(m.group())));
      }
      m.appendTail(b);
      return b.toString();
   }

   /**
    * Creates a language code, by concatenating the language code
    * with the country code, separated by a dash ("-"), as follows:
    * Java locale string:  ja_JP  -->  ja-JP
    * If the country code is empty, then just return the java language code.
    *
    * @param locale java locale
    * @return language code
    */
   public String getLanguageCode(Locale locale)
   {
      // The variant is dropped: "ja_JP" gives "ja-JP", and "fr" gives "fr".
      String langCode = locale.getLanguage();
      String country = locale.getCountry();
      if (country.length() > 0)
      {
         langCode += "-" + country;
      }
      return langCode;
   }
}
