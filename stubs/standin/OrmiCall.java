package standin;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * One request received on an ORMI connection of the stand-in server, under the call id the client
 * gave it (requests are numbered per connection from 0). A handler answers it with one reply(...)
 * or replyException(...), writes the payload on the stream returned, and then calls send().
 */
public class OrmiCall
{
    private final OrmiConnection m_connection;
    private final int m_id;

    OrmiCall(OrmiConnection connection, int id)
    {
        m_connection = connection;
        m_id = id;
    }

    public OrmiConnection getConnection()
    {
        return m_connection;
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
