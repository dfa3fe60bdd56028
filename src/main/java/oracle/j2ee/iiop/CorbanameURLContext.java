/*
 * Each lookup builds a fresh CosNaming context from the whole URL and this context's environment,
 * resolves the rest of the name there and closes that context before returning, so no context is
 * kept between calls. A given environment table is stored, not copied, so additions and removals
 * made here change the caller's table too. Writes and listings all throw
 * OperationNotSupportedException.
 */
package oracle.j2ee.iiop;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ResolveResult;

import org.glassfish.jndi.cosnaming.CNCtx;

import com.dorbevel.naming.FlatContext;

/**
 * Read-only context over corbaname: URLs: a lookup opens a CosNaming context on the name service
 * that the URL addresses and resolves the URL's name part (after '#') there. Every other
 * operation is refused.
 */
class CorbanameURLContext extends FlatContext {

  private Hashtable environment;

  /**
   * A null environment becomes an empty table, so lookups and the environment methods need no null
   * checks.
   */
  CorbanameURLContext(Hashtable environment) {
    this.environment = (environment == null) ? new Hashtable() : environment;
  }

  public Object lookup(String name) throws NamingException {
    // For e.g. corbaname:iiop:host:port#a/b this yields a context on the name service at
    // host:port, with a/b left as the remaining name.
    ResolveResult result = CNCtx.createUsingURL(name, environment);
    Context ctx = (Context) result.getResolvedObj();
    try {
      return ctx.lookup(result.getRemainingName());
    } finally {
      ctx.close();
    }
  }

  public Object lookupLink(String name) throws NamingException {
    // Links get no special handling and are looked up as ordinary names.
    return lookup(name);
  }

  public void bind(String name, Object value) throws NamingException {
    throw new OperationNotSupportedException("corbaname: URL contexts are read-only");
  }

  public void rebind(String name, Object value) throws NamingException {
    throw new OperationNotSupportedException("corbaname: URL contexts are read-only");
  }

  public void unbind(String name) throws NamingException {
    throw new OperationNotSupportedException("corbaname: URL contexts are read-only");
  }

  public void rename(String from, String to) throws NamingException {
    throw new OperationNotSupportedException("corbaname: URL contexts are read-only");
  }

  public Context createSubcontext(String name) throws NamingException {
    throw new OperationNotSupportedException("corbaname: URL contexts are read-only");
  }

  public void destroySubcontext(String name) throws NamingException {
    throw new OperationNotSupportedException("corbaname: URL contexts are read-only");
  }

  public NamingEnumeration list(String name) throws NamingException {
    throw new OperationNotSupportedException("corbaname: URL contexts cannot be listed");
  }

  public NamingEnumeration listBindings(String name) throws NamingException {
    throw new OperationNotSupportedException("corbaname: URL contexts cannot be listed");
  }

  public Object addToEnvironment(String name, Object value) {
    return environment.put(name, value);
  }

  public Object removeFromEnvironment(String name) {
    return environment.remove(name);
  }

  public Hashtable getEnvironment() {
    // A clone, so callers cannot change this context's settings through the returned table.
    return (Hashtable) environment.clone();
  }

  /**
   * Nothing to release, since each lookup closes the context it opened.
   */
  public void close() {
  }
}
