package standin.iiop;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Stand-in for a remote object of the application server reached over IIOP: the interface of the
 * object that IIOPNameServer binds as ejb/Greeter. Clients narrow the looked-up reference to it.
 */
public interface Greeter extends Remote {

  String greet(String name) throws RemoteException;
}
