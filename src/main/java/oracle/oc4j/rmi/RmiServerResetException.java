package oracle.oc4j.rmi;

import java.io.IOException;

/**
 * The server has been reset since the connection's state was built (for example a tunnelled
 * connection whose server restarted); the caller reconnects and sends again.
 */
public class RmiServerResetException extends IOException
{
    /**
     * An IOException, so it passes through stream code up to the reconnecting caller.
     */
    public RmiServerResetException(String message)
    {
        super(message);
    }
}
