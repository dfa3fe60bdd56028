package oracle.j2ee.iiop;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.glassfish.jndi.cosnaming.CNCtxFactory;

import com.oracle.iiop.server.IIOPContext;

import oracle.oc4j.corba.ClientOrbManager;

/**
 * Initial context factory for IIOP naming: gives an IIOPContext over the CosNaming context that
 * the provider URL (corbaname:iiop:host:port[#name]) names, on the client ORB. Without a provider
 * URL the IIOPContext has no underlying context and answers only corbaname: and java:comp names.
 */
public class IIOPInitialContextFactory implements InitialContextFactory {

  public Context getInitialContext(Hashtable env) throws NamingException {
    Hashtable props = ClientOrbManager.getClientProperties();
    if (env != null) {
      // The caller's entries override client ORB properties that have the same key.
      props.putAll(env);
    }
    Context ctx = null;
    // Without a provider URL no name service is contacted here.
    if (props.get(Context.PROVIDER_URL) != null) {
      ctx = new CNCtxFactory().getInitialContext(props);
    }
    return new IIOPContext(ctx, props);
  }

  /**
   * A context that resolves whole corbaname: URLs, each against the name service the URL names,
   * with the given environment (which holds the ORB to use).
   */
  public static Context getCorbanameContext(Hashtable props) throws NamingException {
    // The props table is kept as given, not copied, so later changes to it reach later lookups.
    return new CorbanameURLContext(props);
  }
}
