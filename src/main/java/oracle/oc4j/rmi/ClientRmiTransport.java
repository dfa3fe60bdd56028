package oracle.oc4j.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.io.IOUtils;
import com.dorbevel.net.NetworkConnection;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIClientInputStream;
import com.dorbevel.server.rmi.RMIClientOutputStream;
import com.dorbevel.server.rmi.RMIConnection;
import com.dorbevel.server.rmi.RMILoginFailedException;
import com.dorbevel.server.rmi.RMIOutputStream;
import com.dorbevel.server.rmi.RMIProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;

import javax.naming.AuthenticationException;

import oracle.oc4j.rmi.tunnelling.TunnelledRmiTransport;

/**
 * Client side of an ORMI connection. Subclasses supply the network connection and the framing of a
 * request, while this class runs the login handshake.
 */
public abstract class ClientRmiTransport extends RmiTransport
{
    /**
     * Create a RMI transport which will make a plain direct socket connection to the
     * RMI transport of the server
     * @param address the IP address of the server
     * @param port the port number of the server
     * @param secure true if the port is to accept secure connections, false if not
     */
    public static ClientRmiTransport createDirectTransport(
            InetAddress address, int port, boolean secure)
    {
        return new ClientSocketRmiTransport( address, port, secure );
    }

    public static ClientRmiTransport createTunnelledTransport(String urlString)
            throws MalformedURLException
    {
        return new TunnelledRmiTransport( urlString );
    }

    protected ClientRmiTransport() {

    }

    /**
     * Clone the ClientRmiTransport instance by initializing all additional
     * state to the transport that will be different from a default
     * ClientRmiTransport instance.
     *
     * @param other another ClientRmiTransport instance to clone; the
     *     object which is being initialized will copy all relevant properties
     *     from this instance
     */
    protected ClientRmiTransport(ClientRmiTransport other) {
        // Only the timeout is copied, so the copy starts with no connection or streams.
        this.m_timeout = other.m_timeout;
    }

    /**
     * Set the timeout to use for the connection to the server.
     * This is a suggested minimum timeout, as when the server specifies
     * a larger timeout then that is used instead.
     * @param timeout the timeout value
     */
    public void setTimeout(int timeout)
    {
        // The default of 0 means no timeout is set on the connection unless the server sends a
        // positive one.
        m_timeout = timeout;
    }

    /**
     * Clone the ClientRmiTransport instance.
     *
     * @return a clone instance of this instance.
     */
    public abstract ClientRmiTransport cloneTransport();

    /**
     * In order to log into a RMI server it is first necessary to create a connection
     * to the server.
     * @return the network connection which can be used in a login attempt
     * @throws IOException if the connection failed for some reason
     */
    public abstract NetworkConnection createNetworkConnection() throws IOException;

    /**
     * Obtain a location of the server in textual form.
     * @return a String
     */
    public abstract String getLocation();

    /**
     * Always throws. The port checks only add hints to the message.
     */
    public static void rejectNonOrmiServer(final NetworkConnection connection)
            throws RMILoginFailedException
    {
          String message = "Server protocol was not ORMI";
          if( connection.getPort()==80||
              connection.getPort()==8080||
              connection.getPort()==8000 )
          {
              message+=", given the server port used the most likely protocol encountered is HTTP";
          }
          // Any port other than these two gets the advice to try 23791.
          if( connection.getPort()!=23791 &&
              connection.getPort()!=23943 )
          {
              message+=", if uncertain about the port your server uses for ORMI then use the default, 23791";
          }
          throw new RMILoginFailedException(message);
    }

    public void connectToServer(RMIClientConnection connection,RMIProtocol protocol,
                               String username, String password, String initialDomain)
            throws IOException, RMILoginFailedException, AuthenticationException
    {
        final NetworkConnection networkConnection=createNetworkConnection();
        openConnection( networkConnection );

        // The false flag is written before the flush, so the server has the whole header before
        // this side blocks reading the server's header.
        protocol.writeConnectionHeader(getOutputStream());
        IOUtils.writeBoolean(getOutputStream(),false);
        getOutputStream().flush();
        // Whenever the protocol invokes this callback, the login fails with the non-ORMI message.
        protocol.readConnectionHeader(getInputStream(),new RMIProtocol.ConnectionTypeValidation()
        {
            public void validateConnectionType(int connectionType) throws RMILoginFailedException
            {
                rejectNonOrmiServer(networkConnection);
            }
        });

        protocol.sendCredentials(getInputStream(),getOutputStream(),username,password);

        //let's send the domain we are trying to connect to
        IOUtils.writeUTF(getOutputStream(), initialDomain);
        getOutputStream().flush();

        //read the login response
        int r = IOUtils.readCompressedInt(getInputStream());

        // On rejection the server sends a reason string, which becomes the AuthenticationException
        // message.
        if (r != RMIConnection.MESSAGE_LOGIN_OK)
        {
            String reason = IOUtils.readUTF(getInputStream());
            throw new AuthenticationException(reason);
        }

        // The server's timeout can only raise the local one. For example, a local 30000 with a
        // server 60000 gives 60000, while a local 60000 with a server 30000 keeps 60000. The
        // raised value stays in this instance.
        int timeout=IOUtils.readCompressedInt(getInputStream());
        if( timeout>m_timeout )
            m_timeout=timeout;

        if( m_timeout>0 )
            networkConnection.setTimeout(m_timeout);

        // Only RMIProtocol.SERIALIZATION_TYPE is accepted, and it is echoed back only after the
        // object input stream exists.
        int serializationType=IOUtils.readCompressedInt(getInputStream());
        if (serializationType != RMIProtocol.SERIALIZATION_TYPE) {
            throw new IOException(
                    "Unsupported serialization type (" + serializationType + ")");
        }

        createObjectInputStream(connection);
        IOUtils.writeCompressedInt(getOutputStream(), serializationType);

        // The last handshake step is the serialization stream header, written on the raw stream.
        sendConnectionStreamHeader();
    }

    protected abstract void sendRequest(byte[] requestContents) throws IOException;

    public ClassLoaderObjectInputStream createObjectInputStream(InputStream in, RMIConnection connection)
            throws IOException
    {
        return new RMIClientInputStream(in, (RMIClientConnection) connection);
    }

    protected RMIOutputStream createOutputStream(OutputStream out, RMIConnection connection)
            throws IOException
    {
        return new RMIClientOutputStream(out, (RMIClientConnection) connection);
    }

    public RmiTransport.MessageOut createDiscreteMessageOut(RMIConnection connection)
            throws IOException
    {
        return new DiscreteMessageOut(connection);
    }

    /**
    * A message which is collected in memory and handed to sendRequest
    * as a whole when sent.
    */
    private class DiscreteMessageOut implements RmiTransport.MessageOut
    {
        /**
         * Each message has its own buffer and object stream, so its handle table starts empty and
         * no back-references cross messages.
         */
        private ByteArrayOutputStream _byteStream;
        private ObjectOutputStream _out;

        public DiscreteMessageOut(RMIConnection connection)
                throws IOException
        {
            _byteStream=new ByteArrayOutputStream();
            _out=doCreateObjectOutputStream(_byteStream, connection);
        }

        public ObjectOutputStream getOutputStream()
        {
            return _out;
        }

        public void send()
                throws IOException
        {
            // The flush pushes data still held by the object stream into the buffer. Calling send
            // twice resends the whole buffer.
            _out.flush();
            sendRequest( _byteStream.toByteArray() );
        }
    }
    private int m_timeout=0;
}
