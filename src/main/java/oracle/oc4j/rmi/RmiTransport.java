package oracle.oc4j.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.io.IOUtils;
import com.dorbevel.net.NetworkConnection;
import com.dorbevel.server.rmi.RMIConnection;
import com.dorbevel.server.rmi.RMIOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;

/**
 * Wraps a network connection in two layers: buffered raw streams, and object streams created
 * lazily on top of them. Replacing the raw streams discards the object streams.
 */
public abstract class RmiTransport implements RmiCommandSource
{
    private static Logger m_logger = TraceLogger.getLogger( RmiTransport.class );

    public RmiTransport()
    {
    }

    /**
     * Create an RMI transport with a connected network connection
     * (typically a socket).
     */
    public RmiTransport(NetworkConnection connection)
    {
        m_connection = connection;
    }

    /**
     * Returns a flag indicating that the associated socket has
     * been connected.  Note that the connection itself may have
     * become stale.
     *
     * @return true if the associated socket has been connected.
     */
    public synchronized boolean isConnected()
    {
        // Connected only means a connection object is held; the connection itself is not probed.
        return m_connection != null;
    }

    /**
     * Perform disconnection, remembering the specified disconnection message.
     * Note that the in and out stream references are nulled and the
     * connection is dropped even if closing the connection fails.
     * <p>
     * @param disconnectMessage the reason for the disconnection.
     */
    public synchronized void disconnect(String disconnectMessage)
    {
        if (!isConnected()) return;

        // The streams are cleared before close, and the finally drops the connection, so the
        // transport ends up disconnected even when close throws.
        try {
            in  = null;
            out = null;
            m_outputStream = null;
            m_inputStream  = null;
            // A null reason becomes "", so a non-null message marks a disconnect, while
            // openConnection sets it back to null.
            m_disconnectMessage = (disconnectMessage == null) ? "" : disconnectMessage;
            m_connection.close();
        }
        catch (IOException e) {
            // ignore
        }
        finally {
            m_connection = null;
        }
    }

    /**
     * Open a raw network connection.
     *
     * @param connection the open connection
     * @throws IOException if the connection fails.
     */
    public synchronized void openConnection(NetworkConnection connection)
        throws IOException
    {
        // Any object streams from an earlier connection are discarded because they wrap the old
        // raw streams.
        m_connection = connection;
        m_disconnectMessage = null;

        in  = null;
        out = null;
        m_outputStream = new BufferedOutputStream(m_connection.getOutputStream());
        m_inputStream  = new BufferedInputStream(m_connection.getInputStream());
    }

    /**
     * Return the low-level input stream from the transport.
     *
     * @return the input stream for this transport.
     */
    public InputStream getInputStream()
    {
        return m_inputStream;
    }

    /**
     * Return the low-level output stream from the transport.
     *
     * @return the output stream for this transport.
     */
    public OutputStream getOutputStream()
    {
        return m_outputStream;
    }

    /**
     * Create an input stream to decode data received from the remote side of the transport.
     *
     * @param connection the owning connection (already established)
     * @throws IOException if a comms I/O error occurs.
     */
    protected void createObjectInputStream(RMIConnection connection)
        throws IOException
    {
        in = doCreateInputStream( getInputStream(), connection );
    }

    /**
     * Create an object input stream to decode incoming data from the remote side of the transport,
     * with privileges when a security manager is installed.
     *
     * @param in the underlying input stream
     * @param connection the owning connection (already established)
     * @return the object input stream
     * @throws IOException if a comms I/O error occurs.
     */
    public ClassLoaderObjectInputStream doCreateInputStream(
            final InputStream in, final RMIConnection connection
        )
        throws IOException
    {
        // With a security manager installed, creation runs privileged, so the permissions of
        // callers further up the stack are not checked.
        if( System.getSecurityManager()==null )
            return createObjectInputStream(in, connection);

        try {
            return (ClassLoaderObjectInputStream)AccessController.doPrivileged(
                new PrivilegedExceptionAction()
                {
                    public Object run()
                            throws IOException
                    {
                        return createObjectInputStream(in,connection);
                    }
                }
            );
        }
        catch( PrivilegedActionException pe )
        {
            // An IOException is unwrapped to keep the declared type; any other checked exception
            // is wrapped in OracleRemoteException.
            if( pe.getException() instanceof IOException )
                throw (IOException)pe.getException();
            throw new OracleRemoteException("Error creating stream",pe.getException());
        }
    }

    /**
     * Create an object output stream to encode outgoing data to the remote side of the transport.
     *
     * @param connection the owning connection (already established)
     * @throws IOException if a comms I/O error occurs.
     */
    protected void createObjectOutputStream(RMIConnection connection)
        throws IOException
    {
        out = doCreateObjectOutputStream( getOutputStream(), connection );
    }

    /**
     * Create an object output stream to encode outgoing data to the remote side of the transport,
     * with privileges when a security manager is installed.
     *
     * @param out the underlying output stream
     * @param connection the owning connection (already established)
     * @return the object output stream
     * @throws IOException if a comms I/O error occurs.
     */
    protected RMIOutputStream doCreateObjectOutputStream(
            final OutputStream out, final RMIConnection connection
        )
        throws IOException
    {
        if( System.getSecurityManager()==null )
            return createOutputStream(out, connection);

        try {
            return (RMIOutputStream)AccessController.doPrivileged(
                new PrivilegedExceptionAction()
                {
                    public Object run()
                            throws IOException
                    {
                        return createOutputStream(out,connection);
                    }
                }
            );
        }
        catch( PrivilegedActionException pe )
        {
            if( pe.getException() instanceof IOException )
                throw (IOException)pe.getException();
            throw new OracleRemoteException("Error creating stream",pe.getException());
        }
    }

    abstract protected ClassLoaderObjectInputStream createObjectInputStream(InputStream in, RMIConnection connection)
            throws IOException;

    abstract protected RMIOutputStream createOutputStream(OutputStream out, RMIConnection connection)
            throws IOException;


    public ClassLoaderObjectInputStream getObjectInputStream()
    {
        return in;
    }

    public RMIOutputStream getObjectOutputStream()
    {
        return out;
    }

    /**
     * Annotate the supplied OracleRemoteException instance with the address
     * of the server held by the connection of this transport.
     *
     * @param exception the exception to annotate.
     */
    public void annotateException( OracleRemoteException exception )
    {
        // Requires an open connection, since m_connection is null after disconnect.
        exception.receive( m_connection.getInetAddress() );
    }

    /**
     * Return the generic address container.
     *
     * @return the object containing an inet address of the server
     *      with which this transport communicates.
     */
    public NetworkConnection getAddressContainer()
    {
        return m_connection;
    }

    /**
     * Return the connection type.
     *
     * @return a String representation of the connection type.
     */
    public String getConnectionType()
    {
        return !isConnected() ? "Disconnected" : m_connection.getTypeDescription();
    }

    public void setDisconnectTimeout(int timeutInMillis)
            throws IOException
    {
        // Requires an open connection, since m_connection is null after disconnect.
        m_connection.setTimeout( timeutInMillis );
    }

    /**
     * Return the disconnection message if a previous disconnect call was made.
     *
     * @return the disconnection message.
     */
    public String getDisconnectMessage()
    {
        return m_disconnectMessage;
    }

    /**
     * Derived classes must have a separate equals implementation.
     *
     * @param obj the object to test.
     * @return true if the supplied object is equivalent to this one.
     */
    public abstract boolean equals(Object obj);

    /**
     * Derived classes must have a separate hashcode implementation.
     *
     * @return the hashcode for the instance.
     */
    public abstract int hashCode();

    /**
     * Compare this instance to the supplied object to determine if both
     * have the same class.  This method is identical to:
     *
     * <code>obj.getClass().equals(getClass())</code>
     *
     * @param obj the object to compare to this instance.
     * @return true if they both have the same class.
     */
    public boolean equalsClass( Object obj )
    {
        // obj must not be null.
        return obj.getClass().equals( getClass() );
    }

    /**
     * Cause object streams to be flushed and closed.
     *
     */
    public synchronized void closeDataStreams()
    {
        try
        {
            // The object stream wraps the raw one, so only one of the pair is closed.
            if( out!=null )
                out.close();
            else if (null != m_outputStream)
                m_outputStream.close();

            if( in!=null )
                in.close();
            else if (null != m_inputStream)
                m_inputStream.close();
        }
        catch( IOException e )
        {
            if( m_logger.isLoggable(Level.FINER) )
                m_logger.log( Level.FINER, "IOException encountered: {0}", e.getMessage()  );
        }
        finally {
            // All four references are cleared even when a close fails, so later sends see a null
            // stream.
            out = null;
            m_outputStream = null;

            in = null;
            m_inputStream = null;
        }
    }

    /**
     * An outgoing message, written to an object output stream and then sent.
     */
    public static interface MessageOut
    {
        ObjectOutputStream getOutputStream();

        void send()
                throws IOException;
    }

    /**
     * Create a regular message which is sent and flushed away in one go
     * @param connection the owning connection
     * @return the message to write to
     * @throws IOException if the message stream cannot be created
     */
    public abstract RmiTransport.MessageOut createDiscreteMessageOut(RMIConnection connection)
            throws IOException;

    /**
     * Create a continuous message which is just a regular message but uses the pre-existing
     * object output stream.
     * @param connection the owning connection
     * @return the message to write to
     * @throws IOException if the object output stream cannot be created
     */
    public MessageOut createContinuousMessageOut(RMIConnection connection)
            throws IOException
    {
        return new ContinuousMessageOut(connection);
    }

    /**
     * Create a continuous incoming message which reads from the pre-existing
     * object input stream, creating that stream if needed.
     * @param connection the owning connection
     * @return the message to read from
     * @throws IOException if the object input stream cannot be created
     */
    public RmiCommandSource.MessageIn createContinuousMessageIn(final RMIConnection connection)
            throws IOException
    {
        return new RmiCommandSource.MessageIn()
        {
            public ClassLoaderObjectInputStream getInputStream()
                    throws IOException
            {
                // The field is read at call time, so after a reconnect this picks up the new
                // connection's object stream.
                if( in==null )
                    createObjectInputStream(connection);
                return in;
            }
        };
    }

    class DiscreteMessageIn implements RmiCommandSource.MessageIn
    {
        private ClassLoaderObjectInputStream m_messageStream;

        public DiscreteMessageIn(InputStream is,RMIConnection connection)
                throws IOException
        {
            // A frame is a compressed-int length followed by that many bytes. It is read in full
            // before decoding, so object decoding never reads past the frame.
            int length=IOUtils.readCompressedInt(is);
            if( length<0 )
                throw new IOException("Invalid message length: "+length);
            ByteArrayOutputStream buffer=new ByteArrayOutputStream();
            // Capping the chunk at 8192 avoids allocating a large declared length up front. For
            // example, a length of 20000 takes reads of 8192, 8192 and 3616 when each read fills
            // the chunk. A length of 0 gives an empty chunk and skips the loop.
            byte chunk[]=new byte[Math.min(length, 8192)];


            if( m_logger.isLoggable(Level.FINER) )
                m_logger.log(Level.FINER, "Receiving message with "+length+" bytes");

            while( length>0 )
            {
                int numRead=is.read( chunk, 0, Math.min(length, chunk.length) );
                if( m_logger.isLoggable(Level.FINER) )
                m_logger.log(Level.FINER, "Received "+numRead+" bytes of message");

                // read returns -1 when the stream ends before the declared length has arrived.
                if( numRead<0 )
                    throw new EOFException("Unable to read to the end of the message");
                buffer.write( chunk, 0, numRead );
                length-=numRead;
            }
            byte data[]=buffer.toByteArray();

            m_messageStream=doCreateInputStream( new ByteArrayInputStream(data),connection );
        }

        public ClassLoaderObjectInputStream getInputStream()
                throws IOException
        {
            return m_messageStream;
        }
    }

    public RmiCommandSource.MessageIn createDiscreteMessageIn(RMIConnection connection)
            throws IOException
    {
        return new DiscreteMessageIn( getInputStream(),connection);
    }

    /**
     * The flush comes first so the message's data is sent before the stream forgets the objects
     * already written.
     */
    protected void completeMessage()
            throws IOException
    {
        getObjectOutputStream().flush();
        //reset so that the stream forgets the objects already written
        getObjectOutputStream().reset();
    }


    private class ContinuousMessageOut implements MessageOut
    {
        private RMIOutputStream _out;

        public ContinuousMessageOut(RMIConnection connection)
                throws IOException
        {
            // Continuous messages share the transport's single object stream, which is created on
            // first use.
            _out=getObjectOutputStreamUnconditionally(connection);
        }

        public ObjectOutputStream getOutputStream()
        {
            return _out;
        }

        public void send()
                throws IOException
        {
            completeMessage();
        }
    }

    /**
     * Return the object output stream, creating it first if it does
     * not exist yet.
     *
     * @param connection the owning connection
     * @return the object output stream
     * @throws IOException if the stream cannot be created
     */
    protected RMIOutputStream getObjectOutputStreamUnconditionally(RMIConnection connection)
            throws IOException
    {
        RMIOutputStream out=getObjectOutputStream();
        if( out==null )
        {
            createObjectOutputStream(connection);
            out=getObjectOutputStream();
        }
        return out;
    }

    /**
     * Definition of the stream header which is sent as a byte array
     * upon establishing the stream.  It is the Java serialization
     * stream magic number 0xAC, 0xED followed by the stream
     * version 0x00 0x05.
     */
    protected static final byte[] OBJECT_STREAM_HEADER = {
        (byte)0xAC, (byte)0xED, 0x00, 0x05
    };

    /**
     * Write the object stream header to the low-level output stream
     * and flush it.
     *
     * @throws IOException if the header cannot be written.
     */
    protected void sendConnectionStreamHeader()
        throws IOException
    {
        // The header is written on the raw stream, not through an object stream.
        getOutputStream().write( OBJECT_STREAM_HEADER );
        getOutputStream().flush();
    }

    protected void readConnectionStreamHeader()
        throws IOException
    {
        for ( int i=0; i<OBJECT_STREAM_HEADER.length; i++ )
        {
            // At end of stream read returns -1, which as a byte is 0xFF and matches none of the
            // header bytes, so a closed stream reports a bad header.
            byte b = (byte)getInputStream().read();
            if ( b != OBJECT_STREAM_HEADER[i] )
                throw new IOException("Bad stream header");
        }
    }

    /** The network connection. */
    protected NetworkConnection m_connection;

    /** The low-level connection input stream. */
    private InputStream       m_inputStream;

    /** The low-level connection output stream. */
    private OutputStream      m_outputStream;

    /** The reason why the connection has been disconnected. */
    private String            m_disconnectMessage;

    /** The object input stream. */
    private ClassLoaderObjectInputStream in;

    /** The object output stream. */
    private RMIOutputStream out;
}
