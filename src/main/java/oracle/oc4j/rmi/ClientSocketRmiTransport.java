package oracle.oc4j.rmi;

import com.dorbevel.io.IOUtils;
import com.dorbevel.net.NetworkConnection;
import com.dorbevel.net.SocketNetworkConnection;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIConnectionException;
import com.dorbevel.server.rmi.RMILoginFailedException;
import com.dorbevel.server.rmi.RMIProtocol;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;

import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.util.HexDisplay;

/**
 * Transport over a direct socket, optionally secure. Its identity for equals and hashCode is the
 * address, port and secure flag.
 */
public class ClientSocketRmiTransport extends ClientRmiTransport
{
    private static Logger m_logger = TraceLogger.getLogger( ClientSocketRmiTransport.class );

    /**
     * Constructor which stores the server address the transport
     * will connect to.
     *
     * @param address the socket address
     * @param port remote port number
     * @param secure if security is required
     */
    protected ClientSocketRmiTransport(InetAddress address, int port, boolean secure)
    {
        m_address = address;
        m_port = port;
        m_secure = secure;
    }

    /**
     * Create an instance of the ClientRmiTransport interface which
     * communicates using a socket.
     *
     * Returns a new ClientSocketRmiTransport instance copied from this one
     *
     * @return the ClientRmiTransport that communicates using a socket.
     */
    public ClientRmiTransport cloneTransport()
    {
        // The copy carries the address, port, secure flag and timeout, but no open connection.
        return new ClientSocketRmiTransport( this );
    }

    /**
     * Constructor which initializes all fields from the specified other
     * ClientSocketRmiTransport instance.
     *
     * @param other the other ClientSocketRmiTransport instance
     */
    private ClientSocketRmiTransport( ClientSocketRmiTransport other )
    {
      super( other );
      m_address = other.m_address;
      m_port = other.m_port;
      m_secure = other.m_secure;
    }

    /**
     * Create a socket and return its corresponding NetworkConnection instance.
     *
     * @return the network connection if one is created.
     * @throws IOException if the connection request is refused.
     */
    public NetworkConnection createNetworkConnection()
        throws IOException
    {
        // Each call opens a new socket.
        return new SocketNetworkConnection( RMIClientConnection.createSocket(m_address,m_port,m_secure) );
    }

    /**
     * Return a representation of this transport as a String 'location' 
     * for the RMI server to which it is connected.
     *
     * @return String representation of this transport level
     */
    public String getLocation()
    {
        // Reports the address and the secure flag but not the port, which is why the log in
        // sendRequest adds the port separately.
        return m_address + ":" + m_secure;
    }

    /**
     * Connect to the server with the specified user and password, then
     * establish the initial domain.
     * <p>
     * @param connection the RMIClientConnection instance that serves as bridge between
     *        this connection and the application invoking it.
     * @param protocol the protocol used for the connection
     * @param username the user name to use
     * @param password the user password
     * @param initialDomain which domain to connect to
     * @throws IOException if connection fails
     * @throws AuthenticationException if the response from the server indicates the user should be rejected
     */
    public void connectToServer(
            RMIClientConnection connection, RMIProtocol protocol, String username, String password, String initialDomain
        )
        throws IOException, RMILoginFailedException, AuthenticationException
    {
        super.connectToServer( connection, protocol, username, password, initialDomain );

        // Runs only after the base handshake succeeded. The initial domain, already sent raw
        // during the handshake, is sent again inside a request after command byte 25.
        MessageOut request=protocol.createRequest(this, connection);

        /** Send the command establishing the domain */
        request.getOutputStream().write( 25 );
        request.getOutputStream().writeUTF( initialDomain );
        request.send();
    }

    /**
     * Send the request to the server
     * @param requestContents the request data in byte form
     * @throws IOException if the connection was disconnected, or disconnects
     * during the process of sending the request
     */
    protected synchronized void sendRequest(byte[] requestContents)
        throws IOException
    {
        // The method is synchronized so that concurrent requests cannot interleave their length
        // prefixes and bodies on the shared stream.
        OutputStream outputStream=getOutputStream();
        // The stream is null after disconnect or closeDataStreams.
        if( outputStream==null )
            throw new RMIConnectionException("Disconnected from server",1);

        // The hex dump of the whole request is only built when FINER logging is enabled.
        if( m_logger.isLoggable(Level.FINER) )
        {
            m_logger.log( Level.FINER, "Transmitting " + requestContents.length + " bytes"
                        + " to: " + getLocation() + " port: " + m_port );
            m_logger.log( Level.FINER, HexDisplay.format( requestContents ) );
        }

         /** Write the length of the command, followed by the command itself. */
        IOUtils.writeCompressedInt( outputStream, requestContents.length );
        // Each frame is a compressed-int length followed by the bytes, which is the layout
        // DiscreteMessageIn reads.
        outputStream.write( requestContents );
        outputStream.flush();
    }

    /**
     * Return a suitable String representation of the instance.
     *
     * @return a String representation of the instance.
     */
    public String toString()
    {
        return "ClientSocketRmiTransport[ "+
            "address = "+m_address+
            ", port = "+m_port+
            (m_secure ? ", secure" : "") + " ]";
    }

    /**
     * Compare this ClientSocketRmiTransport instance to the supplied object.
     * The class, the secure flag, the address and the port must be identical.
     *
     * @param obj the supplied object which may or may not be of the
     * same type as this instance.
     * @return true if the objects are the same.
     */
    public boolean equals(Object obj)
    {
        // The classes must match exactly, so an instance of a subclass is never equal to one of
        // this class.
        return equalsClass( obj ) && equals((ClientSocketRmiTransport)obj);
    }

    /**
     * Compare this ClientSocketRmiTransport to the supplied ClientSocketRmiTransport.
     *
     * @param other the instance of type ClientSocketRmiTransport
     * @return true if the objects are the same kind of connection
     */
    private boolean equals(ClientSocketRmiTransport other)
    {
        return
            this.m_secure==other.m_secure &&
            this.m_address.equals(other.m_address) &&
            this.m_port == other.m_port;
    }

    /**
     * Hash the transport in order to detect duplicate transports.
     *
     * @return the hash code for this instance.
     */
    public int hashCode()
    {
        // Plain and secure transports to the same endpoint hash to negated values. For example, an
        // address hash of 100 and port 23791 give 23891 for plain and -23891 for secure.
        return ((m_address.hashCode()+m_port)*(m_secure ? -1 : 1));
    }

    /** The remote server address. */
    private InetAddress m_address;

    /** The remote server port. */
    private int m_port;

    /** The secure flag indicating whether the connection uses SSL. */
    private boolean m_secure;
}
