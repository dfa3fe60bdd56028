/*
 * Provides static helpers that convert values between primitives, wrapper objects, strings and a
 * few library types (Locale, BigInteger, Date, InternetAddress), read and write JavaBeans
 * properties by name, and deserialize objects with a given class loader. Most methods are
 * stateless, and overloads are picked at compile time by the argument's static type. setProperty
 * parses its string value through toBasicType, choosing the target type from the setter's
 * parameter. Shared static state is limited to a lazily filled Integer cache used by getInteger
 * and two lazily created empty collections, so no call order is needed.
 */
package com.dorbevel.util;

import com.dorbevel.io.ClassLoaderObjectInputStream;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * This class provides a set of static helper methods
 * which can be used to convert to and from object and
 * primitive values without having to call the constructors
 * explicitly.
 */
public class ObjectUtils {

  /**
   * Bounds of the range that getInteger serves from INTEGER_CACHE; values outside it get a new
   * Integer each time.
   */
  private final static int INTEGER_CACHE_MIN_VALUE = -20;
  private final static int INTEGER_CACHE_MAX_VALUE = 100;
  /**
   * Shifts a value into a zero-based array index: with a minimum of -20 the offset is 20, so -20
   * maps to slot 0 and 100 maps to slot 120.
   */
  private final static int INTEGER_CACHE_OFFSET = -1 * INTEGER_CACHE_MIN_VALUE;
  private final static int INTEGER_CACHE_SIZE =
    INTEGER_CACHE_MAX_VALUE - INTEGER_CACHE_MIN_VALUE + 1;

  /**
   * Holds 121 slots (100 - (-20) + 1), all null until getInteger first asks for that value.
   */
  private final static Integer[] INTEGER_CACHE =
    new Integer[INTEGER_CACHE_SIZE];

  /**
   * Created on first use by getEmptyMap and getEmptySet and then handed to every caller.
   */
  private static Map emptyMap;
  private static Set emptySet;

  /**
   * Compares two objects for equality, also handling the case
   * that either one of both objects is null.
   *
   * @param a an object.
   * @param b another object.
   *
   * @return true if both objects are equals (both of them may be null).
   */
  public static final boolean equals(Object a, Object b) {
    // When a is null the result is true only if b is null too; otherwise the answer comes entirely
    // from a's equals, so equals(x, null) depends on how x handles null.
    if (a == null)
      return (b == null);

    return a.equals(b);
  }

  public static final Object toObject(Object v) {
    // Reference values pass through unchanged; the primitive overloads below box into a newly
    // constructed wrapper on each call.
    return v;
  }

  public static final Object toObject(boolean v) {
    return new Boolean(v);
  }

  public static final Object toObject(byte v) {
    return new Byte(v);
  }

  public static final Object toObject(short v) {
    return new Short(v);
  }

  public static final Object toObject(char v) {
    return new Character(v);
  }

  public static final Object toObject(int v) {
    return new Integer(v);
  }

  public static final Object toObject(float v) {
    return new Float(v);
  }

  public static final Object toObject(long v) {
    return new Long(v);
  }

  public static final Object toObject(double v) {
    return new Double(v);
  }

  public static final int toInt(Object v) {
    // Goes through the value's string form, so a null argument throws NullPointerException and
    // Double 1.5 ("1.5") throws NumberFormatException.
    return Integer.parseInt(v.toString());
  }

  public static final int toInt(String v) {
    return Integer.parseInt(v);
  }

  public static final int toInt(boolean v) {
    if (v)
      return 1;
    return 0;
  }

  public static final int toInt(byte v) {
    return (int)v;
  }

  public static final int toInt(short v) {
    return (int)v;
  }

  public static final int toInt(char v) {
    return (int)v;
  }

  public static final int toInt(int v) {
    return v;
  }

  public static final int toInt(float v) {
    // The cast truncates toward zero (3.9f becomes 3, -3.9f becomes -3), NaN becomes 0, and
    // out-of-range values clamp to Integer.MIN_VALUE or MAX_VALUE.
    return (int)v;
  }

  public static final int toInt(long v) {
    // Keeps only the low 32 bits: 4294967297L (2^32 + 1) becomes 1.
    return (int)v;
  }

  public static final int toInt(double v) {
    return (int)v;
  }

  public static final long toLong(Object v) {
    // As with toInt(Object), parsing the string form rejects decimals and throws on null.
    return Long.parseLong(v.toString());
  }

  public static final long toLong(String v) {
    return Long.parseLong(v);
  }

  public static final long toLong(boolean v) {
    if (v)
      return 1;
    return 0;
  }

  public static final long toLong(byte v) {
    return (long)v;
  }

  public static final long toLong(short v) {
    return (long)v;
  }

  public static final long toLong(char v) {
    return (long)v;
  }

  public static final long toLong(int v) {
    return (long)v;
  }

  public static final long toLong(float v) {
    return (long)v;
  }

  public static final long toLong(long v) {
    return v;
  }

  public static final long toLong(double v) {
    return (long)v;
  }

  public static final double toDouble(Object v) {
    return Double.parseDouble(v.toString());
  }

  public static final double toDouble(String v) {
    return Double.parseDouble(v);
  }

  public static final double toDouble(boolean v) {
    if (v)
      return 1;
    return 0;
  }

  public static final double toDouble(byte v) {
    return (double)v;
  }

  public static final double toDouble(short v) {
    return (double)v;
  }

  public static final double toDouble(char v) {
    return (double)v;
  }

  public static final double toDouble(int v) {
    return (double)v;
  }

  public static final double toDouble(float v) {
    return (double)v;
  }

  public static final double toDouble(long v) {
    return (double)v;
  }

  public static final double toDouble(double v) {
    return v;
  }

  public static final boolean toBoolean(Object v) {
    // Uses the string form, so only values printing as "true" in any case give true: Boolean.TRUE
    // is true, but Integer 1 is false.
    if (v == null)
      return false;
    return toBoolean(v.toString());
  }

  public static final boolean toBoolean(boolean v) {
    return v;
  }

  public static final boolean toBoolean(byte v) {
    return (v != 0);
  }

  public static final boolean toBoolean(short v) {
    return (v != 0);
  }

  public static final boolean toBoolean(char v) {
    return (v != 0);
  }

  public static final boolean toBoolean(int v) {
    return (v != 0);
  }

  public static final boolean toBoolean(float v) {
    // NaN compares unequal to 0, so a NaN argument yields true.
    return (v != 0);
  }

  public static final boolean toBoolean(long v) {
    return (v != 0);
  }

  public static final boolean toBoolean(double v) {
    return (v != 0);
  }

  public static final boolean toBoolean(String v) {
    // Literal-first comparison makes a null string give false rather than throw.
    return ("true".equalsIgnoreCase(v));
  }

  public static final String toString(Object v) {
    // Unlike String.valueOf, a null object gives null, not the text "null".
    if (v == null)
      return null;
    return v.toString();
  }

  public static final String toString(String v) {
    return v;
  }

  public static final String toString(boolean v) {
    return String.valueOf(v);
  }

  public static final String toString(byte v) {
    return String.valueOf(v);
  }

  public static final String toString(short v) {
    return String.valueOf(v);
  }

  public static final String toString(char v) {
    return String.valueOf(v);
  }

  public static final String toString(int v) {
    return String.valueOf(v);
  }

  public static final String toString(float v) {
    return String.valueOf(v);
  }

  public static final String toString(long v) {
    return String.valueOf(v);
  }

  public static final String toString(double v) {
    return String.valueOf(v);
  }

  public static final Object toBasicType(final String value,
                                         final String  type) {
    // A null value stays null for every type name, including unknown ones.
    if (value == null) {
      return null;
    }

    // A null type name skips every check and returns the string unchanged (last line).
    if (type != null) {
      if (type.equals("java.lang.String")) {
        return value;
      }

      if (type.equals("java.lang.Integer") ||
          type.equals("int")) {
        try {
          // Accepts only whole numbers in int range: "12" gives 12, "12.0" or "3000000000" end in
          // IllegalArgumentException.
          return Integer.valueOf(value);
        }
        catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid Integer value");
        }
      }

      if (type.equals("java.lang.Float") ||
          type.equals("float")) {
        try {
          return Float.valueOf(value);
        }
        catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid Float value");
        }
      }

      if (type.equals("java.lang.Long") ||
          type.equals("long")) {
        try {
          return Long.valueOf(value);
        }
        catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid Long value");
        }
      }

      if (type.equals("java.lang.Double") ||
          type.equals("double")) {
        try {
          return Double.valueOf(value);
        }
        catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid Double value");
        }
      }

      if (type.equals("java.lang.Character") ||
          type.equals("char")) {
        // Only a one-character string converts; "" and "ab" both throw.
        if (value.length() == 1) {
          return new Character(value.charAt(0));
        }
        else {
          throw new IllegalArgumentException("Invalid Character value");
        }
      }

      if (type.equals("java.lang.Byte") ||
          type.equals("byte")) {
        try {
          return Byte.valueOf(value);
        }
        catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid Byte value");
        }
      }

      if (type.equals("java.lang.Short") ||
          type.equals("short")) {
        try {
          return Short.valueOf(value);
        }
        catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid Short value");
        }
      }

      if (type.equals("java.lang.Boolean") ||
          type.equals("boolean")) {
        try {
          // Any text other than "true", ignoring case, yields false instead of an error.
          return Boolean.valueOf(value);
        }
        catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid Boolean value");
        }
      }

      // Reached for any type name not matched above, such as "java.util.Date", so setProperty
      // fails on setters taking those types.
      throw new IllegalArgumentException("Invalid attribute type: " + type);
    }

    return value;
  }

  public static void setProperty(final Object valueObject,
                                 final String name,
                                 final String value,
                                 final boolean caseSensitive,
                                 final boolean ignoreErrors)
    throws IllegalArgumentException, IntrospectionException,
           IllegalAccessException, InvocationTargetException {
    final Class type = valueObject.getClass();

    // Only properties with a setter take part in the scan below; read-only properties are neither
    // matched nor listed in the error message.
    final PropertyDescriptor[] list =
      Introspector.getBeanInfo(type).getPropertyDescriptors();
    final List names = new ArrayList();

    for (int i=0; i<list.length; i++) {
      if (list[i].getWriteMethod() != null) {
        final boolean isSameCase =
          caseSensitive && list[i].getName().equals(name);
        final boolean isSameNoCase =
          !caseSensitive && list[i].getName().equalsIgnoreCase(name);

        // The first descriptor whose name matches is used and the method returns right after the
        // setter call, so later descriptors are not visited.
        if (isSameCase || isSameNoCase) {
          final Method method = list[i].getWriteMethod();
          final Class   ptype = method.getParameterTypes()[0];
          // Parses by the setter's declared parameter type; with a null value the setter receives
          // null, and reflection rejects that for a primitive parameter with
          // IllegalArgumentException.
          final Object  pvalue = ObjectUtils.toBasicType(value, ptype.getName());

          method.invoke(valueObject, new Object[] { pvalue });

          return;
        }
        else {
          // Collects the non-matching writable names so the exception below can list them.
          names.add(list[i].getName());
        }
      }
    }

    // With ignoreErrors true a missing property is silently skipped; conversion and invocation
    // failures above are still thrown.
    if (!ignoreErrors) {
      throw new IllegalArgumentException("No such property: " + name +
                                         ", existing writable properties are: " +
                                         names);
    }
  }


  public static String getStringProperty(final Object valueObject,
                                         final String name,
                                         final boolean caseSensitive,
                                         final boolean ignoreErrors)
    throws IllegalArgumentException, IntrospectionException,
           IllegalAccessException, InvocationTargetException {
    final Class type = valueObject.getClass();

    final PropertyDescriptor[] list =
      Introspector.getBeanInfo(type).getPropertyDescriptors();
    final List names = new ArrayList();

    for (int i=0; i<list.length; i++) {
      if (list[i].getReadMethod() != null) {
        final boolean isSameCase =
          caseSensitive && list[i].getName().equals(name);
        final boolean isSameNoCase =
          !caseSensitive && list[i].getName().equalsIgnoreCase(name);

        if (isSameCase || isSameNoCase) {
          final Method  method = list[i].getReadMethod();
          // The getter is called with no arguments; a non-null result is turned into text with
          // String.valueOf.
          final Object  response = method.invoke(valueObject, (Object[])null);

          if (response == null) {
              return null;
          }
          return String.valueOf(response);
        }
        else {
          names.add(list[i].getName());
        }
      }
    }

    // With ignoreErrors true a missing property returns null, the same as a property whose getter
    // returned null.
    if (!ignoreErrors) {
      throw new IllegalArgumentException("No such property: " + name +
                                         ", existing writable properties are: " +
                                         names);
    }

    return null;
  }

  public static Object getObject(final byte[] data,
                                 final ClassLoader parent)
    throws IOException, ClassNotFoundException {

    final ByteArrayInputStream bais =
      new ByteArrayInputStream(data);
    // Wraps the bytes in a stream and reads one object through the stream overload.
    return getObject(bais, parent);
  }

  public static Object getObject(final InputStream in,
                                 final ClassLoader parent)
    throws IOException, ClassNotFoundException {

    // Resolves classes through ClassLoaderObjectInputStream with the given loader; only the first
    // object in the stream is read.
    final ClassLoaderObjectInputStream ois =
      new ClassLoaderObjectInputStream(in, parent);

    return ois.readObject();
  }

  /**
   * @param locale The locale to convert
   *
   * @return The language, followed by '_' and the country if it has two characters
   */
  public static String toString(final Locale locale) {
    final StringBuffer b = new StringBuffer();

    b.append(locale.getLanguage());

    final String country = locale.getCountry();

    // Countries of any length other than two are dropped: Locale "es" with region "419" gives
    // plain "es", while English/US gives "en_US".
    if (country != null && country.length() == 2) {
      b.append('_');
      b.append(country);
    }

    return b.toString();
  }
  /**
   * This method can be used to convert from a string to a Locale by
   * interpreting all strings of length 2 as a language with an empty country
   * and of length 5 with the first 2 characters as language and the last 2
   * characters as country code.
   * All other strings return null.
   *
   * @param string The string to convert to a locale instance
   *
   * @return the new locale instance
   */
  public static Locale toLocale(final String string) {
    if (string == null)
      return null;

    if (string.length() == 2)
      return new Locale(string, "");

    // The character at index 2 is skipped without being checked, so "en_US" and "en-US" both give
    // language "en" and country "US".
    if (string.length() == 5)
      return new Locale(string.substring(0, 2), string.substring(3, 5));

    return null;
  }

  public static BigInteger toBigInteger(String string) {
    if (string == null)
      return null;

    // Non-numeric text throws NumberFormatException; only null is mapped to null.
    return new BigInteger(string);
  }

  public static Date toDate(Timestamp timestamp) {
    if (timestamp == null)
      return null;
    // Builds a plain Date from the timestamp's millisecond value.
    return new Date(timestamp.getTime());
  }

  public static InternetAddress toInternetAddress(String address) {
    if (address == null)
      return null;
    try {
      return new InternetAddress(address);
    } catch (AddressException e) {
      // An unparseable address yields null, the same result as a null input.
      return null;
    }
  }

  /**
   * Returns a new instance of the wrapper class with the zero value
   * of the given primitive type. For Object type, null is returned.
   *
   * @param type Class instance representing, for example, Integer.TYPE
   * @return Object instance representing, for example, an Integer value of zero
   */
  public static Object getDefaultValue(Class type) {
    // Wrapper classes such as Integer.class are not primitive and give null; void.class is
    // primitive but matches no branch, so it also gives null.
    if (type.isPrimitive()) {
      if (type == Integer.TYPE)
        return new Integer(0);
      if (type == Float.TYPE)
        return new Float(0);
      if (type == Long.TYPE)
        return new Long(0l);
      if (type == Double.TYPE)
        return new Double(0.0d);
      if (type == Byte.TYPE)
        return new Byte((byte)0);
      if (type == Character.TYPE)
        return new Character((char)0);
      if (type == Short.TYPE)
        return new Short((short)0);
      if (type == Boolean.TYPE)
        return Boolean.FALSE;
    }
    return null;
  }

  public static final Integer getInteger(int v) {
    // Example: v = 5 lies in range, so its index is 20 + 5 = 25; v = 101 or -21 falls outside and
    // always gets a new instance.
    if (v < INTEGER_CACHE_MIN_VALUE || v > INTEGER_CACHE_MAX_VALUE) {
      return new Integer(v);
    } else {
      int index = INTEGER_CACHE_OFFSET + v;
      Integer o = INTEGER_CACHE[index];
      // Slots are filled on first request, so repeated calls for the same in-range value return
      // the same instance afterwards.
      if (o == null)
        INTEGER_CACHE[index] = o = new Integer(v);
      return o;
    }
  }

  public static final byte toByte(char v) {
    return (byte)(v > 0x00FF ? '?' : v);
  }

  public static final List toList(java.util.Iterator iterator) {
    List list = new ArrayList();
    // Consumes the iterator completely, leaving it exhausted for the caller.
    while (iterator.hasNext())
      list.add(iterator.next());
    return list;
  }

  public static Map getEmptyMap() {
    if (emptyMap == null)
      emptyMap = Collections.unmodifiableMap(new HashMap());
    return emptyMap;
  }

  public static Set getEmptySet() {
    if (emptySet == null)
      emptySet = Collections.unmodifiableSet(new HashSet());
    return emptySet;
  }


  public static int getInt(Object v, int defaultValue) {
    // Anything not a Number, including null and numeric strings such as "5", gives the default;
    // Double 2.7 gives 2 through intValue.
    if (v instanceof Number)
      return ((Number)v).intValue();
    return defaultValue;
  }


  public static long getLong(Object v, long defaultValue) {
    if (v instanceof Number)
      return ((Number)v).longValue();
    return defaultValue;
  }


  public static int parseInt(String v, int defaultValue) {
    // Only null falls back to the default; an empty or non-numeric string still throws
    // NumberFormatException.
    if (v == null)
      return defaultValue;
    return Integer.parseInt(v);
  }

  public static long parseLong(String v, long defaultValue) {
    if (v == null)
      return defaultValue;
    return Long.parseLong(v);
  }

  //
  // Returns the element at the given position in the set's iteration order.
  //
  public static Object get(Set list, int pos) {
    java.util.Iterator itr = list.iterator();

    // Skips pos elements and then returns the next, so pos must be below the set's size or
    // NoSuchElementException is thrown; a negative pos returns the first element.
    for (int i=0; i<pos; i++)
      itr.next();

    return itr.next();
  }

  public static PropertyDescriptor getPropertyDescriptor(
                                          BeanInfo beanInfo,
                                          String propertyName) {
    PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
    // Matches names exactly with case, returning the first descriptor found, or null when none
    // matches.
    for (int i=0;i<descriptors.length;i++)
      if (descriptors[i].getName().equals(propertyName))
        return descriptors[i];
    return null;
  }

}
