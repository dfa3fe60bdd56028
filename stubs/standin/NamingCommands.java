package standin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NotContextException;

/**
 * Stands for the server's JNDI request handling over ORMI, answering on the stand-in's NamingTree
 * as the client reads the replies: lookup (3 → 9: status 2 and the value, 1 when not bound, 7 and
 * a message on other errors), list (30 → 39: status 34 and a map of name to class name, or to
 * {class name, value} when bindings are asked for; a sub-context shows as "&lt;context&gt;"),
 * bind (14 → 15: the client checks for an existing binding itself, so this replaces; status 16),
 * unbind (17 → 18: status 19) and release (8 → 52: the released id).
 */
public class NamingCommands
{
    public static final int MESSAGE_LOOKUP_OBJECT = 3;
    public static final int MESSAGE_RELEASE_OBJECT = 8;
    public static final int MESSAGE_BIND_OBJECT = 14;
    public static final int MESSAGE_UNBIND_OBJECT = 17;
    public static final int MESSAGE_LIST_CONTEXT = 30;

    public static final int MESSAGE_LOOKUP_RESPONSE = 9;
    public static final int MESSAGE_BIND_OBJECT_RESPONSE = 15;
    public static final int MESSAGE_UNBIND_OBJECT_RESPONSE = 18;
    public static final int MESSAGE_LIST_CONTEXT_RESPONSE = 39;
    public static final int MESSAGE_RELEASE_OBJECT_RESPONSE = 52;

    public static final int MESSAGE_OBJECT_NOT_FOUND = 1;
    public static final int MESSAGE_OBJECT_FOUND = 2;
    public static final int MESSAGE_EXCEPTION = 7;
    public static final int MESSAGE_BIND_SUCCEEDED = 16;
    public static final int MESSAGE_UNBIND_SUCCEEDED = 19;
    public static final int MESSAGE_LIST_OK = 34;

    private NamingCommands()
    {
    }

    /** Registers the naming commands on the server. */
    static void register(final StandInServer server)
    {
        server.registerCommand(MESSAGE_LOOKUP_OBJECT, new CommandHandler()
        {
            public void handle(OrmiCall call, ObjectInputStream in) throws IOException
            {
                String name = in.readUTF();
                in.readBoolean(); // asked through the process manager: nothing differs here
                Object value;
                try
                {
                    value = server.getNamingTree().lookup(name);
                }
                catch (NameNotFoundException e)
                {
                    call.reply(MESSAGE_LOOKUP_RESPONSE, MESSAGE_OBJECT_NOT_FOUND);
                    call.send();
                    return;
                }
                catch (NamingException e)
                {
                    call.reply(MESSAGE_LOOKUP_RESPONSE, MESSAGE_EXCEPTION).writeUTF(String.valueOf(e.getMessage()));
                    call.send();
                    return;
                }
                call.reply(MESSAGE_LOOKUP_RESPONSE, MESSAGE_OBJECT_FOUND).writeObject(value);
                call.send();
            }
        });

        server.registerCommand(MESSAGE_LIST_CONTEXT, new CommandHandler()
        {
            public void handle(OrmiCall call, ObjectInputStream in) throws IOException
            {
                String name = in.readUTF();
                boolean withBindings = in.readBoolean();
                Map<String, Object> entries;
                try
                {
                    entries = server.getNamingTree().list(name);
                }
                catch (NamingException e)
                {
                    call.reply(MESSAGE_LIST_CONTEXT_RESPONSE, MESSAGE_OBJECT_NOT_FOUND).writeUTF(String.valueOf(e.getMessage()));
                    call.send();
                    return;
                }
                HashMap<String, Object> listing = new HashMap<String, Object>();
                for (Map.Entry<String, Object> e : entries.entrySet())
                {
                    Object value = e.getValue();
                    if (withBindings)
                        listing.put(e.getKey(), new Object[] {getClassName(value), value});
                    else
                        listing.put(e.getKey(), NamingTree.CONTEXT_MARKER.equals(value) ? value : getClassName(value));
                }
                call.reply(MESSAGE_LIST_CONTEXT_RESPONSE, MESSAGE_LIST_OK).writeObject(listing);
                call.send();
            }
        });

        server.registerCommand(MESSAGE_BIND_OBJECT, new CommandHandler()
        {
            public void handle(OrmiCall call, ObjectInputStream in) throws IOException
            {
                String name = in.readUTF();
                try
                {
                    server.getNamingTree().rebind(name, in.readObject());
                }
                catch (ClassNotFoundException e)
                {
                    replyError(call, MESSAGE_BIND_OBJECT_RESPONSE, "Class not found on the server: " + e.getMessage());
                    return;
                }
                catch (NamingException e)
                {
                    replyError(call, MESSAGE_BIND_OBJECT_RESPONSE, e.getMessage());
                    return;
                }
                call.reply(MESSAGE_BIND_OBJECT_RESPONSE, MESSAGE_BIND_SUCCEEDED);
                call.send();
            }
        });

        server.registerCommand(MESSAGE_UNBIND_OBJECT, new CommandHandler()
        {
            public void handle(OrmiCall call, ObjectInputStream in) throws IOException
            {
                String name = in.readUTF();
                try
                {
                    server.getNamingTree().unbind(name);
                }
                catch (NamingException e)
                {
                    replyError(call, MESSAGE_UNBIND_OBJECT_RESPONSE, e.getMessage());
                    return;
                }
                call.reply(MESSAGE_UNBIND_OBJECT_RESPONSE, MESSAGE_UNBIND_SUCCEEDED);
                call.send();
            }
        });

        server.registerCommand(MESSAGE_RELEASE_OBJECT, new CommandHandler()
        {
            public void handle(OrmiCall call, ObjectInputStream in) throws IOException
            {
                long id = in.readLong();
                call.getConnection().getExportedObjects().remove(id);
                call.reply(MESSAGE_RELEASE_OBJECT_RESPONSE).writeLong(id);
                call.send();
            }
        });
    }

    private static void replyError(OrmiCall call, int responseCommand, String message) throws IOException
    {
        call.reply(responseCommand, MESSAGE_EXCEPTION).writeUTF(String.valueOf(message));
        call.send();
    }

    /**
     * The class name a listing shows: javax.naming.Context for a sub-context, the first remote
     * interface of a remote object, else the value's class.
     */
    static String getClassName(Object value)
    {
        if (NamingTree.CONTEXT_MARKER.equals(value))
            return "javax.naming.Context";
        if (value == null)
            return Object.class.getName();
        if (value instanceof Remote)
        {
            for (Class<?> type : value.getClass().getInterfaces())
            {
                if (Remote.class.isAssignableFrom(type) && type != Remote.class)
                    return type.getName();
            }
        }
        return value.getClass().getName();
    }
}
