package example;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * The home of the example application's entity bean (AccountBean), bound as example/AccountHome:
 * an account is created under its name and found again by it.
 */
public interface AccountHome extends EJBHome
{
    /**
     * The name becomes the primary key; ejbCreate returns it as such.
     */
    Account create(String name, int balance) throws CreateException, RemoteException;

    /**
     * Finds the account created under this exact name.
     */
    Account findByPrimaryKey(String name) throws FinderException, RemoteException;
}
