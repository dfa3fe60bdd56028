package example;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home of the example application's stateful session bean (CounterBean), bound as
 * example/CounterHome: each create() starts a session of its own.
 */
public interface CounterHome extends EJBHome
{
    Counter create() throws CreateException, RemoteException;

    /**
     * The count starts at start, so the first increment returns start + 1.
     */
    Counter create(int start) throws CreateException, RemoteException;
}
