package com.dorbevel.server.rmi;

import com.dorbevel.reflect.Proxy;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.rmi.OracleRemoteException;

public abstract class RecoverableRemoteInvocationHandler
	extends RemoteInvocationHandler
{
	private static Logger m_logger = TraceLogger.getLogger(RecoverableRemoteInvocationHandler.class);

	public RecoverableRemoteInvocationHandler( RMIClientConnection connection, RMIContext context )
	{
		super( connection, context );
	}

	public Object invoke( Object proxy, Method method, Object[] params )
		throws Throwable
	{
		try
		{
			return super.invoke( proxy, method, params );
		}
		catch( RMIConnectionException e )
		{
			// Only RMIConnectionException triggers recovery; every other throwable propagates
			// unchanged.
			return handleRecovery( e, proxy, method, params );
		}
	}

	protected Object handleRecovery( RMIConnectionException e, Object proxy, Method method, Object[] params )
		throws Throwable
	{
		// We must recreate the session

		// First of all: Recreate the connection!
		super.context.establishRemoteConnections();

		// A replacement object must be obtained within 30 seconds of the failure.
		long timeout = System.currentTimeMillis() + 30000;
		DorbevelRemote remote = getReplacementObject( timeout, e );

		Proxy theProxy = (Proxy) proxy;
		RemoteInvocationHandler newHandler = remote.getInvocationHandler();

		// Rebinding the proxy makes every later call go through the new handler.
		theProxy.setInvocationHandler( newHandler );

		// This is cleared only after getReplacementObject, which still reads the old connection
		// for its log message.
		super.connection = null;

		// Stage 1 means the failure happened before the request was sent
		if( e.getStage() != 1 )
		{
			// The failure happened after the request was sent
			return handlePostInitialRecovery( e, proxy, method, params );
		}
		else
			// Call the method like as if we were called the first time
			return newHandler.invoke( theProxy, method, params );
	}

	// Retries until a fresh object is obtained or the time limit passes
	DorbevelRemote getReplacementObject( long timeout, RMIConnectionException e )
		throws Throwable
	{
		DorbevelRemote remote = null;

		do
		{
			try
			{
				if( m_logger.isLoggable( Level.FINE ) )
					m_logger.log( Level.FINE, "Seeking new object from {0}", super.connection.getRmiTransport().getLocation());

				remote = getFreshObject();
			}
			catch (IOException ie )
			{
				// After an IOException, the loop waits 3 seconds and then rechecks the deadline at
				// the while condition.
				Thread.sleep( 3000 );
				continue;
			}
			catch( NamingException namingException )
			{
				// A naming failure is not retried; it ends recovery at once.
				throw new OracleRemoteException( "Unable to failover", namingException );
			}

		}
		while( remote == null && System.currentTimeMillis() < timeout );

		// If time runs out, the original connection failure is rethrown.
		if( remote == null )
			throw e;

		return remote;
	}

        protected Object handlePostInitialRecovery( RMIConnectionException e, Object remote, Method theMethod, Object[] params )
                throws Throwable
        {
            // By default, don't care
            // Could check for a recoverable exception in a subclass
            throw e;
        }
        

	protected abstract DorbevelRemote getFreshObject()
		throws Throwable;
}
