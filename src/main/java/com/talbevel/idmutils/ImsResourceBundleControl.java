package com.talbevel.idmutils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The ImsResourceBundleControl is an extension of the java.util.ResourceBundle.Control
 * class. It changes the candidate locales used for Chinese locales and otherwise
 * behaves like the default ResourceBundle.Control.
 */
public class ImsResourceBundleControl extends ResourceBundle.Control {
   /**
    * Returns the default candidate locales, adjusted for Chinese: for Hong Kong and
    * Macau the plain Chinese locale is replaced by Traditional Chinese, placed right
    * after the requested locale; for Taiwan the plain Chinese locale is removed.
    *
    * @param baseName
    *    A fully-qualified class name of the resource bundle to obtain its candidate locales.
    * @param locale
    *    A specified Locale for the resource bundle to obtain its candidate locales.
    * @return the candidate locales, in the order they are tried.
    */
   @Override
   public List<Locale> getCandidateLocales(String baseName, Locale locale) {
      // The list from the default implementation is changed in place and returned.
      List<Locale> superRetVal = super.getCandidateLocales(baseName, locale);
      if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
         String country = locale.getCountry();
         // Hong Kong and Macau get the same treatment, and the country code is compared ignoring
         // case.
         if ("HK".equalsIgnoreCase(country)) {
            // remove() changes nothing when the plain Chinese locale is not among the candidates.
            superRetVal.remove(Locale.CHINESE);
            // Position 1 puts Traditional Chinese right behind the first candidate and ahead of
            // the broader ones. The default list always ends with the root locale, so index 1 is
            // always in range.
            superRetVal.add(1, Locale.TRADITIONAL_CHINESE);
         }
         else if ("MO".equalsIgnoreCase(country)) {
            superRetVal.remove(Locale.CHINESE);
            superRetVal.add(1, Locale.TRADITIONAL_CHINESE);
         }
         else if ("TW".equalsIgnoreCase(country)) {
            // Nothing is added for Taiwan, so after the Taiwan-specific candidates the lookup goes
            // straight to the remaining ones and the root bundle.
            superRetVal.remove(Locale.CHINESE);
         }
      }

      return superRetVal;
   }


   /**
    * Returns the locale to fall back to when no bundle is found for the
    * candidate locales. Uses the default implementation.
    *
    * @param baseName
    *    A fully-qualified class name of the resource bundle to obtain its default locale.
    * @param locale
    *    The locale for which no bundle was found.
    * @return the fallback locale.
    */
   @Override
   public Locale getFallbackLocale(String baseName, Locale locale) {
      return super.getFallbackLocale(baseName, locale);
   }


   /**
    * Returns the formats used to load the bundle. Uses the default implementation.
    *
    * @param baseName
    *    A fully-qualified class name of the resource bundle to obtain all of the formats.
    * @return a list of Strings that provide the formats available for this ResourceBundle instance.
    */
   @Override
   public List<String> getFormats(String baseName) {
      return super.getFormats(baseName);
   }


   /**
    * This returns the new Bundle from the corresponding information provided.
    *
    * @param baseName
    *    A fully-qualified class name of the resource bundle from which a ResourceBundle
    *    is to be constructed.
    * @param locale
    *    Locale of the resource bundle from which a ResourceBundle is to be
    *    constructed.
    * @param format
    *    The format of the resource bundle from which a ResourceBundle is
    *    to be constructed.
    * @param loader
    *    ClassLoader used to construct the ResourceBundle.
    * @param reload
    *    Specifies whether to reload the resource bundle.
    * @return a java.util.ResourceBundle.
    *
    * @throws java.io.IOException if a ResourceBundle.Control.newBundle call failed.
    * @throws java.lang.InstantiationException if a ResourceBundle.Control.newBundle call failed.
    * @throws java.lang.IllegalAccessException if a ResourceBundle.Control.newBundle call failed.
    */
   @Override
   public ResourceBundle newBundle(String baseName, Locale locale, String format,
         ClassLoader loader, boolean reload) throws IOException,
         InstantiationException, IllegalAccessException {
      return super.newBundle(baseName, locale, format, loader, reload);
   }


   /**
    * This method returns the name of the ResourceBundle for the given locale.
    *
    * @param baseName
    *    A fully-qualified class name of the resource bundle.
    * @param locale
    *    Locale of the resource bundle.
    *
    * @return a java.util.String which contains the qualified name of the ResourceBundle.
    */
   @Override
   public String toBundleName(String baseName, Locale locale) {
      return super.toBundleName(baseName, locale);
   }
}
