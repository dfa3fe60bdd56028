package oracle.oc4j.corba;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.spi.HandleDelegate;
import javax.rmi.PortableRemoteObject;

/**
 * The HandleDelegate of the IIOP client (java:comp/HandleDelegate): bean and home references are
 * written as their IIOP stubs, and read back narrowed to the EJB type.
 */
public class IiopHandleDelegateImpl implements HandleDelegate {

  public void writeEJBObject(EJBObject ejbObject, ObjectOutputStream ostream)
      throws IOException {
    // The bean reference is written as the object itself; reading it back depends on the stream
    // handling the IIOP stub.
    ostream.writeObject(ejbObject);
  }

  public EJBObject readEJBObject(ObjectInputStream istream)
      throws ClassNotFoundException, IOException {
    // narrow rather than a cast, because a stub read back over IIOP need not already implement
    // EJBObject.
    return (EJBObject) PortableRemoteObject.narrow(istream.readObject(), EJBObject.class);
  }

  public void writeEJBHome(EJBHome ejbHome, ObjectOutputStream ostream)
      throws IOException {
    ostream.writeObject(ejbHome);
  }

  public EJBHome readEJBHome(ObjectInputStream istream)
      throws ClassNotFoundException, IOException {
    // Narrowed only to EJBHome; a caller that needs its specific home type narrows again.
    return (EJBHome) PortableRemoteObject.narrow(istream.readObject(), EJBHome.class);
  }
}
