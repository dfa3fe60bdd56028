package standin;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The accept loop of the stand-in's listeners (ORMI, SSL, the HTTP tunnel, JMS): a thread that
 * accepts connections on a server socket and hands each to a handler until the socket is closed,
 * and the closing of such a socket on stop.
 */
public final class Acceptor
{
    /** What a listener does with a connection it accepted. */
    public interface Handler
    {
        void accepted(Socket socket) throws IOException;
    }

    private Acceptor()
    {
    }

    /**
     * Starts the thread, named name and the port, that accepts on serverSocket; a failed accept is
     * logged to logger and the next one tried.
     */
    public static Thread start(final ServerSocket serverSocket, String name, boolean daemon, final Logger logger,
        final Handler handler)
    {
        Thread thread = new Thread(name + serverSocket.getLocalPort())
        {
            public void run()
            {
                while (!serverSocket.isClosed())
                {
                    try
                    {
                        handler.accepted(serverSocket.accept());
                    }
                    catch (SocketException e)
                    {
                        return; // closed by stop
                    }
                    catch (IOException e)
                    {
                        logger.log(Level.WARNING, "accept failed", e);
                    }
                }
            }
        };
        thread.setDaemon(daemon);
        thread.start();
        return thread;
    }

    /** Closes serverSocket unless it is null; a failure is logged to logger with the message given. */
    public static void close(ServerSocket serverSocket, Logger logger, String failure)
    {
        if (serverSocket == null)
            return;
        try
        {
            serverSocket.close();
        }
        catch (IOException e)
        {
            logger.log(Level.FINE, failure, e);
        }
    }
}
