/*
 * An abstract JNDI Context that keeps a local map from slash-separated names to RMIBinding objects
 * and mirrors bind, rebind, unbind and rename to an RMIClient. The local map is updated only after
 * the RMIClient call returns without an exception. putBinding fills in "<context>" marker entries
 * for missing parent paths. Listing is delegated to the subclass's getListValues, which can use
 * listLocalContext to merge the bindings of parent contexts with this one's direct children.
 * shutdownAssociatedServer clears the server, bindings and environment, after which every method
 * that calls checkServer throws "Context is closed".
 */
package com.dorbevel.server.rmi;

import com.dorbevel.naming.FlatNameParser;
import com.dorbevel.naming.MapNamingEnumeration;
import com.dorbevel.naming.SubContext;
import com.dorbevel.net.AddressContainer;
import com.dorbevel.security.User;

import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import oracle.j2ee.naming.SecurityContextHelper;
import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.naming.ContextCredentialProvider;
import oracle.oc4j.naming.EntryAction;

public abstract class RMIContext
  implements Context, ContextCredentialProvider
{
  /**
   * Marker value stored as a binding to mean a subcontext; list reports it as javax.naming.Context
   * and listBindings replaces it with a SubContext.
   */
  public static final String CONTEXT_STRING = "<context>";
  /**
   * Key of the load-balance option that setNeedToShuffle reads, both from the environment and as a
   * system property.
   */
  private static final String LBLProperty = "LoadBalanceOnLookup";
  public static final String LOCAL_PROVIDER_URL_SCHEME = "local://";
  /**
   * Static, so the flag is shared by every RMIContext in the JVM.
   */
  private static boolean GLOBAL_LOOKUP_ENABLED = false;

  protected String domain;
  protected Map environment;
  protected final SecurityContextHelper m_securityContextHelper;
  /**
   * Every remote operation goes through this client; checkServer treats null as a closed context.
   */
  private RMIClient m_server;
  /**
   * Local cache of full names relative to this context mapped to RMIBinding; callers synchronize
   * on the map itself.
   */
  private Map m_bindings = new HashMap();
  private boolean m_shuffle = false;
  /**
   * Holds the server under the key "server"; it is handed to RMIBinding.getValue when a stored
   * value is resolved.
   */
  private Hashtable m_bindingEnvironment;

  private static Logger m_logger = TraceLogger.getLogger(RMIContext.class$com$dorbevel$server$rmi$RMIContext == null ? (RMIContext.class$com$dorbevel$server$rmi$RMIContext = class$("com.dorbevel.server.rmi.RMIContext")) : RMIContext.class$com$dorbevel$server$rmi$RMIContext);
  /**
   * Property names that addToEnvironment refuses to change once the context exists.
   */
  private static List listOfImmutablePropertyNames = new LinkedList();

  static {
    listOfImmutablePropertyNames.add("java.naming.security.principal");
    listOfImmutablePropertyNames.add("java.naming.security.credentials");
  }

  /**
   * Class objects cached lazily by class$ on first use in the logger setup, getListingClassName
   * and isMixinInterface.
   */
  static Class class$com$dorbevel$server$rmi$RMIContext;
  static Class class$javax$naming$Context;
  static Class class$java$rmi$Remote;
  static Class class$com$dorbevel$server$rmi$ClusterOnly;

  public static void setGlobalJNDILookupEnabled(boolean lookupEnabled)
  {
    GLOBAL_LOOKUP_ENABLED = lookupEnabled;
  }

  public static boolean isGlobalJNDILookupEnabled() {
    return GLOBAL_LOOKUP_ENABLED;
  }

  RMIContext(RMIClient s, String domain, Map environment) {
    this(s, domain, environment, SecurityContextHelper.getInstance());
  }

  /**
   * A null server is rejected because every remote call dereferences it; setNeedToShuffle runs
   * after environment is assigned because it reads from it.
   */
  RMIContext(RMIClient server, String domain, Map environment, SecurityContextHelper securityContextHelper)
  {
    if (server == null) {
      throw new IllegalArgumentException("No RMIClient supplied in RMIContext constructor");
    }
    this.m_bindingEnvironment = new Hashtable();
    this.m_bindingEnvironment.put("server", server);
    this.m_server = server;
    this.domain = domain;
    this.environment = environment;
    setNeedToShuffle();
    this.m_securityContextHelper = securityContextHelper;
  }

  public Object lookup(Name name)
    throws NamingException
  {
    // An empty name resolves to this context itself, as JNDI requires; any other name goes through
    // the string form.
    if (name.size() == 0) return this;
    return lookup(name.toString());
  }

  public void bind(String name, Object object)
    throws NamingException
  {
    // Uses the fixed distribution value 3, which is also the default for rebind and unbind.
    bind(name, object, 3);
  }

  public void bind(String name, Object object, int distribution)
    throws NamingException
  {
    checkServer();

    // This only checks the local cache; a name bound only on the server is still caught below
    // through AlreadyBoundException.
    if (hasBinding(name)) {
      throw new NameAlreadyBoundException("Use rebind to override binding of " + name);
    }

    try
    {
      RMIBinding binding = new RMIBinding(object, distribution);
      this.m_server.bind(this, name, binding);

      // Cached only after the server accepted the binding, so a failed remote call leaves the
      // local map unchanged.
      putBinding(name, binding);
    } catch (AlreadyBoundException e) {
      throw new NameAlreadyBoundException("Use rebind to override");
    } catch (RemoteException e) {
      NamingException ne = new NamingException(e.getMessage());

      // The RemoteException's detail, when present, becomes the root cause so callers see the
      // underlying error rather than the wrapper.
      if (e.detail != null) {
        ne.setRootCause(e.detail);
      }

      throw ne;
    }
  }

  public void bind(Name name, Object obj) throws NamingException {
    bind(name.toString(), obj);
  }

  public void rebind(String name, Object object)
    throws NamingException
  {
    rebind(name, object, 3);
  }

  /**
   * Unlike bind there is no existence check, so an existing local or remote binding is
   * overwritten.
   */
  public void rebind(String name, Object object, int distribution)
    throws NamingException
  {
    if (name == null) {
      throw new NullPointerException("name was null");
    }
    checkServer();

    m_logger.log(Level.FINE, "Binding {0} to {1}", new Object[] { name, object });
    try
    {
      RMIBinding binding = new RMIBinding(object, distribution);
      this.m_server.rebind(this, name, binding);

      putBinding(name, binding);
    } catch (RemoteException e) {
      NamingException ne = new NamingException(e.getMessage());

      if (e.detail != null) {
        ne.setRootCause(e.detail);
      }

      throw ne;
    }
  }

  public void rebind(Name name, Object object) throws NamingException {
    rebind(name.toString(), object);
  }

  public void unbind(String name)
    throws NamingException
  {
    unbind(name, 3);
  }

  void unbind(String name, int distribution)
    throws NamingException
  {
    checkServer();
    try {
      // IOException also covers RemoteException; the local entry is removed only if the server
      // call succeeded.
      this.m_server.unbind(this, name, distribution);
    } catch (IOException e) {
      NamingException ne = new NamingException(e.getMessage());
      ne.setRootCause(e);
      throw ne;
    }

    removeBinding(name);
  }

  public void removeBinding(String name) {
    synchronized (this.m_bindings) {
      this.m_bindings.remove(name);
    }
  }

  public void unbind(Name name)
    throws NamingException
  {
    unbind(name.toString());
  }

  public void rename(String oldname, String newname)
    throws NamingException
  {
    rename(oldname, newname, false);
  }

  /**
   * remoteOnly is passed unchanged to the server's rename.
   */
  void rename(String oldname, String newname, boolean remoteOnly)
    throws NamingException
  {
    checkServer();

    // fails if the old name is not bound
    lookup(oldname);

    try
    {
      // A successful lookup means the new name is taken and control falls through to the
      // NameAlreadyBoundException; only NameNotFoundException leads to the rename, and other
      // NamingExceptions propagate.
      lookup(newname);
    } catch (NameNotFoundException e) {
      // Taken from the local cache only, without locking the map.
      RMIBinding binding = (RMIBinding)this.m_bindings.get(oldname);

      try
      {
        this.m_server.rename(this, oldname, newname, binding, remoteOnly);

        // The new name is cached before the old one is removed, so the binding is never missing
        // from the map between the two steps.
        putBinding(newname, binding);

        removeBinding(oldname);
      }
      catch (IOException e1)
      {
        NamingException ne = new NamingException(new StringBuffer().append("Error renaming ").append(oldname).append(" to ").append(newname).toString());
        ne.setRootCause(e1);
        throw ne;
      }

      return;
    }
    throw new NameAlreadyBoundException(new StringBuffer().append(newname).append(" is already bound").toString());
  }

  protected void checkServer() throws NamingException
  {
    if (this.m_server == null)
      throw new NamingException("Context is closed");
  }

  public void rename(Name oldname, Name newname) throws NamingException {
    rename(oldname.toString(), newname.toString());
  }

  /**
   * getListValues with false yields name to class-name entries; "<context>" markers are rewritten
   * in place to the Context interface name before wrapping.
   */
  public NamingEnumeration list(String name) throws NamingException
  {
    checkServer();
    try
    {
      Map context = getListValues(name, null, false);

      Iterator i = context.entrySet().iterator();

      while (i.hasNext()) {
        Map.Entry o = (Map.Entry)i.next();
        if ("<context>".equals(o.getValue())) {
          o.setValue("javax.naming.Context");
        }
      }

      return new MapNamingEnumeration(context, false);
    }
    catch (IOException e) {
      NamingException ne = new NamingException(e.getMessage());
      ne.setRootCause(e);
      throw ne;
    }
  }

  /**
   * Combines the same domain, principal and provider URL that equalAttributes compares; a null
   * part contributes 0. The environment must be non-null, which no longer holds after
   * shutdownAssociatedServer.
   */
  protected final int attributesHash()
  {
    return getHashCode(this.domain) + getHashCode(this.environment.get("java.naming.security.principal")) + getHashCode(this.environment.get("java.naming.provider.url"));
  }

  private int getHashCode(Object obj)
  {
    return obj == null ? 0 : obj.hashCode();
  }

  protected final boolean equalAttributes(RMIContext o) {
    // The server is compared by reference, so two contexts on different RMIClient instances are
    // never equal.
    return (this.m_server == o.m_server) && (isEqual(this.domain, o.domain)) && (isEqual(this.environment.get("java.naming.provider.url"), o.environment.get("java.naming.provider.url"))) && (isEqual(this.environment.get("java.naming.security.principal"), o.environment.get("java.naming.security.principal")));
  }

  private boolean isEqual(Object o1, Object o2)
  {
    return o1 == null ? o2 == null : o1.equals(o2);
  }

  /**
   * Callers expect string class names (or "<context>") as values when the flag is false, and
   * Object[]{className, value} pairs when it is true.
   */
  protected abstract Map getListValues(String paramString, AddressContainer paramAddressContainer, boolean paramBoolean)
    throws IOException, NamingException;

  /**
   * Builds the listing of the direct children of name: entries from parent contexts are collected
   * first, and this context's own entries are put afterwards, so they replace any parent entry
   * with the same child name.
   */
  Map listLocalContext(String name, boolean listValues, User user, AddressContainer cont, boolean clusterOnly)
  {
    Map ctxNames;
    boolean listingAtRootConext = name.equals("");

    if (getParentContext() == null)
      ctxNames = new HashMap();
    else {
      ctxNames = getParentContext().listLocalContext(name, listValues, user, cont, clusterOnly);
    }

    synchronized (this.m_bindings) {
      Iterator i = this.m_bindings.entrySet().iterator();

      while (i.hasNext()) {
        Map.Entry b = (Map.Entry)i.next();

        String n = (String)b.getKey();

        // Root listing takes keys without '/'; otherwise a key qualifies when it starts with name
        // and its last '/' sits right after it, e.g. name "a" keeps "a/b" (last '/' at 1) but not
        // "a/b/c" (last '/' at 3).
        if (((listingAtRootConext) && (n.indexOf('/') < 0)) || ((n.lastIndexOf('/') == name.length()) && (n.startsWith(name))))
        {
          // At the root, keys containing ':' after their first character are left out of the
          // listing.
          if ((!listingAtRootConext) || (n.indexOf(':') <= 0))
          {
            try
            {
              RMIBinding rb = (RMIBinding)b.getValue();

              // In cluster-only listings, bindings whose value is not remoteable are skipped.
              if ((clusterOnly) && (!rb.isRemoteableValue()))
              {
                continue;
              }

              Object val = rb.getValue(name, this, this.m_bindingEnvironment);

              // Strips the prefix and its slash, so key "a/b" listed under "a" appears as "b".
              String bName = listingAtRootConext ? n : n.substring(name.length() + 1);

              if (isListable(bName, user, cont)) {
                ctxNames.put(bName, listValues ? new Object[] { getListingClassName(val), val }: getListingClassName(val));
              }

            }
            catch (NamingException localNamingException)
            {
            }
          }
        }
      }
    }return ctxNames;
  }

  /**
   * Hook for subclasses to hide entries per user or address; the default lists everything.
   */
  protected boolean isListable(String bName, User user, AddressContainer cont)
  {
    return true;
  }

  /**
   * Null means there is no parent, which ends the recursion in listLocalContext and the
   * parent-hierarchy checks.
   */
  protected RMIContext getParentContext() {
    return null;
  }

  /**
   * For "x/y/z" it first tries the local binding "x/y" and looks up "z" in it; if that is not a
   * Context it tries "x" with "y/z". It returns null if no prefix is a local Context or the name
   * has no '/'.
   */
  protected Object lookupInFederatedContexts(String toLookup) throws NamingException {
   Object objToReturn=null;
   String nameToParse = toLookup;
   int i = nameToParse.lastIndexOf("/");
   String lookupName="";
    // walk up the name until a locally bound Context is found, then look up the rest in it
    while(i!=-1){
     	String targetName = nameToParse.substring(0,i);
	String targetSubName = nameToParse.substring(i+1);
         if(lookupName.length()==0){
	  lookupName = targetSubName;
	 }else{
 	 lookupName = targetSubName+"/"+lookupName; 
	 }
	 Object obj = lookupLocalObject(targetName);
	 if ( obj instanceof Context) {
          Context baseContext = (Context)obj;
	   objToReturn = baseContext.lookup(lookupName);
	   break;
	 }else{
          nameToParse = targetName;
	 }
	 i = nameToParse.lastIndexOf("/");

	}
    return objToReturn;
  }
  /**
   * Remote values report their first directly declared interface that does not extend Remote or
   * ClusterOnly, and fall back to the concrete class name when every interface does.
   */
  private String getListingClassName(Object value) {
		if ("<context>".equals(value)) {
			return (class$javax$naming$Context == null ? (class$javax$naming$Context = class$("javax.naming.Context")): class$javax$naming$Context).getName();
		} else if (value instanceof Remote) {
			Class[] interfaces = value.getClass().getInterfaces();
			for (int i = 0; i < interfaces.length; i++)
				if (!isMixinInterface(interfaces[i]))
					return interfaces[i].getName();
			return value.getClass().getName();
		} else
			return value.getClass().getName();
	}

	private boolean isMixinInterface(Class anInterface) {
		// isAssignableFrom also returns true for interfaces extending Remote, so any remote
		// business interface counts as a mixin here.
		if ((class$java$rmi$Remote == null ? (class$java$rmi$Remote = class$("java.rmi.Remote")): class$java$rmi$Remote).isAssignableFrom(anInterface))
			return true;
		if ((class$com$dorbevel$server$rmi$ClusterOnly == null ? (class$com$dorbevel$server$rmi$ClusterOnly = class$("com.dorbevel.server.rmi.ClusterOnly")): class$com$dorbevel$server$rmi$ClusterOnly).isAssignableFrom(anInterface))
			return true;
		else
			return false;
	}

  public NamingEnumeration list(Name name) throws NamingException {
    return list(name.toString());
  }

  public NamingEnumeration listBindings(String name) throws NamingException
  {
    checkServer();

    try
    {
      // With true, each value is an Object[] whose index 0 is the class name and index 1 the bound
      // value.
      Map context = getListValues(name, null, true);

      Iterator i = context.entrySet().iterator();

      while (i.hasNext()) {
        Map.Entry o = (Map.Entry)i.next();

        Object[] values = (Object[])o.getValue();

        if ("<context>".equals(values[1])) {
          // Builds the subcontext path relative to this context, e.g. name "a" with key "b" gives
          // "a/b", while the root gives just "b".
          String contextName = new StringBuffer().append(name.equals("") ? "" : new StringBuffer().append(name).append("/").toString()).append(o.getKey()).toString();

          values[1] = new SubContext(this, contextName);
          // The reported class name is changed to match the SubContext object that replaces the
          // marker.
          values[0] = values[1].getClass().getName();
        }

      }

      return new MapNamingEnumeration(context, true);
    } catch (IOException e) {
      NamingException ne = new NamingException(e.getMessage());
      ne.setRootCause(e);
      throw ne;
    }
  }

  public NamingEnumeration listBindings(Name name) throws NamingException {
    return listBindings(name.toString());
  }

  public void destroySubcontext(String name)
    throws NamingException
  {
    // Listing first means a context with any child cannot be destroyed.
    NamingEnumeration ne = list(name);

    if (ne.hasMore()) {
      throw new ContextNotEmptyException();
    }
    unbind(name);
  }

  public void destroySubcontext(Name name) throws NamingException {
    destroySubcontext(name.toString());
  }

  public Context createSubcontext(String name) throws NamingException {
    synchronized (this.m_bindings) {
      // The map lock is held across the bind and the lookup so no other thread synchronizing on
      // the map can change it between the two; the lookup is expected to return a Context for a
      // marker binding.
      bind(name, "<context>");
      return (Context)lookup(name);
    }
  }

  public Context createSubcontext(Name name) throws NamingException {
    return createSubcontext(name.toString());
  }

  public Object lookupLink(String name) throws NamingException {
    // Links are not treated specially, so this is an ordinary lookup.
    return lookup(name);
  }

  public Object lookupLink(Name name) throws NamingException {
    return lookupLink(name.toString());
  }

  public NameParser getNameParser(String name)
    throws NamingException
  {
    // The same flat parser is returned whatever the name.
    return FlatNameParser.getInstance();
  }

  public NameParser getNameParser(Name name) throws NamingException {
    return getNameParser(name.toString());
  }

  public String composeName(String name, String prefix) throws NamingException {
    // For prefix "a" and name "b/c" the result is "a/b/c".
    Name result = composeName(new CompositeName(name), new CompositeName(prefix));

    return result.toString();
  }

  public Name composeName(Name name, Name prefix) throws NamingException {
    // The prefix is cloned so the caller's Name is not modified by addAll.
    Name result = (Name)prefix.clone();
    result.addAll(name);

    return result;
  }

  public Object addToEnvironment(String propName, Object propVal)
    throws NamingException
  {
    // The mutability check runs first, so principal and credentials are always refused, even if no
    // environment exists yet.
    if (isMutableProperty(propName)) {
      if (this.environment == null) {
        this.environment = new HashMap(5, 0.75F);
      }

      synchronized (this.environment) {
        // Returns the previous value for the property, or null if it was not set.
        return this.environment.put(propName, propVal);
      }

    }

    throw new OperationNotSupportedException("Context properties are immutable after creation");
  }

  private static boolean isMutableProperty(String propName)
  {
    return !listOfImmutablePropertyNames.contains(propName);
  }

  public Object removeFromEnvironment(String propName)
    throws NamingException
  {
    if (this.environment == null) {
      return null;
    }

    synchronized (this.environment) {
      return this.environment.remove(propName);
    }
  }

  public Hashtable getEnvironment() throws NamingException {
    if (this.environment == null) this.environment = new Hashtable();

    // Returns a copy, so callers' changes do not reach this context's environment.
    return new Hashtable(this.environment);
  }

  public boolean getOpmnFlag() {
    if (this.environment == null) {
      return false;
    }
    // The value must be a String; a missing entry or anything other than "true" in any letter case
    // gives false.
    String opmnFlag = (String)this.environment.get("OPMN");

    return "true".equalsIgnoreCase(opmnFlag);
  }

  public String getNameInNamespace() throws NamingException {
    return "";
  }

  public void close() throws NamingException {
    // Only detaches the user from the current thread; the server connection stays open until
    // shutdownAssociatedServer.
    this.m_securityContextHelper.disassociateUserFromThread();
  }

  protected void shutdownAssociatedServer()
  {
    if (this.m_server == null) {
      return;
    }
    // The server is destroyed before the fields are cleared; a second call does nothing because
    // m_server is already null.
    this.m_server.destroy("Context closed");

    synchronized (this) {
      this.environment = null;
      this.m_server = null;
      this.domain = null;
      this.m_bindings = null;
    }
  }

  RMIClient getManager()
    throws NamingException
  {
    checkServer();
    return this.m_server;
  }

  public Object lookupLocalObject(String name)
    throws NamingException
  {
    // Only the local cache is consulted; a name that is not cached gives null rather than a
    // NameNotFoundException.
    RMIBinding rmiBinding = getBinding(name);
    return rmiBinding == null ? null : rmiBinding.getValue(name, this, this.m_bindingEnvironment);
  }

  Object lookupRemoteableObject(String name)
    throws NamingException
  {
    RMIBinding rmiBinding = getBinding(name);
    return rmiBinding == null ? null : rmiBinding.getRemoteableValue();
  }

  protected RMIBinding getBinding(String name)
  {
    m_logger.log(Level.FINE, "Looking up binding for {0}", name);
    // The lock order server then bindings matches hasLocalBindingInParentHierarchy and
    // hasRemoteableBindingInParentHierarchy.
    synchronized (this.m_server) {
      synchronized (this.m_bindings) {
        return (RMIBinding)this.m_bindings.get(name);
      }
    }
  }

  protected void putBinding(String name, Object val, int distibution) {
    RMIBinding rmiBinding = new RMIBinding(val, distibution);

    putBinding(name, rmiBinding);
  }

  void putBinding(String name, RMIBinding rmiBinding)
  {
    // make sure the parent context entry exists
    if (name.indexOf('/') >= 0) {
      // Recurses upward, so putting "a/b/c" with nothing cached creates markers for "a/b" and then
      // "a", each with the child's distribution mode.
      String contextName = name.substring(0, name.lastIndexOf('/'));

      if (!hasBinding(contextName)) {
        putBinding(contextName, "<context>", rmiBinding.getDistributionMode());
      }

    }

    synchronized (this.m_bindings) {
      this.m_bindings.put(name, rmiBinding);
    }
  }

  public Set getBoundNames()
  {
    synchronized (this.m_bindings) {
      // A copy, so callers can iterate it without holding the map lock.
      return new HashSet(this.m_bindings.keySet());
    }
  }

  protected boolean hasBinding(String name) {
    synchronized (this.m_bindings) {
      return this.m_bindings.containsKey(name);
    }
  }

  protected boolean hasLocalBindingInParentHierarchy(String name) {
    synchronized (this.m_server) {
      synchronized (this.m_bindings) {
        if (getParentContext() == null) {
          return this.m_bindings.containsKey(name);
        }
        // Checks this context first, then recurses up the parent chain.
        return (this.m_bindings.containsKey(name)) || (getParentContext().hasLocalBindingInParentHierarchy(name));
      }
    }
  }

  protected boolean hasRemoteableBindingInParentHierarchy(String name) {
    synchronized (this.m_server) {
      synchronized (this.m_bindings) {
        if (getParentContext() == null) {
          RMIBinding rb = getBinding(name);
          return (hasBinding(name)) && (rb.isRemoteableValue());
        }
        RMIBinding rb = getBinding(name);

        // True if this context or any ancestor holds the name with a remoteable value.
        return ((hasBinding(name)) && (rb.isRemoteableValue())) || (getParentContext().hasRemoteableBindingInParentHierarchy(name));
      }
    }
  }

  void forEachEntry(EntryAction action)
    throws IOException
  {
    Map bindings = this.m_bindings;
    synchronized (bindings) {
      // The loop works on a snapshot, so the action may change the bindings without invalidating
      // the iteration.
      bindings = new HashMap(bindings);
    }

    Iterator i = bindings.entrySet().iterator();

    while (i.hasNext()) {
      try {
        Map.Entry entry = (Map.Entry)i.next();
        action.processEntry(entry.getKey(), entry.getValue());
      }
      catch (NamingException e) {
        // A NamingException on one entry is logged through the server and the loop continues; an
        // IOException ends the whole pass.
        this.m_server.log(action.getLogMessage(e), e);
      }
    }
  }

  /**
   * Removes every binding whose remoteable value is a DorbevelRemote attached to exactly the given
   * connection, compared by reference.
   */
  synchronized void unbindAll(RMIConnection o) {
    Map bindings = this.m_bindings;
    // A null map means the context was already shut down, so there is nothing to remove.
    if (bindings == null) {
      return;
    }
    synchronized (bindings) {
      Iterator i = bindings.entrySet().iterator();

      while (i.hasNext()) {
        Map.Entry me = (Map.Entry)i.next();

        Object value;
        try {
          value = ((RMIBinding)me.getValue()).getRemoteableValue();
        } catch (Exception e) {
          // Entries whose remoteable value cannot be obtained are left in place.
          continue;
        }

        if ((value instanceof DorbevelRemote)) {
          DorbevelRemote targ = (DorbevelRemote)value;

          if (targ.getInvocationHandler().connection == o) {
            i.remove();
          }
        }
      }
    }
  }

  public String toString() {
    // A null domain is shown as "<global>".
    return new StringBuffer().append("[RMI context@").append(hashCode()).append(" ").append(this.domain == null ? "<global>" : this.domain).append("]").toString();
  }

  public String getName()
  {
    return this.domain;
  }

  boolean needToShuffle() {
    return this.m_shuffle;
  }

  void setNeedToShuffle()
  {
    try {
      String multiple = null;
      if (this.environment != null) {
        multiple = (String)this.environment.get("LoadBalanceOnLookup");
      }

      // The environment entry takes precedence; without it Boolean.getBoolean reads the JVM system
      // property of the same name.
      if (multiple == null)
      {
        this.m_shuffle = Boolean.getBoolean("LoadBalanceOnLookup");
      } else if (multiple.equalsIgnoreCase("true"))
      {
        // Any environment value other than "true" leaves m_shuffle at its initial false.
        this.m_shuffle = true;
      }
    } catch (Throwable t) {
      // Failures such as a non-String value are only logged, so construction still succeeds
      // without load balancing.
      m_logger.warning(new StringBuffer().append("Error trying to read property LoadBalanceOnLookup lookup: ").append(t).toString());
    }
  }

  public String getPassword()
  {
    // Credentials come straight from the environment and are null when it has been cleared.
    return (String)(this.environment == null ? null : this.environment.get("java.naming.security.credentials"));
  }

  public String getUserName()
  {
    return (String)(this.environment == null ? null : this.environment.get("java.naming.security.principal"));
  }

  /**
   * Turns a plain enumeration of names into NameClassPair results by looking up each name in the
   * enclosing context as it is read.
   */
  class FlatNames
    implements NamingEnumeration
  {
    Enumeration names;

    FlatNames(Enumeration names)
    {
      this.names = names;
    }

    public boolean hasMoreElements() {
      return this.names.hasMoreElements();
    }

    public boolean hasMore() throws NamingException {
      return hasMoreElements();
    }

    public Object nextElement() {
      try {
        return next();
      } catch (NamingException e) {
        // Enumeration methods cannot throw checked exceptions, so the lookup failure is rethrown
        // as a RuntimeException.
        throw new RuntimeException(new StringBuffer().append("RemoteException: ").append(e.getMessage()).toString());
      }
    }

    public Object next()
      throws NamingException
    {
      String name = (String)this.names.nextElement();
      Object o = RMIContext.this.lookup(name);
      // The class name comes from the resolved object, so a null lookup result throws a
      // NullPointerException here.
      String className = o.getClass().getName();

      return new NameClassPair(name, className);
    }

    public void close() {
    }
  }

  /**
   * Works like FlatNames but yields Binding objects holding the looked-up value.
   */
  class FlatBindings implements NamingEnumeration
  {
    Enumeration names;

    FlatBindings(Enumeration names) {
      this.names = names;
    }

    public boolean hasMoreElements() {
      return this.names.hasMoreElements();
    }

    public boolean hasMore() throws NamingException {
      return hasMoreElements();
    }

    public Object nextElement() {
      try {
        return next();
      } catch (NamingException e) {
        throw new RuntimeException(new StringBuffer().append("RemoteException: ").append(e.getMessage()).toString());
      }
    }

    public Object next() throws NamingException
    {
      String name = (String)this.names.nextElement();
      Object o = RMIContext.this.lookup(name);
      return new Binding(name, o);
    }

    public void close() {
    }
  }
  /**
   * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError while keeping
   * the original cause.
   */
  static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
