/*
 * Reads, writes and invokes members along dot-separated paths through Lists, Maps and JavaBeans.
 * splitName breaks the path into parts. getProperty, setProperty and invokeMethod resolve every
 * part but the last with getSimpleProperty: a List is indexed by the part parsed as a number, a
 * Map is looked up by the part as key, and any other object is read through a getter found by
 * case-insensitive property name. The last part is then read, written or invoked. Before a write,
 * convertValue or convertValues turns values into the setter's type from their string form. Most
 * failures are caught and come back as null or false rather than as exceptions.
 */
package com.talbevel.idmutils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/*
 * Reads and writes properties of Maps, Lists and JavaBeans, addressed by
 * dot-separated names, and invokes methods by name.
 */
public class ImsPropertyUtils {

   /**
    * Gives null both when the path resolves to null and when any step along it fails.
    */
   public static String getPropertyAsString(Object bean, String name) {
      Object o = getProperty(bean, name);
      if (o != null) {
         return o.toString();
      }
      return null;
   }

   /**
    * With an empty path, for example "" or ".", no part is walked and the bean itself is returned;
    * a null at any step ends the loop and the result is null.
    */
   public static Object getProperty(Object bean, String name) {
      Object o = bean;
      String[] parts = splitName(name);
      for (int p = 0; o != null && p < parts.length; p++) {
         String part = parts[p];
         PropertyDescriptor pd = getPropertyDescriptor(o, part);
         // An indexed property uses the following part as its index, so "items.3" calls the
         // indexed getter with 3 and skips the part "3".
         if (pd != null && pd.getReadMethod() != null && isIndexed(pd)) {
            //this part is indexed, get the index number from the next part
            int index = 0;
            try {
               index = Integer.parseInt(parts[++p]);
               o = pd.getReadMethod().invoke(o, new Integer(index));
               continue;
            }
            catch (NumberFormatException ignore) {}
            catch (IllegalAccessException ignore) {}
            catch (InvocationTargetException ignore) {}
         }
         // Also reached when the indexed read fails, in which case the same part name is tried as
         // a plain property.
         o = getSimpleProperty(o, part);
      }
      return o;
   }

   /**
    * Delegates with no array, so the write uses the single value.
    */
   public static boolean setProperty(Object bean, String name, Object value) {
      return setProperty(bean, name, value, null);
   }

   /**
    * Delegates with no single value, so the write uses the array, which may be unwrapped to its
    * first element further on.
    */
   public static boolean setProperty(Object bean, String name, Object[] values) {
      return setProperty(bean, name, null, values);
   }

   /**
    * Walks the path the same way getProperty does; only the last part is written, and a null
    * intermediate object makes the method return false.
    */
   private static boolean setProperty(Object bean, String name,
                                      Object value, Object[] values) {
      boolean wasSet = false;
      Object o = bean;
      String[] parts = splitName(name);
      for (int p = 0; o != null && p < parts.length; p++) {
         String part = parts[p];
         PropertyDescriptor pd = getPropertyDescriptor(o, part);
         if (pd != null && isIndexed(pd)) {
            //this part is indexed, get the index number from the next part
            int index = 0;
            try {
               index = Integer.parseInt(parts[++p]);
               if (p == parts.length - 1) {
                  //this is the last part, it is the passed-in property to set
                  Class clazz = pd.getWriteMethod().getParameterTypes()[1];
                  // For example, values {"5","6"} written to an int element become the single
                  // value "5", which convertValue turns into Integer 5.
                  if (!clazz.isArray()
                        && values != null && values.length > 0) {
                     //an array was passed for an only-one-indexed-value
                     value = values[0];
                     values = null;
                  }
                  if (values != null) {
                     pd.getWriteMethod().invoke(
                        o, new Integer(index), convertValues(clazz, values));
                  }
                  else {
                     pd.getWriteMethod().invoke(
                        o, new Integer(index), convertValue(clazz, value));
                  }
               }
               else {
                  //this is not the last part, just get the indexed object
                  o = pd.getReadMethod().invoke(o, new Integer(index));
               }
               continue;
            }
            catch (NumberFormatException ignore) {}
            catch (IllegalAccessException ignore) {}
            catch (InvocationTargetException ignore) {}
         }

         // Any part that is not indexed and is the last in the path goes to setSimpleProperty,
         // whose result becomes the return value.
         if (p == parts.length - 1) {
            //this is the last part, it is the passed-in property to set
            wasSet = setSimpleProperty(o, part, value, values);
         }
         else {
            //this is not the last part, just get the object
            o = getSimpleProperty(o, part);
         }
      }
      return wasSet;
   }

   /**
    * A List takes the name only as a number, so "x" on a List gives null. A Map takes the name as
    * its key.
    */
   public static Object getSimpleProperty(Object bean, String name) {
      Object value = null;
      if (bean instanceof List) {
         try {
            int index = Integer.parseInt(name);
            value = ((List)bean).get(index);
         }
         catch (NumberFormatException ignore) {}
      }
      else if (bean instanceof Map) {
         try {
            value = ((Map)bean).get(name);
         }
         catch (IllegalArgumentException ignore) {}
      }
      else {
         value = getIntrospectedProperty(bean, name);
      }
      return value;
   }

   /**
    * The getter is called with no arguments; if it needs arguments, the IllegalArgumentException
    * is caught and null is returned.
    */
   public static Object getIntrospectedProperty(Object bean, String name) {
      Object value = null;
      PropertyDescriptor pd = getPropertyDescriptor(bean, name);
      if (pd != null && pd.getReadMethod() != null) {
         try {
            value = pd.getReadMethod().invoke(bean, (Object[])null);
         }
         catch (IllegalAccessException ignore) {}
         catch (IllegalArgumentException ignore) {}
         catch (InvocationTargetException ignore) {}
      }
      return value;
   }

   public static boolean setSimpleProperty(
      Object bean, String name, Object value) {
      return setSimpleProperty(bean, name, value, null);
   }

   public static boolean setSimpleProperty(
      Object bean, String name, Object[] values) {
      return setSimpleProperty(bean, name, null, values);
   }

   /**
    * Unlike setIntrospectedProperty, an array is unwrapped only when it has exactly one element. A
    * longer array is stored whole as one List element or Map value.
    */
   private static boolean setSimpleProperty(Object bean, String name,
                                            Object value, Object[] values) {
      if (bean instanceof List) {
         try {
            int index = Integer.parseInt(name);
            if (values != null && values.length == 1) {
               //an array was passed for an only-one-indexed-value
               value = values[0];
               values = null;
            }
            if (values != null) {
               ((List)bean).set(index, values);
            }
            else {
               ((List)bean).set(index, value);
            }
            return true;
         }
         catch (NumberFormatException ignore) {}
      }
      else if (bean instanceof Map) {
         try {
            if (values != null && values.length == 1) {
               //an array was passed for an only-one-indexed-value
               value = values[0];
               values = null;
            }
            // A non-null scalar wins; when both are null, put stores null under the name.
            if (value != null) {
               ((Map)bean).put(name, value);
            }
            else {
               ((Map)bean).put(name, values);
            }
            return true;
         }
         catch (IllegalArgumentException ignore) {}
         catch (FWNotImplementedException ignore) {}
      }
      else {
         return setIntrospectedProperty(bean, name, value, values);
      }
      return false;
   }

   public static boolean setIntrospectedProperty(
      Object bean, String name, Object value) {
      return setIntrospectedProperty(bean, name, value, null);
   }

   public static boolean setIntrospectedProperty(
      Object bean, String name, Object[] values) {
      return setIntrospectedProperty(bean, name, null, values);
   }

   /**
    * Parameter 0 of the setter is the target type. A non-empty array given to a setter that takes
    * no array is reduced to its first element, so {"true"} for a boolean setter becomes
    * Boolean.TRUE.
    */
   private static boolean setIntrospectedProperty(Object bean, String name,
                                                  Object value, Object[] values) {
      PropertyDescriptor pd = getPropertyDescriptor(bean, name);
      if (pd != null && pd.getWriteMethod() != null) {
         Class clazz = pd.getWriteMethod().getParameterTypes()[0];
         if (!clazz.isArray()
               && values != null && values.length > 0) {
            //an array was passed for an only-one-indexed-value
            value = values[0];
            values = null;
         }
         try {
            if (values != null) {
               // The converted array is wrapped in an Object[] so that invoke passes it as the
               // setter's one argument rather than spreading its elements as separate arguments.
               pd.getWriteMethod().invoke(
                  bean, new Object[] { convertValues(clazz, values) });
            }
            else {
               pd.getWriteMethod().invoke(bean, convertValue(clazz, value));
            }
            // A NumberFormatException from conversion is an IllegalArgumentException, so a value
            // like "abc" for an int setter makes this method return false.
            return true;
         }
         catch (IllegalAccessException ignore) {}
         catch (IllegalArgumentException ignore) {}
         catch (InvocationTargetException ignore) {}
      }
      return false;
   }

   /**
    * Any descriptor with a matching name counts, whether it has a getter, a setter or both.
    */
   public static boolean hasIntrospectedProperty(Object bean, String name) {
      return getPropertyDescriptor(bean, name) != null;
   }

   public static boolean invokeMethod(Object bean, String name) {
      return invokeMethod(bean, name, new Object[0]);
   }

   public static boolean invokeMethod(Object bean, String name, Object value) {
      return invokeMethod(bean, name, new Object[] {value});
   }

   /**
    * Every part but the last is resolved as a property, and the last part names the method. A null
    * intermediate object gives false.
    */
   public static boolean invokeMethod(
      Object bean, String name, Object[] values) {
      boolean wasInvoked = false;
      Object o = bean;
      String[] parts = splitName(name);
      for (int p = 0; o != null && p < parts.length; p++) {
         String part = parts[p];
         if (p == parts.length - 1) {
            //this is the last part, it is the passed-in property to invoke
            wasInvoked = invokeSimpleMethod(o, part, values);
         }
         else {
            //this is not the last part, just get the object
            o = getSimpleProperty(o, part);
         }
      }
      return wasInvoked;
   }

   private static boolean invokeSimpleMethod(
      Object bean, String name, Object[] values) {
      return invokeIntrospectedMethod(bean, name, values);
   }

   private static boolean invokeIntrospectedMethod(
      Object bean, String name, Object[] values) {
      // The parameter types are the runtime classes of the arguments, so each argument must be
      // non-null. getMethod then matches declared types exactly, so an Integer argument does not
      // find a method declared with int.
      Class[] parameterTypes = new Class[values.length];
      for (int i = 0; i < values.length; i++) {
         parameterTypes[i] = values[i].getClass();
      }
      Method m = null;
      try {
         m = bean.getClass().getMethod(name, parameterTypes);
      }
      catch (NoSuchMethodException ignore) {}
      // Exceptions thrown inside the invoked method arrive as InvocationTargetException and turn
      // into false.
      if (m != null) {
         try {
            m.invoke(bean, values);
            return true;
         }
         catch (InvocationTargetException ignore) {}
         catch (IllegalAccessException ignore) {}
      }
      return false;
   }

   /**
    * Returns the first descriptor whose name matches ignoring case, so "FirstName" finds
    * firstName; no match gives null.
    */
   private static PropertyDescriptor getPropertyDescriptor(
      Object bean, String name) {
      try {
         PropertyDescriptor[] pds = Introspector.getBeanInfo(
            bean.getClass()).getPropertyDescriptors();
         for (int i = 0; i < pds.length; i++) {
            PropertyDescriptor pd = pds[i];
            if (pd.getName().equalsIgnoreCase(name)) {
               return pd;
            }
         }
      }
      catch (IntrospectionException ignore) {
         return null;
      }
      return null;
   }

   /**
    * Values are converted for int, long, boolean, char and String targets and their wrappers, from
    * the value's toString. For example, "42" to int gives Integer 42. Other target types get the
    * value unchanged.
    */
   private static Object convertValue(Class clazz, Object value) {
      if (clazz == int.class || clazz == Integer.class) {
         if (value instanceof Integer) {
            return value;
         }
         return new Integer(value.toString());
      }
      if (clazz == long.class || clazz == Long.class) {
         if (value instanceof Long) {
            return value;
         }
         return new Long(value.toString());
      }
      if (clazz == boolean.class || clazz == Boolean.class) {
         if (value instanceof Boolean) {
            return value;
         }
         //any string other than "true" (ignoring case) becomes false
         return new Boolean(value.toString());
      }
      if (clazz == char.class || clazz == Character.class) {
         if (value instanceof Character) {
            return value;
         }
         // Only the first character is kept, so "yes" becomes 'y'.
         return new Character(value.toString().charAt(0));
      }
      if (clazz == String.class) {
         if (value instanceof String) {
            return value;
         }
         return value.toString();
      }
      return value;
   }

   /**
    * Chooses the conversion by the array's component type and builds a wrapper or String array
    * element by element. An array of the matching wrapper type is returned as is, and other
    * component types get the input back.
    */
   private static Object[] convertValues(Class clazz, Object[] values) {
      if (clazz.getComponentType() == int.class
            || clazz.getComponentType() == Integer.class) {
         if (values instanceof Integer[]) {
            return values;
         }
         Integer[] arr = new Integer[values.length];
         for (int i = 0; i < values.length; i++) {
            arr[i] = new Integer(values[i].toString());
         }
         return arr;
      }
      if (clazz.getComponentType() == long.class
            || clazz.getComponentType() == Long.class) {
         if (values instanceof Long[]) {
            return values;
         }
         Long[] arr = new Long[values.length];
         for (int i = 0; i < values.length; i++) {
            arr[i] = new Long(values[i].toString());
         }
         return arr;
      }
      if (clazz.getComponentType() == boolean.class
            || clazz.getComponentType() == Boolean.class) {
         if (values instanceof Boolean[]) {
            return values;
         }
         Boolean[] arr = new Boolean[values.length];
         for (int i = 0; i < values.length; i++) {
            //any string other than "true" (ignoring case) becomes false
            arr[i] = new Boolean(values[i].toString());
         }
         return arr;
      }
      if (clazz.getComponentType() == char.class
            || clazz.getComponentType() == Character.class) {
         if (values instanceof Character[]) {
            return values;
         }
         Character[] arr = new Character[values.length];
         for (int i = 0; i < values.length; i++) {
            arr[i] = new Character(values[i].toString().charAt(0));
         }
         return arr;
      }
      if (clazz.getComponentType() == String.class) {
         if (values instanceof String[]) {
            return values;
         }
         String[] arr = new String[values.length];
         for (int i = 0; i < values.length; i++) {
            arr[i] = values[i].toString();
         }
         return arr;
      }
      return values;
   }

   /**
    * A property counts as indexed when its read method takes arguments or its write method takes
    * more than one.
    */
   private static boolean isIndexed(PropertyDescriptor pd) {
      if (pd.getReadMethod() != null
            && pd.getReadMethod().getParameterTypes().length > 0) {
         return true;
      }
      if (pd.getWriteMethod() != null
            && pd.getWriteMethod().getParameterTypes().length > 1) {
         return true;
      }
      return false;
   }

   /**
    * StringTokenizer drops empty tokens, so "a..b." gives {"a","b"} and an empty name gives an
    * empty array.
    */
   public static String[] splitName(String name) {
      StringTokenizer tok = new StringTokenizer(name, ".");
      String[] parts = new String[tok.countTokens()];
      for (int i = 0; i < parts.length; i++) {
         parts[i] = tok.nextToken();
      }
      return parts;
   }
}
