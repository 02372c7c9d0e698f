package com.talbevel.idmutils;

import java.util.Collection;
import java.util.Iterator;

/**
 * Provides basic utility functions for String-related tasks.
 */
public class StringUtil {


   /**
    * Static, so the setting is shared by every caller of this class.
    */
   private static boolean _useWSHack = false;

   /**
    * This method indicates if the workaround for WebSphere's handling
    * of String.intern() is in use.
    *
    * @return true if we are using the hack, false otherwise
    */
   public static boolean useWebSphereHack() { return _useWSHack; }
   /**
    * This method sets whether the workaround for WebSphere's handling
    * of String.intern() is in use.
    *
    * @param newVal set to true if you want to use the hack, false if not
    */
   public static void setWebSphereHack(boolean newVal) { _useWSHack = newVal; }

   /**
    * Returns true if every <tt>String</tt> in the array matches, ignoring case,
    * a <tt>String</tt> in the collection. Returns false for an empty array.
    * @param collection the strings to search
    * @param stringArray the strings to look for
    * @return boolean
    */
   public static boolean compareStrings(Collection collection,
      String[] stringArray) {
      Iterator iter = null;
      boolean match = false;
      // match starts false, so an empty array gives false. The loop stops at the first value that
      // is not found.
      for (int index = 0; index < stringArray.length ; index++) {
         match = false;
         String compareValue = stringArray[index];
         iter = collection.iterator();
         while (iter.hasNext()) {
            // Collection elements must be Strings, and a null element throws NullPointerException.
            // A null array entry matches nothing.
            String compareTo = (String)iter.next();
            if (compareTo.equalsIgnoreCase(compareValue)) {
               match = true;
               break;
            }
         }
         if (!match) {
            return match;
         }
      }
      return match;
   }

   /**
    * Returns an interned copy of the string when the WebSphere workaround
    * is enabled, otherwise the string itself.
    *
    */
   public static String hackWebsphereString(String s) {
      if (useWebSphereHack()) {
         String ret = null;
         if (s == null) {
            ret = null;
         } else {
            // Copying the characters first makes a new String instance, and intern() then returns
            // the pooled canonical copy of that text.
            ret = new String(s.toCharArray()).intern();
         }
         return ret;
      } else {
         return s;
      }
   }

}
