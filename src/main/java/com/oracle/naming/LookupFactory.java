/*
 * Resolves JNDI references that point at another name. createBinding builds a Reference whose
 * factory is this class and whose "location" address holds the target name. getObjectInstance
 * later turns such a reference back into the object bound at that name. The lookup goes to the
 * context the naming system passes in, or, when the reference has "remote-server-ref" set to
 * "true", to a new InitialContext built from a properties file found on the context class loader.
 * No state is kept between calls.
 */
package com.oracle.naming;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

public class LookupFactory implements ObjectFactory {

  /**
   * Any object other than a Reference is rejected. The remote flag is compared ignoring case, so
   * "TRUE" also selects the remote path, and a missing or different value selects the local one.
   */
  public Object
  getObjectInstance(Object objRef, Name context_name, Context context,
                    Hashtable hash) throws Exception {
    if (!(objRef instanceof Reference))
      throw new NamingException(objRef + " is not a reference");

    Reference reference = (Reference) objRef;

    RefAddr remote_ref = reference.get("remote-server-ref");

    // check if this object is a remote reference in a client/server
    // environment (in a different JVM) and use the proper lookup to get
    // the object
    if ( (remote_ref != null) && ("true".equalsIgnoreCase((String)remote_ref.getContent())) )
      return lookupInRemoteContext(reference); 
    else 
      return lookupInContext(context, reference);
  }

  private Object
  lookupInContext(Context context, Reference reference) throws NamingException {

    Object object = null;
    RefAddr location_ref = reference.get("location");

    if (location_ref == null)
      throw new NamingException("No location found in reference " + reference);

    if (context == null)
      throw new NamingException("No root context available to lookup" +
                                location_ref.getContent());

    try {

      object = context.lookup((String) location_ref.getContent());

    } catch (NamingException e) {
      // If lookup within the current context fails and "corbaname" is
      // used, lookup using an InitialContext

      String path_name = (String) location_ref.getContent();

      // Only "corbaname:" names get a second try through a new default InitialContext; any other
      // failure rethrows the original exception unchanged.
      if (path_name.startsWith("corbaname:")) {
Context initial_context = new InitialContext();
object = initial_context.lookup(path_name);
      } else
throw e;

    }

    return object;
  }

  private Object
  lookupInRemoteContext(Reference reference) throws NamingException, InstantiationException, IOException {

    Object object = null;
    RefAddr jndi_ref = reference.get("jndi-properties-file");
    
    if (jndi_ref == null)
      throw new NamingException("No jndi-properties-file in reference "
                                + reference);

    RefAddr location_ref = reference.get("location");

    if (location_ref == null)
      throw new NamingException("No location found in reference " + reference);

    Properties environment = new Properties();

    // Look for JNDI_File in current classloader
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    // The file name is a resource path, resolved on the calling thread's context class loader
    // rather than on the file system.
    InputStream inStream = loader.getResourceAsStream((String)jndi_ref.getContent());
    
    if (inStream == null) 
      throw new InstantiationException("JNDI init:" + ((String)jndi_ref.getContent())
                                       + " not found in the ejb jar");

    environment.load(inStream);

    // Must use InitialContext to lookup up server, as 'context'
    //  is still a local context!
    Context context = new InitialContext(environment);

    object = context.lookup((String) location_ref.getContent());

    return object;
  }

  public static Reference 
  createBinding(Class type, String name) {
    return createBinding(type.getName(), name, true);
  }

  public static Reference
  createBinding(String type, String name, boolean cache_result) {
    // No factory location is given, and no "remote-server-ref" address is added, so references
    // built here always take the local lookup path. For example, createBinding(Foo.class, "x")
    // yields class name Foo, location "x" and no CachePolicy address.
    Reference reference = new Reference(type, new StringRefAddr("location", name),
                                        LookupFactory.class.getName(), null);
    if (!cache_result)
      reference.add(new StringRefAddr("CachePolicy", "NEVER"));

    return reference;
  }
}
