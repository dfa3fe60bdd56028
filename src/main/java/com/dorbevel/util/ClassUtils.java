/*
 * Helpers for reflection and for code generation, turning class names between source form
 * ("int[]", "a.b.C"), Class.getName form ("[I") and descriptor form ("[I", "La/b/C;"). They also
 * emit Java source fragments as strings: conversions, boxing, stream reads and writes, equality
 * and hash-code expressions. Other helpers climb a class's superclass chain to find setters and
 * fields, or to tell whether a method is overridden. Wrapper Class objects are cached in
 * package-private static fields, filled on first use through loadClass by inline ternaries.
 * primitiveMap is built the first time equalsIgnorePrimitive needs it; no method here needs any
 * call before another.
 */
package com.dorbevel.util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ClassUtils {
    /**
     * A shared zero-length array; with no elements it cannot be changed, so one instance can be
     * handed to every caller.
     */
    public static final Class[] CLASS_NOARGS = new Class[0];
    /**
     * Maps each primitive TYPE to its wrapper class; it stays null until equalsIgnorePrimitive
     * first runs and builds it.
     */
    private static Map primitiveMap = null;

    /**
     * Builds a new HashMap on each call with eight entries, primitive TYPE to wrapper class (void
     * is not included). Each wrapper comes from its cached static field, or is loaded and cached
     * on first use.
     */
    public static Map createPrimitiveMap() {
        Map primitiveMap = new HashMap();
        primitiveMap.put(Integer.TYPE,
                integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass);
        primitiveMap.put(Float.TYPE, floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass);
        primitiveMap.put(Long.TYPE, longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass);
        primitiveMap.put(Double.TYPE, doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass);
        primitiveMap.put(Boolean.TYPE,
                booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass);
        primitiveMap.put(Byte.TYPE, byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass);
        primitiveMap.put(Character.TYPE,
                characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass);
        primitiveMap.put(Short.TYPE,
                shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass);
        return primitiveMap;
    }

    /**
     * Returns the source expression that names a primitive's Class constant in generated code; for
     * example int gives "java.lang.Integer.TYPE". Any class outside the eight handled primitives,
     * void included, gets the fixed sentinel string.
     */
    public static String getPrimitiveTypeName(Class type) {
        if (type == Integer.TYPE)
            return "java.lang.Integer.TYPE";
        else if (type == Float.TYPE)
            return "java.lang.Float.TYPE";
        else if (type == Long.TYPE)
            return "java.lang.Long.TYPE";
        else if (type == Double.TYPE)
            return "java.lang.Double.TYPE";
        else if (type == Boolean.TYPE)
            return "java.lang.Boolean.TYPE";
        else if (type == Byte.TYPE)
            return "java.lang.Byte.TYPE";
        else if (type == Character.TYPE)
            return "java.lang.Character.TYPE";
        else if (type == Short.TYPE)
            return "java.lang.Short.TYPE";
        else
            return "THIS_IS_NOT_POSSIBLE";
    }

    /**
     * Maps a wrapper class to its primitive, e.g. Integer to int; any other class, primitives
     * included, is returned as given. The == tests compare against the wrappers loaded by
     * loadClass through this class's loader.
     */
    public static Class getPrimitiveType(Class type) {
        if (type == (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass))
            return Integer.TYPE;
        else if (type == (floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass))
            return Float.TYPE;
        else if (type == (longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass))
            return Long.TYPE;
        else if (type == (doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass))
            return Double.TYPE;
        else if (type == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass))
            return Boolean.TYPE;
        else if (type == (byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass))
            return Byte.TYPE;
        else if (type == (characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass))
            return Character.TYPE;
        else if (type == (shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass))
            return Short.TYPE;
        else
            return type;
    }

    /**
     * Inverse of getPrimitiveType: a primitive TYPE gives its wrapper, e.g. long to Long. Other
     * classes, void and arrays included, are returned unchanged.
     */
    public static Class getNonPrimitiveType(Class type) {
        if (type == Integer.TYPE)
            return integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass;
        else if (type == Float.TYPE)
            return floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass;
        else if (type == Long.TYPE)
            return longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass;
        else if (type == Double.TYPE)
            return doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass;
        else if (type == Boolean.TYPE)
            return booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass;
        else if (type == Byte.TYPE)
            return byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass;
        else if (type == Character.TYPE)
            return characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass;
        else if (type == Short.TYPE)
            return shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass;
        else
            return type;
    }

    /**
     * True when a equals b, or when one is a primitive and the other its wrapper, in either order.
     * For (Integer, int) the first lookup gives null, but primitiveMap.get(int) is Integer, so the
     * second test succeeds. A null a throws NullPointerException at a.equals.
     */
    public static boolean equalsIgnorePrimitive(Class a, Class b) {
        if (a.equals(b))
            return true;

        // The map is built once, on first use, and then kept for all later calls.
        if (primitiveMap == null)
            primitiveMap = createPrimitiveMap();

        return (primitiveMap.get(a) == b) || (primitiveMap.get(b) == a);
    }

    /**
     * Returns a source expression that turns variable, of type from, into type to. Matching or
     * assignable types return variable unchanged. For a primitive target, a Number source (or
     * Character, or Boolean) is unboxed with xxxValue(); any other source gets an instanceof test
     * with a fallback that parses toString(). For example ("v", String, int) gives "(v instanceof
     * Integer ? ((Integer)v).intValue() : Integer.parseInt(v.toString()))". For a wrapper target,
     * a primitive source is cast and boxed, e.g. ("v", int, Long) gives "new Long((long)v)". A
     * boolean source becomes 1 or 0, and an object is cast or rebuilt from its string. Targets
     * outside these cases, String for example, throw IllegalArgumentException.
     */
    public static String getConvertSource(String variable, Class from, Class to) {
        // No further convert action needed ...
        if ((from == to) || (to.isAssignableFrom(from)))
            return variable;

        // -> Primitive Source
        else if (to == Integer.TYPE)
            if ((numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).isAssignableFrom(from))
                return variable + ".intValue()";
            else
                return "(" + variable + " instanceof Integer ? ((Integer)" + variable + ").intValue() : Integer.parseInt(" + variable + ".toString()))";
        else if (to == Float.TYPE)
            if ((numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).isAssignableFrom(from))
                return variable + ".floatValue()";
            else
                return "(" + variable + " instanceof Float ? ((Float)" + variable + ").floatValue() : Float.parseFloat(" + variable + ".toString()))";
        else if (to == Long.TYPE)
            if ((numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).isAssignableFrom(from))
                return variable + ".longValue()";
            else
                return "(" + variable + " instanceof Long ? ((Long)" + variable + ").longValue() : Long.parseLong(" + variable + ".toString()))";
        else if (to == Double.TYPE)
            if ((numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).isAssignableFrom(from))
                return variable + ".doubleValue()";
            else
                return "(" + variable + " instanceof Double ? ((Double)" + variable + ").doubleValue() : Double.parseDouble(" + variable + ".toString()))";
        else if (to == Byte.TYPE)
            if ((numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).isAssignableFrom(from))
                return variable + ".byteValue()";
            else
                return "(" + variable + " instanceof Byte ? ((Byte)" + variable + ").byteValue() : Byte.parseByte(" + variable + ".toString()))";
        else if (to == Character.TYPE)
            if ((characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass).isAssignableFrom(from))
                return variable + ".charValue()";
            else
                return "(" + variable + " instanceof Character ? ((Character)" + variable + ").charValue() : (char)Integer.parseInt(" + variable + ".toString()))";
        else if (to == Short.TYPE)
            if ((numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).isAssignableFrom(from))
                return variable + ".shortValue()";
            else
                return "(" + variable + " instanceof Short ? ((Short)" + variable + ").shortValue() : Short.parseShort(" + variable + ".toString()))";
        else if (to == Boolean.TYPE)
            if ((booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass).isAssignableFrom(from))
                return variable + ".booleanValue()";
            else
                return "(" + variable + " instanceof Boolean ? ((Boolean)" + variable + ").booleanValue() : Boolean.valueOf(" + variable + ".toString()).booleanValue())";

        // To Object Source

        else if (to == (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass))
            if ((from.isPrimitive()) && (from != Boolean.TYPE))
                return "new Integer((int)" + variable + ")";
            else if (from == Boolean.TYPE)
                return "new Integer(" + variable + " ? 1 : 0)";
            else
                return "(" + variable + " instanceof Integer ? (Integer)" + variable + " : new Integer(" + variable + ".toString()))";
        else if (to == (floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass))
            if ((from.isPrimitive()) && (from != Boolean.TYPE))
                return "new Float((float)" + variable + ")";
            else if (from == Boolean.TYPE)
                return "new Float(" + variable + " ? 1f : 0f)";
            else
                return "(" + variable + " instanceof Float ? (Float)" + variable + " : new Float(" + variable + ".toString()))";
        else if (to == (longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass))
            if ((from.isPrimitive()) && (from != Boolean.TYPE))
                return "new Long((long)" + variable + ")";
            else if (from == Boolean.TYPE)
                return "new Long(" + variable + " ? 1l : 0l)";
            else
                return "(" + variable + " instanceof Long ? (Long)" + variable + " : new Long(" + variable + ".toString()))";
        else if (to == (doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass))
            if ((from.isPrimitive()) && (from != Boolean.TYPE))
                return "new Double((double)" + variable + ")";
            else if (from == Boolean.TYPE)
                return "new Double(" + variable + " ? 1d : 0d)";
            else
                return "(" + variable + " instanceof Double ? (Double)" + variable + " : new Double(" + variable + ".toString()))";
        else if (to == (byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass))
            if ((from.isPrimitive()) && (from != Boolean.TYPE))
                return "new Byte((byte)" + variable + ")";
            else if (from == Boolean.TYPE)
                return "new Byte(" + variable + " ? (byte)1 : (byte)0)";
            else
                return "(" + variable + " instanceof Byte ? (Byte)" + variable + " : new Byte(" + variable + ".toString()))";
        else if (to == (characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass))
            if ((from.isPrimitive()) && (from != Boolean.TYPE))
                return "new Character((char)" + variable + ")";
            else if (from == Boolean.TYPE)
                return "new Character(" + variable + " ? (char)1 : (char)0)";
            else
                return "(" + variable + " instanceof Character ? (Character)" + variable + " : new Character((char)Integer.parseInt(" + variable + ".toString())))";
        else if (to == (shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass))
            if ((from.isPrimitive()) && (from != Boolean.TYPE))
                return "new Short((short)" + variable + ")";
            else if (from == Boolean.TYPE)
                return "new Short(" + variable + " ? (short)1 : (short)0)";
            else
                return "(" + variable + " instanceof Short ? (Short)" + variable + " : new Short(" + variable + ".toString()))";
        else if (to == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass))
            if ((from.isPrimitive()) && (from != Boolean.TYPE))
                return "(" + variable + " == 0 ? Boolean.FALSE : Boolean.TRUE)";
            else if (from == Boolean.TYPE)
                return "(" + variable + " ? Boolean.TRUE : Boolean.FALSE)";
            else
                return "(" + variable + " instanceof Boolean ? (Boolean)" + variable + " : Boolean.valueOf(" + variable + ".toString()))";

        // To Error

        else
            throw new IllegalArgumentException("Cannot convert from " + from + " to " + to);
    }

    /**
     * Resolves a name to a Class. The eight primitive keywords are mapped by hand, because
     * Class.forName does not resolve them. Every other name goes to Class.forName with
     * initialization, so arrays must be written as getName gives them, e.g. "[I".
     */
    public static Class findClass(String name, ClassLoader loader) throws ClassNotFoundException {
        if (name.equals("int"))
            return Integer.TYPE;
        else if (name.equals("float"))
            return Float.TYPE;
        else if (name.equals("long"))
            return Long.TYPE;
        else if (name.equals("double"))
            return Double.TYPE;
        else if (name.equals("boolean"))
            return Boolean.TYPE;
        else if (name.equals("byte"))
            return Byte.TYPE;
        else if (name.equals("char"))
            return Character.TYPE;
        else if (name.equals("short"))
            return Short.TYPE;
        else
            return Class.forName(name, true, loader);
    }

    /**
     * Returns the source literal for a type's default value. Every non-primitive gets "null";
     * boolean gets "false", float "0.0f" and double "0.0d". The remaining primitives get "0",
     * which also works for long and char.
     */
    public static String getDefaultValue(Class theClass) {
        if ((!theClass.isPrimitive()) || (theClass.isArray()))
            return "null";

        if (theClass == Boolean.TYPE)
            return "false";
        if (theClass == Float.TYPE)
            return "0.0f";
        if (theClass == Double.TYPE)
            return "0.0d";
        else
            return "0";
    }

    /**
     * This field and the eight that follow (stringClass included) cache one java.lang class each.
     * The inline ternaries fill each one on first use and never reset it.
     */
    static Class integerClass;

    static Class floatClass;

    static Class longClass;

    static Class doubleClass;

    static Class booleanClass;

    static Class byteClass;

    static Class characterClass;

    static Class shortClass;

    /**
     * Used only by getConvertSource, to test whether a source type is a Number subclass and can be
     * unboxed with xxxValue().
     */
    static Class numberClass;

    /**
     * Builds the text that reads one value of cls from the stream named by stream. variable is
     * prefixed with just a space, so it must already hold the assignment target and operator. For
     * example ("x =", Integer, "in") gives "x = new Integer(in.readInt())". A primitive cls
     * matches no wrapper branch and falls to readObject, cast to its wrapper: int gives "x =
     * (java.lang.Integer)in.readObject()".
     */
    public static String getReadStream(String variable, Class cls, String stream) {
        String ret = new String();

        if (cls == (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass))
            ret = variable + " new Integer(" + stream + "." + "readInt())";
        else if (cls == (floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass))
            ret = variable + " new Float(" + stream + "." + "readFloat())";
        else if (cls == (longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass))
            ret = variable + " new Long(" + stream + "." + "readLong())";
        else if (cls == (doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass))
            ret = variable + " new Double(" + stream + "." + "readDouble())";
        else if (cls == (byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass))
            ret = variable + " new Byte(" + stream + "." + "readByte())";
        else if (cls == (characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass))
            ret = variable + " new Character(" + stream + "." + "readChar())";
        else if (cls == (shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass))
            ret = variable + " new Short(" + stream + "." + "readShort())";
        else if (cls == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass))
            ret = variable + " new Boolean(" + stream + "." + "readBoolean())";
        else if (cls == (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass))
            ret = variable + " new String(" + stream + "." + "readUTF())";
        else
            ret = variable + " (" + getClassNameFromSourceNotation(getNonPrimitiveType(cls), 0) + ")" + stream + "." + "readObject()";

        return ret;
    }

    static Class stringClass;

    /**
     * Builds the write that mirrors getReadStream for the same cls: a wrapper is unboxed into the
     * matching writeXxx, String uses writeUTF and all else writeObject. Both sides must be
     * generated with the same cls so reads and writes stay in step. A primitive cls matches no
     * branch in either method, so both use the object calls.
     */
    public static String getWriteStream(String variable, Class cls, String stream) {
        String ret = new String();

        if (cls == (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass))
            ret = stream + "." + "writeInt(" + variable + ".intValue())";
        else if (cls == (floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass))
            ret = stream + "." + "writeFloat(" + variable + ".floatValue())";
        else if (cls == (longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass))
            ret = stream + "." + "writeLong(" + variable + ".longValue())";
        else if (cls == (doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass))
            ret = stream + "." + "writeDouble(" + variable + ".doubleValue())";
        else if (cls == (byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass))
            ret = stream + "." + "writeByte(" + variable + ".byteValue())";
        else if (cls == (characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass))
            ret = stream + "." + "writeChar(" + variable + ".charValue())";
        else if (cls == (shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass))
            ret = stream + "." + "writeShort(" + variable + ".shortValue())";
        else if (cls == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass))
            ret = stream + "." + "writeBoolean(" + variable + ".booleanValue())";
        else if (cls == (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass))
            ret = stream + "." + "writeUTF(" + variable + ")";
        else
            ret = stream + "." + "writeObject(" + variable + ")";

        return ret;
    }

    /**
     * Returns the coded notation of a class name.
     * Example:
     * <code>com.dorbevel.a.b.c[]
     * <br>will produce:
     * <br>[Lcom/dorbevel/a/b/c;</code>
     * 
     * @param className
     *            the class name
     * @return the coded notation
     */
    public static String getCodedNotation(String className) {
        // Delegates to appendCodedNotation with a fresh buffer, so the conversion rules live in
        // one place.
        StringBuffer result = new StringBuffer();
        appendCodedNotation(result, className);
        return result.toString();
    }

    /**
     * Same as the two-argument form with padding, so plain class names come back wrapped as
     * "L...;".
     */
    public static ByteString getCodedNotation(ByteString className) {
        return getCodedNotation(className, true);
    }

    /**
     * Byte-level version of appendCodedNotation. A name that already starts with '[' only has its
     * dots turned into slashes. An empty name skips that test and, with padding, comes out as
     * "L;".
     */
    public static ByteString getCodedNotation(ByteString className, boolean appendPadding) {
        if (className.length > 0 && className.data[className.offset] == '[') {
            return className.replace('.', '/');
        }
        int pos = className.offset + className.length;
        int dimensions = 0;
        // Walks back from the end, two bytes at a time, over each trailing "[]" pair. For
        // "int[][]" (length 7), pos goes 7, 5, 3 and then stops at 't', so dimensions is 2.
        while (pos >= className.offset + 2 && className.data[pos - 1] == ']' && className.data[pos - 2] == '[') {
            pos -= 2;
            dimensions++;
        }
        if (dimensions > 0) {
            ByteString prefix = new ByteString(new byte[dimensions]);
            for (int i = 0; i < dimensions; ++i) {
                prefix.data[i] = '[';
            }
            // The prefix holds one '[' per dimension. The rest of the name, with the 2*dimensions
            // bracket bytes removed, is encoded recursively with padding, so "int[][]" gives "[["
            // plus "I" = "[[I".
            return prefix.concat(getCodedNotation(className.substring(0, className.length - dimensions * 2)));
        } else if (className.equals("int")) {
            return new ByteString((byte) 'I');
        } else if (className.equals("float")) {
            return new ByteString((byte) 'F');
        } else if (className.equals("double")) {
            return new ByteString((byte) 'D');
        } else if (className.equals("long")) {
            return new ByteString((byte) 'J');
        } else if (className.equals("boolean")) {
            return new ByteString((byte) 'Z');
        } else if (className.equals("byte")) {
            return new ByteString((byte) 'B');
        } else if (className.equals("void")) {
            return new ByteString((byte) 'V');
        } else if (className.equals("char")) {
            return new ByteString((byte) 'C');
        } else if (className.equals("short")) {
            return new ByteString((byte) 'S');
        } else if (!appendPadding) {
            return ((ByteString) className.clone()).replace('.', '/');
        } else {
            // The buffer is two bytes longer than the name, for the leading 'L' and the closing
            // ';'. Dots are turned into slashes while copying, so "a.b.C" gives "La/b/C;".
            ByteString string = new ByteString(new byte[className.length + 2]);
            string.data[string.offset] = (byte) 'L';
            string.data[string.offset + string.length - 1] = (byte) ';';
            for (int i = 0; i < className.length; ++i) {
                string.data[1 + i] = className.data[className.offset + i];
                if (string.data[1 + i] == '.')
                    string.data[1 + i] = '/';
            }
            return string;
        }
    }

    /**
     * Appends the descriptor form of a source or getName class name to result. Names that start
     * with '[' are already descriptors and only get slashes. Otherwise each trailing "[]" adds a
     * '[' and the base name is encoded, so "java.lang.String[]" appends "[Ljava/lang/String;".
     */
    public static void appendCodedNotation(StringBuffer result, String className) {
        if (className.startsWith("[")) {
            result.append(className.replace('.', '/'));
        } else {
            // Strips the brackets from the end, one pair per pass, so "int[][]" appends "[["
            // before the base name "int" is looked at.
            while (className.endsWith("[]")) {
                className = className.substring(0, className.length() - 2);
                result.append("[");
            }
            if (className.equals("int"))
                result.append("I");
            else if (className.equals("float"))
                result.append("F");
            else if (className.equals("double"))
                result.append("D");
            else if (className.equals("long"))
                result.append("J");
            else if (className.equals("boolean"))
                result.append("Z");
            else if (className.equals("byte"))
                result.append("B");
            else if (className.equals("void"))
                result.append("V");
            else if (className.equals("char"))
                result.append("C");
            else if (className.equals("short"))
                result.append("S");
            else {
                // Any name that is not a primitive keyword is treated as a class and wrapped as
                // "L...;". No check is made that the class exists.
                result.append("L");
                result.append(className.replace('.', '/'));
                result.append(";");
            }
        }
    }

    /**
     * Returns the coded notation for the arguments of this method.
     * Example:
     * <code>com.dorbevel.a.b.c[] x();
     * <br>will produce:
     * <br>()[Lcom/dorbevel/a/b/c;</code>
     * 
     * @param m
     *            the method
     * @return the coded notation for the arguments
     */
    public static String getCodedArguments(Method m) {
        // Uses the method's reflected parameter and return types, so the result matches its
        // declared signature.
        return getCodedArguments(m.getParameterTypes(), m.getReturnType());
    }

    /**
     * Builds a method descriptor. getName gives array names already in "[...]" form, and
     * appendCodedNotation passes those through with slashes. For example (int, String[]) returning
     * void gives "(I[Ljava/lang/String;)V". A zero-length args array gives "()" followed by the
     * return code.
     */
    public static String getCodedArguments(Class[] args, Class returnType) {
        java.lang.StringBuffer ret = new java.lang.StringBuffer();
        ret.append("(");
        for (int i = 0; i < args.length; i++)
            appendCodedNotation(ret, args[i].getName());
        ret.append(")");

        if (returnType == java.lang.Void.TYPE)
            ret.append("V");
        else
            appendCodedNotation(ret, returnType.getName());

        return ret.toString();
    }

    /**
     * Returns a source notation of a class. This method will also produce a
     * valid java source notation for an inner class (that uses the $ separation)
     * by exchanging all dollars by dots.
     * 
     * @param theClass
     *            the class
     * @param arrayOffset
     *            the array offset (i.e. the array
     *            level)
     * @return the source notation elements
     */
    public static String getClassNameFromSourceNotation(Class theClass, int arrayOffset) {
        // Uses getName, so an array class arrives as "[L...;" and a nested class with '$', which
        // the true flag turns into dots.
        return getSourceNotation(theClass.getName(), arrayOffset, true);
    }

    /**
     * Returns a source notation of a class. This method will also produce a
     * valid java source notation for an inner class (that uses the $ separation)
     * by exchanging all dollars by dots.
     * 
     * @param className
     *            the class name
     * @param arrayOffset
     *            the array offset (i.e. the array
     *            level)
     * @return the source notation elements
     */
    public static String getClassNameFromSourceNotation(String className, int arrayOffset) {
        return getSourceNotation(className, arrayOffset, true);
    }

    /**
     * Returns a source notation of a class.
     * 
     * @param theClass
     *            the class
     * @param arrayOffset
     *            the array offset (i.e. the array
     *            level)
     * @return the source notation
     */
    public static String getSourceNotation(Class theClass, int arrayOffset) {
        // Keeps '$' in nested class names, unlike getClassNameFromSourceNotation, so the result
        // stays the binary name.
        return getSourceNotation(theClass.getName(), arrayOffset, false);
    }

    /**
     * Returns a source notation of a class.
     * 
     * @param className
     *            the class name
     * @param arrayOffset
     *            the array offset (i.e. the array
     *            level)
     * @return the source notation
     */
    public static String getSourceNotation(String className, int arrayOffset) {
        return getSourceNotation(className, arrayOffset, false);
    }

    /**
     * Returns a source notation of a class.
     * 
     * @param className
     *            the class name
     * @param arrayOffset
     *            the array offset (i.e. the array
     *            level)
     * @param changeAnyDollarToDot
     *            whether every $ is replaced by a dot
     * @return the source notation
     */
    public static String getSourceNotation(String className, int arrayOffset, boolean changeAnyDollarToDot) {
        // Converts a getName or descriptor name to source form. arrayOffset adds extra "[]" pairs
        // on top of those found in the name. The bracket count expects all '[' to form a leading
        // run, as getName and descriptors give them.
        int parseIndex = 0;

        // Each pass finds some '[' at or after parseIndex and moves one step on. For "[[I" this
        // counts 2, leaves "I" and adds two levels, giving "int[][]".
        while (className.indexOf('[', parseIndex) >= 0) {
            parseIndex++;
            arrayOffset++;
        }

        StringBuffer sourceNotation = new java.lang.StringBuffer();

        className = className.substring(parseIndex);

        if (className.equals("I"))
            sourceNotation.append("int");
        else if (className.equals("J"))
            sourceNotation.append("long");
        else if (className.equals("Z"))
            sourceNotation.append("boolean");
        else if (className.equals("S"))
            sourceNotation.append("short");
        else if (className.equals("F"))
            sourceNotation.append("float");
        else if (className.equals("D"))
            sourceNotation.append("double");
        else if (className.equals("C"))
            sourceNotation.append("char");
        else if (className.equals("B"))
            sourceNotation.append("byte");
        else if (className.equals("V"))
            sourceNotation.append("void");
        else {
            // Unwraps "L...;" and turns slashes into dots: "[Ljava/lang/String;" gives
            // "java.lang.String[]". Plain dotted names pass through unchanged. An empty name
            // reaches charAt(0) and throws StringIndexOutOfBoundsException.
            if ((className.charAt(0) == 'L') && (className.charAt(className.length() - 1) == ';'))
                className = className.substring(1, className.length() - 1).replace('/', '.');

            if (changeAnyDollarToDot)
                className = className.replace('$', '.');

            sourceNotation.append(className);
        }

        // Appends one "[]" for each counted bracket plus each level the caller asked for.
        while (arrayOffset-- > 0)
            sourceNotation.append("[]");

        return sourceNotation.toString();
    }

    /**
     * A positive arrayOffset wraps theClass in that many more array levels; a negative one strips
     * that many from an array class. Classes are loaded through theClass's loader, and failures
     * inside the try blocks become IllegalArgumentException.
     */
    public static Class getArrayInstance(Class theClass, int arrayOffset) {
        String className = theClass.getName();

        if (arrayOffset < 0) {
            arrayOffset = -arrayOffset;
            // Checks that the name has at least n leading '[' before the component name is cut
            // out. A name shorter than n makes charAt throw StringIndexOutOfBoundsException, which
            // is outside the try.
            if (className.charAt(arrayOffset - 1) == '[') {
                try {
                    // The rest is the component's getName form. For "[[I" with -2 it is "I",
                    // giving int; with -1 it is "[I", which falls through to Class.forName and
                    // gives int[]. "[Ljava.lang.String;" with -1 unwraps to java.lang.String.
                    className = className.substring(arrayOffset);
                    if (className.equals("I"))
                        return Integer.TYPE;
                    else if (className.equals("J"))
                        return Long.TYPE;
                    else if (className.equals("Z"))
                        return Boolean.TYPE;
                    else if (className.equals("S"))
                        return Short.TYPE;
                    else if (className.equals("F"))
                        return Float.TYPE;
                    else if (className.equals("D"))
                        return Double.TYPE;
                    else if (className.equals("C"))
                        return Character.TYPE;
                    else if (className.equals("B"))
                        return Byte.TYPE;

                    if ((className.charAt(0) == 'L') && (className.charAt(className.length() - 1) == ';'))
                        className = className.substring(1, className.length() - 1);

                    return Class.forName(className, true, theClass.getClassLoader());
                } catch (Exception e) {
                    throw new IllegalArgumentException("Class not found: " + className);
                }
            } else {
                throw new IllegalArgumentException("invalid array instance");
            }
        } else {
            java.lang.StringBuffer buffer = new java.lang.StringBuffer();
            while (arrayOffset-- > 0)
                buffer.append('[');
            // An array's getName is already a descriptor and only gets more '[' in front, so int[]
            // with +1 gives "[[I". A plain class is encoded as "L...;" with dots, the form
            // Class.forName expects, so String with +1 gives String[].
            if (theClass.isArray() || buffer.length() == 0)
                buffer.append(className);
            else
                buffer.append(getCodedNotation(className).replace('/', '.'));

            try {
                return Class.forName(buffer.toString(), true, theClass.getClassLoader());
            } catch (Exception e) {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Loads and initializes the named class, then calls its no-argument constructor. Any
     * Exception, such as a missing class, no accessible constructor or a failing constructor,
     * gives null instead. Errors thrown while loading, such as a failing static initializer, are
     * not caught.
     */
    public static Object getInstance(String name, ClassLoader loader) {
        try {
            Class theClass = Class.forName(name, true, loader);
            return theClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get parameter types from coded notation.
     * 
     * @param codedNotation the coded notation
     * @return the source notation
     */
    public static String getParams(String codedNotation) {
        // Takes a method descriptor such as "(I[Ljava/lang/String;)V". The '(' is assumed to be at
        // index 0, and the text up to the last ')' is decoded, so "int, java.lang.String[]" comes
        // back. A missing ')' throws IllegalArgumentException.
        int end = codedNotation.lastIndexOf(')');
        if (end < 0)
            throw new IllegalArgumentException("Invalid coded notation: " + codedNotation);

        return getStandaloneParams(codedNotation.substring(1, end));
    }

    /**
     * Get parameter types from coded notation.
     * 
     * @param codedNotation the coded notation
     * @return the source notation
     */
    public static String getStandaloneParams(String codedNotation) {
        // Decodes field descriptors written one after another into a comma-separated list of
        // source names. An empty string gives an empty result.
        int lastPos = 0;
        int pos = 0;
        int end = codedNotation.length();
        StringBuffer buffer = new java.lang.StringBuffer();
        boolean first = true;

        if (end < 0)
            throw new IllegalArgumentException("Invalid coded notation: " + codedNotation);

        while (pos < end) {
            // A '[' moves pos on but leaves lastPos alone, so the brackets stay part of the next
            // argument's text.
            if (codedNotation.charAt(pos) == '[') {
                pos++;
                continue;
            }
            // For 'L' the scan stops on the closing ';', so the whole "Lpkg/Name;" becomes one
            // argument. If the ';' is missing, pos reaches the end and the substring below throws
            // StringIndexOutOfBoundsException.
            if (codedNotation.charAt(pos) == 'L')
                while ((pos < end) && (codedNotation.charAt(pos) != ';'))
                    pos++;

            // Any other character is a one-letter primitive code ending here. For
            // "I[Ljava/lang/String;" the pieces are "I" and "[Ljava/lang/String;", which
            // getSourceNotation turns into "int" and "java.lang.String[]".
            String arg = codedNotation.substring(lastPos, pos + 1);
            if (!first)
                buffer.append(", ");
            first = false;

            buffer.append(getSourceNotation(arg, 0));

            // Both markers move past the argument just read, so the next one starts fresh.
            lastPos = ++pos;
        }

        return buffer.toString();
    }

    /**
     * String form of getNonPrimitiveType: a primitive keyword gives the wrapper's full name, and
     * any other name, "void" included, is returned as given.
     */
    public static String getNonPrimitiveName(String name) {
        if (name.equals("int"))
            return "java.lang.Integer";
        else if (name.equals("byte"))
            return "java.lang.Byte";
        else if (name.equals("char"))
            return "java.lang.Character";
        else if (name.equals("short"))
            return "java.lang.Short";
        else if (name.equals("float"))
            return "java.lang.Float";
        else if (name.equals("long"))
            return "java.lang.Long";
        else if (name.equals("double"))
            return "java.lang.Double";
        else if (name.equals("boolean"))
            return "java.lang.Boolean";
        else
            return name;
    }

    /**
     * Builds a boolean source expression that holds when every listed field is equal on the two
     * objects. nameA and nameB are joined straight to each field name, so they must include their
     * own separator, e.g. "this." and "o.". Field names and types are paired by index, so types
     * needs at least as many entries. A null type is treated as an object type.
     */
    public static String getComparationExpression(String nameA, String nameB, String[] fieldNames, Class[] types) {
        if (fieldNames.length == 0)
            return "true";

        StringBuffer buffer = new java.lang.StringBuffer();
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            Class type = types[i];

            if (i != 0)
                buffer.append(" && ");

            // Primitives compare with ==. Objects are equal when both are null or when equals()
            // holds. Example: fields {x, s} of types {int, String} with "a." and "b." give "a.x ==
            // b.x && ((a.s == null && b.s == null) || (a.s != null && b.s != null &&
            // a.s.equals(b.s)))".
            if ((type != null) && type.isPrimitive() && !type.isArray())
                buffer.append(nameA + fieldName + " == " + nameB + fieldName);
            else
                buffer.append("((" + nameA + fieldName + " == null && " + nameB + fieldName + " == null) || " +
                        "(" + nameA + fieldName + " != null && " + nameB + fieldName + " != null && " + nameA +
                        fieldName + ".equals(" + nameB + fieldName + ")))");
        }

        return buffer.toString();
    }

    /**
     * Builds a source expression that sums one int per field: a boolean gives 1 or 0, other
     * primitives are cast to int, and objects give hashCode() or 0 when null. For example "this."
     * with {x, s} gives "(int)this.x + (this.s == null ? 0 : this.s.hashCode())". No fields gives
     * "0".
     */
    public static String getHashCodeExpression(String name, String[] fieldNames, Class[] types) {
        if (fieldNames.length == 0)
            return "0";

        StringBuffer buffer = new java.lang.StringBuffer();
        for (int i = 0; i < fieldNames.length; i++) {
            if (i != 0)
                buffer.append(" + ");

            String fieldName = fieldNames[i];
            Class type = types[i];

            if ((type != null) && type.isPrimitive() && !type.isArray()) {
                if (type == Boolean.TYPE)
                    buffer.append("(" + name + fieldName + " ? 1 : 0)");
                else
                    buffer.append("(int)" + name + fieldName);
            } else {
                buffer.append("(" + name + fieldName + " == null ? 0 : " + name + fieldName + ".hashCode())");
            }
        }

        return buffer.toString();
    }

    /**
     * Appends the source names of the argument types, separated by ", "; {int, String[]} appends
     * "int, java.lang.String[]". Nested class names keep their '$'. An empty array appends
     * nothing.
     */
    public static void appendArgumentList(StringBuffer reply, Class[] arguments) {
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0)
                reply.append(", ");
            reply.append(ClassUtils.getSourceNotation(arguments[i], 0));
        }
    }

    /**
     * Joins two identifiers in camel case, so "get" and "name" give "getName". If either side is
     * empty the other is returned as is; null arguments throw NullPointerException.
     */
    public static String javaJoin(String a, String b) {
        if (a.length() == 0)
            return b;
        if (b.length() == 0)
            return a;
        return a + Character.toUpperCase(b.charAt(0)) + b.substring(1, b.length());
    }

    /**
     * Re-indents source text by counting braces: a line ending with "}" is written one tab level
     * lower, and a line ending with "{" raises the level for the lines after it. Each line's own
     * leading whitespace is kept, and tabs are added in front of it. Only a brace at the very end
     * of a line counts, so a trailing comment hides it. Text is decoded and encoded with the
     * platform default charset, and println ends lines with the platform separator.
     */
    public static ByteString indent(ByteString source) {
        try {
            char[] indentionRuler = new char[40];
            java.util.Arrays.fill(indentionRuler, '\t');
            int currentIndentionLevel = 0;
            int pos = 0;
            java.io.ByteArrayOutputStream byteOut = new java.io.ByteArrayOutputStream();
            java.io.PrintWriter writer = new java.io.PrintWriter(new java.io.OutputStreamWriter(byteOut));
            java.io.BufferedReader reader =
                    new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.ByteArrayInputStream(
                            source.data, source.offset, source.length)));
            String line;
            while ((line = reader.readLine()) != null) {
                // The dedent happens before writing, so a closing brace lines up with its opening
                // line; "} else {" is dedented and then raises the level again. The level never
                // goes below zero.
                if (line.endsWith("}") && currentIndentionLevel > 0)
                    currentIndentionLevel--;

                // Grows the tab buffer by doubling once the level reaches its length (40 at
                // first), so write never reads past its end.
                while (currentIndentionLevel >= indentionRuler.length) {
                    indentionRuler = new char[indentionRuler.length * 2];
                    java.util.Arrays.fill(indentionRuler, '\t');
                }
                writer.write(indentionRuler, 0, currentIndentionLevel);
                writer.println(line);

                if (line.endsWith("{"))
                    currentIndentionLevel++;
            }

            // The OutputStreamWriter buffers its output, so without this flush the byte array
            // could be missing the end of the text.
            writer.flush();
            return new ByteString(byteOut.toByteArray());
        } catch (IOException e) {
            // The streams here are all in memory; if an IOException is thrown anyway, the input is
            // returned unindented.
            return source;
        }
    }

    /**
     * Decodes a single field type from its first character. For 'L', the name between the 'L' and
     * the closing ';' is loaded with slashes turned into dots. A '[' name goes to Class.forName whole. 'V' and
     * unknown characters throw IllegalArgumentException, and an empty name throws
     * StringIndexOutOfBoundsException.
     */
    public static Class getEncodedType(String name, ClassLoader loader) throws ClassNotFoundException {
        char c = name.charAt(0);
        switch (c) {
        case 'B':
            return Byte.TYPE;
        case 'C':
            return Character.TYPE;
        case 'D':
            return Double.TYPE;
        case 'F':
            return Float.TYPE;
        case 'I':
            return Integer.TYPE;
        case 'J':
            return Long.TYPE;
        case 'L':
            return Class.forName(name.substring(1, name.length() - 1).replace('/', '.'), true, loader);
        case 'S':
            return Short.TYPE;
        case 'Z':
            return Boolean.TYPE;
        case '[':
            // Array names are passed on as given, so they must already be in the dotted form
            // Class.forName expects. Only the 'L' case converts slashes.
            return Class.forName(name, true, loader);
        default:
            throw new IllegalArgumentException("Malformed classname");
        }
    }

    /**
     * True when some element is type itself or one of its supertypes, e.g. {Exception} contains
     * IOException. A null array gives false; a null element throws NullPointerException.
     */
    public static boolean containsType(Class[] types, Class type) {
        if (types != null)
            for (int i = 0; i < types.length; i++)
                if (types[i].isAssignableFrom(type))
                    return true;

        return false;
    }

    /**
     * Compares name, return type and parameter types by identity, ignoring the declaring class, so
     * matching methods from unrelated classes count as equal. A covariant override with a narrower
     * return type does not match.
     */
    public static boolean signatureEquals(java.lang.reflect.Method a, java.lang.reflect.Method b) {
        if (a.getName().equals(b.getName()) && (a.getReturnType() == b.getReturnType())) {
            Class[] aParameters = a.getParameterTypes();
            Class[] bParameters = b.getParameterTypes();
            if (aParameters.length == bParameters.length) {
                for (int i = 0; i < aParameters.length; i++)
                    if (aParameters[i] != bParameters[i])
                        return false;

                return true;
            }
        }

        return false;
    }

    /**
     * Wraps a primitive-typed source expression in its boxing constructor by keyword, e.g. ("int",
     * "n") gives "new Integer(n)". Any other name, "void" included, throws
     * IllegalArgumentException.
     */
    public static String convertFromPrimitive(String _classNm, String _variable) {
        if (_classNm.equals("boolean"))
            return "new Boolean(" + _variable + ")";

        else if (_classNm.equals("char"))
            return "new Character(" + _variable + ")";

        else if (_classNm.equals("byte"))
            return "new Byte(" + _variable + ")";

        else if (_classNm.equals("short"))
            return "new Short(" + _variable + ")";

        else if (_classNm.equals("int"))
            return "new Integer(" + _variable + ")";

        else if (_classNm.equals("long"))
            return "new Long(" + _variable + ")";

        else if (_classNm.equals("float"))
            return "new Float(" + _variable + ")";

        else if (_classNm.equals("double"))
            return "new Double(" + _variable + ")";

        else
            throw new IllegalArgumentException(_classNm + " is not a primitive type");
    }

    /**
     * Finds the one-argument method named setterName, declared in c or one of its superclasses,
     * that takes a value of paramType (a wrapper type also fits its primitive). null if there is
     * none.
     */
    public static Method getInjectableMethod(Class c, String setterName, Class paramType) {
        // Climbs only the superclass chain, not interfaces, so a subclass declaration wins over an
        // inherited one. getDeclaredMethods also lists private methods.
        for (Class k = c; k != null; k = k.getSuperclass()) {
            Method[] methods = k.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Class[] parameters = methods[i].getParameterTypes();
                // isAssignableFrom accepts a parameter declared as a supertype, e.g. Object for a
                // String value. equalsIgnorePrimitive accepts int for Integer and the reverse.
                // Within one class, the first such method in getDeclaredMethods order is returned.
                if (methods[i].getName().equals(setterName) && (parameters.length == 1)
                        && (parameters[0].isAssignableFrom(paramType) || equalsIgnorePrimitive(parameters[0], paramType)))
                    return methods[i];
            }
        }
        return null;
    }

    /**
     * Finds the field called name, declared in c or one of its superclasses, that takes a value of
     * the type named typeName (loaded through c's loader; a wrapper type also fits its primitive).
     * null if there is none.
     */
    public static java.lang.reflect.Field getField(Class c, String name, String typeName) throws ClassNotFoundException {
        // findClass resolves primitive keywords, so typeName "int" finds an int field. A name that
        // cannot be loaded throws ClassNotFoundException before any search.
        Class type = findClass(typeName, c.getClassLoader());
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                java.lang.reflect.Field field = k.getDeclaredField(name);
                if (field.getType().isAssignableFrom(type) || equalsIgnorePrimitive(field.getType(), type))
                    return field;
                // The first class that declares the name decides: if its type does not fit, null
                // is returned without looking at same-named fields in superclasses.
                return null;
            } catch (NoSuchFieldException e) {
                // not declared at this level, look in the superclass
            }
        }
        return null;
    }

    /**
     * True if a class between base (included) and the class declaring m (excluded) declares a
     * non-private method with m's name and parameter types, which then hides m.
     */
    public static boolean isMethodOverridden(Class base, Method m) {
        // Stops before the declaring class. If that class is not above base, the loop runs to the
        // top of the chain and then ends.
        for (Class k = base; (k != null) && (k != m.getDeclaringClass()); k = k.getSuperclass()) {
            try {
                // Matches on name and exact parameter types only; return type and static modifiers
                // are not compared.
                Method declared = k.getDeclaredMethod(m.getName(), m.getParameterTypes());
                if (!java.lang.reflect.Modifier.isPrivate(declared.getModifiers()))
                    return true;
            } catch (NoSuchMethodException e) {
                // not declared at this level
            }
        }
        return false;
    }

    /**
     * Loads a class through this class's loader. A missing class is rethrown as the unchecked
     * NoClassDefFoundError with the original cause, so the inline ternaries that call this need no
     * throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
