package oracle.oc4j.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.server.rmi.RMIConnection;

import java.io.IOException;

/**
 * Where an RMI connection reads the messages the other side sends: either one continuous object
 * stream, or one object stream per discrete message.
 */
public interface RmiCommandSource
{
    /**
     * One received message.
     */
    public static interface MessageIn
    {
        ClassLoaderObjectInputStream getInputStream() throws IOException;
    }

    /**
     * A single MessageIn that reads all messages from one stream.
     */
    MessageIn createContinuousMessageIn(RMIConnection connection) throws IOException;

    /**
     * Each message gets its own stream, so no stream state carries over between messages.
     */
    MessageIn createDiscreteMessageIn(RMIConnection connection) throws IOException;
}
