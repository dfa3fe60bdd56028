package example;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * The remote interface of the example application's stateless session bean (HelloBean).
 */
public interface Hello extends EJBObject
{
    /**
     * Runs on the server; a failed remote call surfaces as RemoteException.
     */
    String sayHello(String name) throws RemoteException;
}
