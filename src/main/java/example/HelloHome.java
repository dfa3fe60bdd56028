package example;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home of the example application's stateless session bean (HelloBean), bound as
 * example/HelloHome.
 */
public interface HelloHome extends EJBHome
{
    /**
     * Takes no arguments, since the bean keeps no per-client state.
     */
    Hello create() throws CreateException, RemoteException;
}
