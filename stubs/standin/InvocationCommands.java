package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.UnmarshalException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import com.dorbevel.server.rmi.RMIInterfaceType;

import oracle.oc4j.rmi.OracleRemoteException;

/**
 * Stands for the server's remote method invocation and class serving over ORMI, written from what
 * the client sends and reads:
 * <ul>
 * <li>invocation (4 → 10): the object's id and checksum, the method as a long hash (the first 8
 * bytes, high first, of the SHA-1 of DataOutput.writeUTF(name + descriptor)), found among the
 * object's remote interfaces and Object's methods, then the argument count as a compressed int and
 * each argument by its parameter type (a String as a null flag and a compressed-length string, an
 * int as a compressed int, other primitives as DataOutput writes them, objects serialized; in 1.1
 * an argument of type Object goes as a length and the bytes of a stream of its own). The method
 * is called on the real object by reflection; the reply is status 5 and the return value written
 * the same way, or status 7 and the exception thrown. A runtime exception or error of the method
 * goes back wrapped in an OracleRemoteException, as the server wraps a system exception for a
 * remote client; exceptions the method declares go back as they are.</li>
 * <li>class data (40 → 41): the class name and the client's last-modified time; the reply is
 * status 0 when the application has no such class, else status 1, the time the class was last
 * modified, the length as a compressed int and the class file's bytes.</li>
 * </ul>
 */
public class InvocationCommands
{
    public static final int MESSAGE_METHOD_INVOCATION = 4;
    public static final int MESSAGE_GET_CLASSDATA = 40;

    public static final int MESSAGE_INVOCATION_RESPONSE = 10;
    public static final int MESSAGE_GET_CLASSDATA_RESPONSE = 41;

    public static final int MESSAGE_INVOCATION_OK = 5;
    public static final int MESSAGE_EXCEPTION = 7;
    public static final int MESSAGE_CLASS_NOT_FOUND = 0;
    public static final int MESSAGE_CLASS_FOUND = 1;

    /** The methods callable on objects of each class, by the hash the client sends. */
    private static final ClassValue<Map<Long, Method>> s_methods = new ClassValue<Map<Long, Method>>()
    {
        protected Map<Long, Method> computeValue(Class<?> type)
        {
            RMIInterfaceType interfaceType = new RMIInterfaceType(type);
            interfaceType.initInterfaceTypes();
            Map<Long, Method> methods = new HashMap<Long, Method>();
            for (Method method : Object.class.getMethods())
                methods.put(computeMethodHash(method), method);
            for (Class<?> remoteInterface : interfaceType.getInterfaces())
            {
                for (Method method : remoteInterface.getMethods())
                    methods.put(computeMethodHash(method), method);
            }
            return methods;
        }
    };

    private InvocationCommands()
    {
    }

    /** Registers invocation and class data on the server. */
    static void register(final StandInServer server)
    {
        server.registerCommand(MESSAGE_METHOD_INVOCATION, new CommandHandler()
        {
            public void handle(OrmiCall call, ObjectInputStream in) throws IOException
            {
                invoke(server.getRemoteObjects(), call, in);
            }
        });

        server.registerCommand(MESSAGE_GET_CLASSDATA, new CommandHandler()
        {
            public void handle(OrmiCall call, ObjectInputStream in) throws IOException
            {
                String className = in.readUTF();
                in.readLong(); // the client's last-modified time: it always asks for the bytes
                Object[] data = server.getRemoteObjects().getClassData(className);
                if (data == null)
                {
                    call.reply(MESSAGE_GET_CLASSDATA_RESPONSE, MESSAGE_CLASS_NOT_FOUND);
                    call.send();
                    return;
                }
                byte[] bytes = (byte[]) data[1];
                ObjectOutputStream out = call.reply(MESSAGE_GET_CLASSDATA_RESPONSE, MESSAGE_CLASS_FOUND);
                try
                {
                    out.writeLong(((Long) data[0]).longValue());
                    Wire.writeCompressedInt(out, bytes.length);
                    out.write(bytes);
                }
                finally
                {
                    call.send();
                }
            }
        });
    }

    private static void invoke(RemoteObjects objects, OrmiCall call, ObjectInputStream in) throws IOException
    {
        int minor = call.getConnection().getProtocolMinor();
        long id = in.readLong();
        long checksum = in.readLong();
        long hash = in.readLong();
        Object target;
        Method method;
        Object[] args;
        try
        {
            target = objects.getExportedObject(call.getConnection(), id, checksum);
            method = s_methods.get(target.getClass()).get(hash);
            if (method == null)
                throw new UnmarshalException("No method of hash " + Long.toHexString(hash) + " in the remote interfaces of "
                    + target.getClass().getName());
            Class<?>[] types = method.getParameterTypes();
            int count = Wire.readCompressedInt(in);
            if (count != types.length)
                throw new UnmarshalException(count + " arguments for " + method);
            args = new Object[count];
            for (int i = 0; i < count; i++)
                args[i] = readValue(types[i], in, minor, objects);
        }
        catch (IOException | ClassNotFoundException e)
        {
            replyException(call, e instanceof IOException ? e : new UnmarshalException("Reading the arguments failed", e));
            if (minor < 3)
                call.getConnection().close(); // the rest of the request is still on the one stream
            return;
        }

        Object result;
        try
        {
            result = method.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            Throwable thrown = e.getCause();
            if (thrown instanceof RuntimeException || thrown instanceof Error)
                thrown = new OracleRemoteException("Exception in " + method.getName() + ": " + thrown, thrown);
            replyException(call, thrown);
            return;
        }
        catch (IllegalAccessException | IllegalArgumentException e)
        {
            replyException(call, new OracleRemoteException("Calling " + method + " failed: " + e, e));
            return;
        }
        ObjectOutputStream out = call.reply(MESSAGE_INVOCATION_RESPONSE, MESSAGE_INVOCATION_OK);
        try
        {
            writeValue(method.getReturnType(), result, out, minor);
        }
        finally
        {
            call.send();
        }
    }

    private static void replyException(OrmiCall call, Throwable thrown) throws IOException
    {
        if (thrown instanceof OracleRemoteException)
            ((OracleRemoteException) thrown).prepare();
        ObjectOutputStream out = call.replyException(MESSAGE_INVOCATION_RESPONSE, MESSAGE_EXCEPTION);
        try
        {
            out.writeObject(thrown);
        }
        finally
        {
            call.send();
        }
    }

    private static Object readValue(Class<?> type, final ObjectInputStream in, int minor, final RemoteObjects objects)
        throws IOException, ClassNotFoundException
    {
        if (type == String.class)
            return in.readBoolean() ? readLongUTF(in) : null;
        if (type == Integer.TYPE)
            return Integer.valueOf(Wire.readCompressedInt(in));
        if (type == Float.TYPE)
            return Float.valueOf(in.readFloat());
        if (type == Long.TYPE)
            return Long.valueOf(in.readLong());
        if (type == Double.TYPE)
            return Double.valueOf(in.readDouble());
        if (type == Byte.TYPE)
            return Byte.valueOf(in.readByte());
        if (type == Character.TYPE)
            return Character.valueOf(in.readChar());
        if (type == Short.TYPE)
            return Short.valueOf(in.readShort());
        if (type == Boolean.TYPE)
            return Boolean.valueOf(in.readBoolean());
        if (minor == 1 && type == Object.class)
        {
            byte[] bytes = Wire.readFully(in, in.readInt());
            ObjectInputStream objectIn = new ObjectInputStream(new ByteArrayInputStream(bytes))
            {
                protected Class<?> resolveClass(ObjectStreamClass description) throws IOException, ClassNotFoundException
                {
                    try
                    {
                        return objects.resolveClass(description);
                    }
                    catch (ClassNotFoundException e)
                    {
                        return super.resolveClass(description);
                    }
                }
            };
            return objectIn.readObject();
        }
        return in.readObject();
    }

    private static void writeValue(Class<?> type, Object value, ObjectOutputStream out, int minor) throws IOException
    {
        if (type == Void.TYPE)
            return;
        if (type == String.class)
        {
            out.writeBoolean(value != null);
            if (value != null)
                writeLongUTF(out, (String) value);
        }
        else if (type == Integer.TYPE)
            Wire.writeCompressedInt(out, ((Integer) value).intValue());
        else if (type == Float.TYPE)
            out.writeFloat(((Float) value).floatValue());
        else if (type == Long.TYPE)
            out.writeLong(((Long) value).longValue());
        else if (type == Double.TYPE)
            out.writeDouble(((Double) value).doubleValue());
        else if (type == Byte.TYPE)
            out.writeByte(((Byte) value).byteValue());
        else if (type == Character.TYPE)
            out.writeChar(((Character) value).charValue());
        else if (type == Short.TYPE)
            out.writeShort(((Short) value).shortValue());
        else if (type == Boolean.TYPE)
            out.writeBoolean(((Boolean) value).booleanValue());
        else if (minor == 1 && type == Object.class)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream objectOut = new ObjectOutputStream(bytes);
            objectOut.writeObject(value);
            objectOut.flush();
            out.writeInt(bytes.size());
            bytes.writeTo(out);
        }
        else
            out.writeObject(value);
    }

    /** A string as the client's IOUtils writes it: a compressed count of characters, then modified UTF-8. */
    private static String readLongUTF(InputStream in) throws IOException
    {
        int length = Wire.readCompressedInt(in);
        if (length < 0)
            throw new UTFDataFormatException("negative length " + length);
        char[] chars = new char[length];
        for (int i = 0; i < length; i++)
        {
            int c = read(in);
            if (c < 0x80)
                chars[i] = (char) c;
            else if ((c & 0xe0) == 0xc0)
                chars[i] = (char) (((c & 0x1f) << 6) | (read(in) & 0x3f));
            else if ((c & 0xf0) == 0xe0)
                chars[i] = (char) (((c & 0x0f) << 12) | ((read(in) & 0x3f) << 6) | (read(in) & 0x3f));
            else
                throw new UTFDataFormatException("bad byte " + c);
        }
        return new String(chars);
    }

    private static void writeLongUTF(OutputStream out, String s) throws IOException
    {
        Wire.writeCompressedInt(out, s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c >= 0x0001 && c <= 0x007f)
                out.write(c);
            else if (c > 0x07ff)
            {
                out.write(0xe0 | ((c >> 12) & 0x0f));
                out.write(0x80 | ((c >> 6) & 0x3f));
                out.write(0x80 | (c & 0x3f));
            }
            else
            {
                out.write(0xc0 | ((c >> 6) & 0x1f));
                out.write(0x80 | (c & 0x3f));
            }
        }
    }

    private static int read(InputStream in) throws IOException
    {
        int b = in.read();
        if (b < 0)
            throw new EOFException();
        return b;
    }

    /** The hash by which the client sends a method (see the class comment). */
    static long computeMethodHash(Method method)
    {
        StringBuilder descriptor = new StringBuilder(method.getName()).append('(');
        for (Class<?> parameter : method.getParameterTypes())
            descriptor.append(descriptor(parameter));
        descriptor.append(')').append(descriptor(method.getReturnType()));
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(descriptor.toString());
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes.toByteArray());
            long hash = 0;
            for (int i = 0; i < 8; i++)
                hash = (hash << 8) | (digest[i] & 0xff);
            return hash;
        }
        catch (IOException | NoSuchAlgorithmException e)
        {
            throw new IllegalStateException("Cannot hash " + method, e);
        }
    }

    private static String descriptor(Class<?> type)
    {
        if (type.isArray())
            return type.getName().replace('.', '/');
        if (type == Void.TYPE)
            return "V";
        if (type == Boolean.TYPE)
            return "Z";
        if (type == Long.TYPE)
            return "J";
        if (type.isPrimitive()) // int, byte, char, short, float, double: the first letter, upper case
            return type.getName().substring(0, 1).toUpperCase();
        return "L" + type.getName().replace('.', '/') + ";";
    }
}
