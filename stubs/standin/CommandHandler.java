package standin;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The stand-in server's handling of one ORMI request command (lookup, list, bind, ...): it reads
 * the request's payload from in and answers through the call. Handlers are registered by command
 * byte on StandInServer.registerCommand (NamingCommands, InvocationCommands).
 */
public interface CommandHandler
{
    void handle(OrmiCall call, ObjectInputStream in) throws IOException;
}
