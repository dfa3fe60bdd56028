package standin.iiop;

import java.net.ServerSocket;
import java.util.Properties;

import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

/**
 * Stand-in for the application server's IIOP naming side: starts a served ORB listening on a
 * loopback port with a transient CosNaming name service (reachable as
 * corbaname:iiop:localhost:port#name), makes the sub-context "ejb" and binds a Greeter remote
 * object as "ejb/Greeter" in it. main starts it on the port given (none or 0: a free port) and
 * runs until killed; start/stop do the same in-process for tests.
 */
public class IIOPNameServer {

  public static final String SUBCONTEXT = "ejb";
  public static final String GREETER = "ejb/Greeter";

  private final ORB orb;
  private final int port;

  private IIOPNameServer(ORB orb, int port) {
    this.orb = orb;
    this.port = port;
  }

  /**
   * Starts the ORB and name service on the given loopback port (0 picks a free one) and binds the
   * sub-context and the Greeter.
   */
  public static IIOPNameServer start(int port) throws Exception {
    if (port == 0) {
      try (ServerSocket socket = new ServerSocket(0)) {
        port = socket.getLocalPort();
      }
    }
    Properties props = new Properties();
    props.put("org.omg.CORBA.ORBInitialPort", Integer.toString(port));
    props.put("com.sun.corba.ee.POA.ORBPersistentServerPort", Integer.toString(port));
    props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
    ORB orb = ORB.init(new String[0], props);
    new TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb);

    NamingContextExt root = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
    root.bind_new_context(root.to_name(SUBCONTEXT));

    GreeterImpl greeter = new GreeterImpl();
    PortableRemoteObject.exportObject(greeter);
    Tie tie = Util.getTie(greeter);
    tie.orb(orb);
    root.rebind(root.to_name(GREETER), tie.thisObject());
    return new IIOPNameServer(orb, port);
  }

  public int getPort() {
    return port;
  }

  public void stop() {
    orb.shutdown(true);
    orb.destroy();
  }

  public static void main(String[] args) throws Exception {
    IIOPNameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("IIOP name service on corbaname:iiop:localhost:" + server.getPort()
                       + " (bound: " + SUBCONTEXT + ", " + GREETER + ")");
    server.orb.run();
  }

  /**
   * The remote object bound as ejb/Greeter.
   */
  static class GreeterImpl implements Greeter {

    public String greet(String name) {
      return "Hello, " + name;
    }
  }
}
