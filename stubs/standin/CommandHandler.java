package standin;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The stand-in server's handling of one ORMI request command (lookup, list, bind, ...): it reads
 * the request's payload from in and answers through the call. Handlers are registered by command
 * byte on StandInServer.registerCommand; later parts (remote invocation, class data) add theirs
 * the same way.
 */
public interface CommandHandler
{
    void handle(OrmiCall call, ObjectInputStream in) throws IOException;
}
