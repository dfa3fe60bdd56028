package standin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.UnmarshalException;
import java.util.HashMap;
import java.util.Map;

import com.dorbevel.io.IOUtils;
import com.dorbevel.server.rmi.RMIInterfaceType;
import com.dorbevel.server.rmi.StandInServerSide;

import oracle.oc4j.rmi.ClientRmiMethodCache;
import oracle.oc4j.rmi.OracleRemoteException;

/**
 * Stands for the server's remote method invocation and class serving over ORMI, written from what
 * the client sends and reads:
 * <ul>
 * <li>invocation (4 → 10): the object's id and checksum, the method as a long hash (the first 8
 * bytes, high first, of the SHA-1 of DataOutput.writeUTF(name + descriptor), as the client's
 * ClientRmiMethodCache computes it), found among the object's remote interfaces and Object's
 * methods, then the argument count as a compressed int and each argument by its parameter type (a
 * String as a null flag and a compressed-length string, an int as a compressed int, other
 * primitives as DataOutput writes them, objects serialized; in 1.1 an argument of type Object goes
 * as a length and the bytes of a stream of its own), read and written as the client package's
 * RMIProtocol does it (through com.dorbevel.server.rmi.StandInServerSide). The method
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
                methods.put(methodHash(method), method);
            for (Class<?> remoteInterface : interfaceType.getInterfaces())
            {
                for (Method method : remoteInterface.getMethods())
                    methods.put(methodHash(method), method);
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
                    IOUtils.writeCompressedInt(out, bytes.length);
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
            int count = IOUtils.readCompressedInt(in);
            if (count != types.length)
                throw new UnmarshalException(count + " arguments for " + method);
            args = new Object[count];
            for (int i = 0; i < count; i++)
                args[i] = StandInServerSide.readValue(minor, types[i], in);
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
            StandInServerSide.writeValue(minor, method.getReturnType(), result, out);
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

    /** The hash by which the client sends a method, computed as the client computes it. */
    private static long methodHash(Method method)
    {
        try
        {
            return ClientRmiMethodCache.computeMethodHash(method);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot hash " + method, e);
        }
    }
}
