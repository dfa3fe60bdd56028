package oracle.oc4j.rmi;

import java.net.InetAddress;
import java.rmi.RemoteException;

/**
 * A RemoteException raised by the RMI layer. The side that sends one calls prepare() to record
 * the host it originates from; the side that receives one calls receive() with the address it
 * came from. Both show in the exception's text.
 */
public class OracleRemoteException extends RemoteException
{
    private String m_originHost;
    private String m_receivedFrom;

    public OracleRemoteException(String message)
    {
        super(message);
    }

    public OracleRemoteException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Called before the exception is written to the other side.
     */
    public void prepare()
    {
        try
        {
            // The host name of this machine; when the local host cannot be resolved, the loopback
            // name is used instead.
            m_originHost = InetAddress.getLocalHost().getHostName();
        }
        catch (java.net.UnknownHostException e)
        {
            m_originHost = InetAddress.getLoopbackAddress().getHostName();
        }
    }

    /**
     * Called when the exception has been read from the connection to the given address.
     */
    public void receive(InetAddress address)
    {
        // A null address clears any earlier value, so no "received from" part appears.
        m_receivedFrom = (null == address) ? null : address.getHostAddress();
    }

    public String toString()
    {
        String s = super.toString();
        if (null != m_originHost)
            s += " [originated on " + m_originHost + "]";
        if (null != m_receivedFrom)
            s += " [received from " + m_receivedFrom + "]";
        return s;
    }
}
