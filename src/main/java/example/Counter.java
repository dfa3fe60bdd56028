package example;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * The remote interface of the example application's stateful session bean (CounterBean).
 */
public interface Counter extends EJBObject
{
    /** Adds one and returns the new count. */
    int increment() throws RemoteException;

    /**
     * Reads the count without changing it.
     */
    int getCount() throws RemoteException;
}
