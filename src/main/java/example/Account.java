package example;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * The remote interface of the example application's entity bean (AccountBean).
 */
public interface Account extends EJBObject
{
    /** Adds the amount and returns the new balance. */
    int deposit(int amount) throws RemoteException;

    /**
     * Reads the balance the bean keeps, without changing it.
     */
    int getBalance() throws RemoteException;
}
