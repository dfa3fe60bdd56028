package standin;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * One request received on an ORMI connection of the stand-in server: its command, the call id the
 * client gave it (requests are numbered per connection from 0), and the interceptor contexts sent
 * with it (1.3). A handler answers it with one reply(...) or replyException(...), writes the
 * payload on the stream returned, and then calls send().
 */
public class OrmiCall
{
    private final OrmiConnection m_connection;
    private final int m_command;
    private final int m_id;
    private final Map<Integer, Object> m_contexts;

    OrmiCall(OrmiConnection connection, int command, int id, Map<Integer, Object> contexts)
    {
        m_connection = connection;
        m_command = command;
        m_id = id;
        m_contexts = contexts;
    }

    public OrmiConnection getConnection()
    {
        return m_connection;
    }

    public int getCommand()
    {
        return m_command;
    }

    public int getId()
    {
        return m_id;
    }

    /** The interceptor contexts of the request by interceptor id (empty below version 1.3). */
    public Map<Integer, Object> getContexts()
    {
        return m_contexts;
    }

    /** Starts a normal reply carrying a status byte; the payload follows on the stream. */
    public ObjectOutputStream reply(int responseCommand, int status) throws IOException
    {
        return m_connection.beginResponse(responseCommand, m_id, true, status);
    }

    /** Starts a normal reply with no status byte (the release reply's layout). */
    public ObjectOutputStream reply(int responseCommand) throws IOException
    {
        return m_connection.beginResponse(responseCommand, m_id, true, -1);
    }

    /** Starts a reply marked as a system exception for the client's interceptors (1.3). */
    public ObjectOutputStream replyException(int responseCommand, int status) throws IOException
    {
        return m_connection.beginResponse(responseCommand, m_id, false, status);
    }

    /** Sends the reply started last. */
    public void send() throws IOException
    {
        m_connection.endResponse();
    }
}
