package com.dorbevel.server;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;

/**
 * The base of a server-side container (the RMI client is one): it can be destroyed with a reason
 * and logs what happens to it.
 */
public class Server
{
    /**
     * One logger shared by all subclasses, named after Server.
     */
    private static Logger m_logger = TraceLogger.getLogger(Server.class);

    public Server()
    {
    }

    /**
     * Shuts the container down; subclasses release their resources first.
     */
    public void destroy(String reason)
    {
        // Logs the runtime subclass's name. At FINE, so nothing shows under default log levels.
        // Nothing else is done here.
        m_logger.log(Level.FINE, "{0} destroyed: {1}", new Object[] {getClass().getName(), reason});
    }

    public void log(String message, Throwable t)
    {
        // Always logged at WARNING, with the throwable if one is given.
        m_logger.log(Level.WARNING, message, t);
    }
}
