/*
 * Builds a read-only naming context for a deployed component and answers lookups against it.
 * create fills one flat map, keyed by slash-separated names, with environment entries, mail
 * sessions, resource, resource-environment, destination, EJB and service references, and then two
 * management EJB bindings, in an order where later steps can read what earlier ones stored. lookup
 * reads that map: it resolves delayed bindings and References on first access and may write the
 * result back, and it builds subcontexts on demand by filtering keys on a name prefix. Every
 * mutating Context method throws, so backDoorRebind and lookup's own caching are the only ways the
 * map changes. A static initializer adds URL context factory package prefixes to the JNDI system
 * property.
 */
package com.oracle.naming;

import com.dorbevel.naming.DelayedBinding;
import com.dorbevel.naming.FlatNameParser;
import com.dorbevel.server.administration.ResourceFinder;
import com.dorbevel.server.deployment.DestinationReference;
import com.dorbevel.server.deployment.EnvironmentEntry;
import com.dorbevel.server.deployment.InjectableReference;
import com.dorbevel.server.deployment.MailSessionInfo;
import com.dorbevel.server.deployment.ResourceEnvironmentReference;
import com.dorbevel.server.deployment.ResourceReference;
import com.dorbevel.server.ejb.deployment.EJBReference;
import com.dorbevel.server.rmi.RMIInitialContext;
import com.oracle.server.ServiceReference;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.Session;
import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.NamingManager;

import oracle.j2ee.jndi.JndiMessages;
import oracle.j2ee.ws.server.deployment.ServiceReferenceDescriptor;
import oracle.oc4j.configuration.J2EEContextDescriptor;
import oracle.oc4j.naming.BindingsEnumeration;

/**
 * Context over a single flat map, in which a name such as "jdbc/a/b" is one key rather than a
 * chain of nested contexts.
 */
public class J2EEContext implements Context
{

  /**
   * Appears in the not-found message, in toString and as the result of getNameInNamespace; it may
   * be null.
   */
  private String m_displayName;

  // Pair of (String name, Object value) contains all mappings
  // in this context and any subcontexts of it. Lookups in
  // a subcontext simply perform a filter over the whole set
  // of mappings to see which ones have the subcontext in their
  // name
  private Map m_bindings;

  // Root context used to resolve references
  private Context m_root;

  /**
   * Order matters: mail sessions go in before resource, resource-environment and destination
   * references, because a javax.mail.Session reference is resolved by reading the map itself. The
   * two management EJB names are added last, so they replace any descriptor entry with the same
   * name. The service reference and EJB reference lists must be non-null; mailSessions may be
   * null.
   */
  public static J2EEContext create( J2EEContextDescriptor aDescriptor, ResourceFinder finder, Context rootContext, List mailSessions ) throws InstantiationException
  {
    try
    {
      // The same map instance becomes the context's store, so entries written during lookup land
      // here as well.
      Map bindings = new HashMap();

      EnvironmentEntry.initializeEnvironmentEntries( bindings, aDescriptor.getEnvironmentEntries() );

      if ( mailSessions != null )
        addMailSessionEntries( bindings, mailSessions );

      addResourceEntries( rootContext, finder, bindings, aDescriptor.getResourceReferences() );
      addResourceEnvironmentEntries( rootContext, finder, bindings, aDescriptor.getResourceEnvironmentReferences() );
      addDestinationEntries( rootContext, finder, bindings, aDescriptor.getDestinationReferences() );
      // EJB references are resolved through the finder only, with no root context.
      addEJBReferenceEntries( finder, bindings, aDescriptor.getEJBReferences() );
      addServiceReferenceEntries( bindings, aDescriptor.getServiceReferences() );

      addJmxEjbReferences( bindings );

      return new J2EEContext( aDescriptor.getDisplayName(), bindings, rootContext );
    }
    catch ( RemoteException e )
    {
      JndiMessages.logException( e );
      // initCause returns Throwable, so the cast restores the declared type; the RemoteException
      // stays reachable as the cause.
      throw ( InstantiationException ) new InstantiationException( "Error communicating with server: " + e.getMessage() ).initCause( e );
    }
  }

  // URL context factory package prefixes used for Naming Management.
  private static final String OC4J_URL_PKG_PREFIX = "oracle.oc4j.naming.url";

  private static final String OC4J_OPTIONAL_URL_PKG_PREFIX = "oracle.oc4j.environment.naming";

  static {
    // Runs once, when the class loads, with the optional prefix off; a later call with true adds
    // it.
    setupURLPackagePrefixes( false);
  }

  // Puts the OC4J URL context factory packages in front of
  // java.naming.factory.url.pkgs.
  public static void setupURLPackagePrefixes( boolean isEnvironmentNamingURLFactoryEnabled)
  {
    // Defaults to OC4J_URL_PKG_PREFIX, so an unset property is treated as if it held only that
    // prefix. With the property at "a.b" and the flag true, the result is OPTIONAL:MAIN:a.b; with
    // the property unset and the flag false, it is just MAIN.
    String urlProp = System.getProperty( "java.naming.factory.url.pkgs", OC4J_URL_PKG_PREFIX);
    if ( !urlProp.equals( OC4J_URL_PKG_PREFIX)) {
      String prefixString = null;
      if (isEnvironmentNamingURLFactoryEnabled) {
        prefixString = OC4J_OPTIONAL_URL_PKG_PREFIX + ":" + OC4J_URL_PKG_PREFIX;
      } else {
        prefixString = OC4J_URL_PKG_PREFIX;
      }
      
      urlProp = prefixString + ":" + urlProp;
    } else if ( isEnvironmentNamingURLFactoryEnabled) {
      urlProp = OC4J_OPTIONAL_URL_PKG_PREFIX + ":" + urlProp;
    }
    
    System.setProperty( "java.naming.factory.url.pkgs", urlProp );
  }

  /**
   * Stores the given map by reference, without copying; a null map is refused because every
   * operation reads it.
   */
  J2EEContext( String displayName, Map map, Context root )
  {
    if ( map == null )
      throw new IllegalArgumentException( "bindings were null" );

    m_displayName = displayName;
    m_bindings = map;
    m_root = root;
  }


  /**
   * Writes straight into the map despite the immutable public API. The empty name is refused
   * because lookup("") returns the context itself, so a binding under it could never be read.
   */
  public void backDoorRebind( String name, Object object ) throws NamingException
  {
    if ( name.equals( "" ) )
      throw new InvalidNameException( "Cannot bind empty name" );

    m_bindings.put( name, object );
  }

  /**
   * Checks run in a fixed order: the empty name, then the built-in management name, then the exact
   * key, then a subcontext made from keys under the name as a prefix.
   */
  public Object lookup( String name ) throws NamingException
  {
    if ( name.equals( "" ) )
      return this;

    // Built-in management EJB home
    if ( name.equals("ejb/mgmt/MEJB" ))
      return getMEJB();

    // The whole string is the key, so "jdbc/ds" matches only an entry stored as exactly "jdbc/ds",
    // never one reached component by component.
    Object answer = m_bindings.get( name );
    // A key bound to null also takes this branch, so a reference stored with a null value behaves
    // as if it were not bound.
    if ( answer == null )
    {
      return getSubContext( name );
    }

    if ( answer instanceof DelayedBinding )
    {
      // Resolved once and then stored in place of the DelayedBinding, so later lookups get the
      // same instance without resolving again.
      Object actualInstance = ((DelayedBinding)answer).getInstance();
      m_bindings.put( name, actualInstance );
      return actualInstance;
    }

    if ( answer instanceof Reference )
    {
      try
      {
        // The root context serves as the name context and supplies the environment for the object
        // factory; with no root, both are null.
        Object instance = NamingManager.getObjectInstance( answer, null, m_root, m_root == null ? null : m_root.getEnvironment() );
        
        // When caching is refused, the stored Reference stays in the map and every lookup creates
        // a new instance.
        if (shouldCacheDereference((Reference) answer))
          m_bindings.put( name, instance );
        
        return instance;
      }
      catch ( NamingException e )
      {
        // Naming failures keep their own type; any other exception from the factory is wrapped in
        // a NamingException with the original as its cause.
        JndiMessages.logException( e );
        throw e;
      }
      catch ( Exception e )
      {
        JndiMessages.logException( e );
        throw ( NamingException ) new NamingException( e.getMessage() ).initCause( e );
      }
    }

    return answer;
  }

  /**
   * Caches only when the global switch, read from the root's environment, is on, and the reference
   * does not opt out through a "CachePolicy" address whose content is "NEVER". No such address
   * means cache; any other content also means cache.
   */
  private boolean shouldCacheDereference(Reference reference) throws NamingException
  {
    // Without a root context there is no environment, and caching keeps its default.
    if ( !RMIInitialContext.isJ2EEContextCachingEnabled(m_root == null ? null : m_root.getEnvironment()) )
      return false;

    RefAddr cacheAddr = reference.get( "CachePolicy" );
    
    if (cacheAddr == null)
      return true;
    
    // Comparing from the literal side means a null address content counts as "cache".
    return !"NEVER".equals(cacheAddr.getContent());
  }

  /**
   * Copies every entry whose key starts with the name plus '/' into a new map, with that prefix
   * removed. For "jdbc" with keys "jdbc/a" and "jdbc/b/c", the subcontext holds "a" and "b/c"; a
   * key like "jdbcX" is skipped because the slash is required.
   */
  private Context getSubContext( String name ) throws NameNotFoundException
  {
    Map subContextEntries = new HashMap();
    Iterator i = m_bindings.entrySet().iterator();
    while ( i.hasNext() )
    {
      Map.Entry entry = (Map.Entry) i.next();
      String key = entry.getKey().toString();
      if ( key.startsWith( name + '/' ) && !key.equals( name ) )
      {
        subContextEntries.put( key.substring( name.length()+1 ), entry.getValue() );
      }
    }

    // The display name is added to the message only when it is non-empty.
    if ( subContextEntries.isEmpty() )
      throw new NameNotFoundException( "java:comp/env/" + name + " not found" +
      (  ( m_displayName == null || m_displayName.length()==0 ) ?
         "" :
         " in " + m_displayName ) );

    // The new map is a snapshot, so entries added to this context later do not show up in a
    // subcontext that already exists.
    Context context = new J2EEContext( m_displayName, subContextEntries, m_root );

    // Cached under the prefix, so the next lookup of the same name hits the exact key and returns
    // this same subcontext object.
    m_bindings.put( name, context );
    return context;
  }

  /**
   * Name overloads flatten the name with toString, so a composite "a/b" becomes the flat key
   * "a/b".
   */
  public Object lookup( Name name ) throws NamingException
  {
    return lookup( name.toString() );
  }

  /**
   * Binding is refused; create is where entries are meant to be added.
   */
  public void bind( String name, Object object ) throws NamingException
  {
    throw new OperationNotSupportedException( "Context is immutable" );
  }

  public void bind( Name name, Object object ) throws NamingException
  {
    bind( name.toString(), object );
  }

  public void rebind( String name, Object object ) throws NamingException
  {
    throw new OperationNotSupportedException( "Context is immutable" );
  }

  public void rebind( Name name, Object object ) throws NamingException
  {
    rebind( name.toString(), object );
  }

  public synchronized void unbind( String name ) throws NamingException
  {
    throw new OperationNotSupportedException( "Context is immutable" );
  }

  public void unbind( Name name ) throws NamingException
  {
    unbind( name.toString() );
  }

  public synchronized void rename( String oldname, String newname ) throws NamingException
  {
    throw new OperationNotSupportedException( "Context is immutable" );
  }

  public void rename( Name oldname, Name newname ) throws NamingException
  {
    rename( oldname.toString(), newname.toString() );
  }


  /**
   * The whole map and the name go to the helper, which does any prefix filtering.
   */
  public NamingEnumeration list( String name ) throws NamingException
  {
    return BindingsEnumeration.list(name, m_bindings);
  }

  public NamingEnumeration list( Name name ) throws NamingException
  {
    return list( name.toString() );
  }

  /**
   * Passes this context as well, unlike list, along with the map.
   */
  public NamingEnumeration listBindings( String name ) throws NamingException
  {
    return BindingsEnumeration.listBindings(this, name, m_bindings);
  }

  public NamingEnumeration listBindings( Name name ) throws NamingException
  {
    return listBindings( name.toString() );
  }

  public void destroySubcontext( String name ) throws NamingException
  {
    throw new OperationNotSupportedException( "This context does not support subcontexts" );
  }

  public void destroySubcontext( Name name ) throws NamingException
  {
    destroySubcontext( name.toString() );
  }

  public Context createSubcontext( String name ) throws NamingException
  {
    throw new OperationNotSupportedException( "This Context does not support subcontexts" );
  }

  public Context createSubcontext( Name name ) throws NamingException
  {
    return createSubcontext(  name.toString() );
  }

  /**
   * No link handling: links are looked up like any other name.
   */
  public Object lookupLink( String name ) throws NamingException
  {
    return lookup(name);
  }

  public Object lookupLink( Name name ) throws NamingException
  {
    return lookupLink( name.toString() );
  }

  /**
   * Every name gets the same flat parser, whatever the name is.
   */
  public NameParser getNameParser( String name ) throws NamingException
  {
    return FlatNameParser.getInstance();
  }

  public NameParser getNameParser( Name name ) throws NamingException
  {
    return getNameParser( name.toString() );
  }

  /**
   * Both strings are parsed as composite names, with the prefix placed in front; name "b" and
   * prefix "a" give "a/b".
   */
  public String composeName( String name, String prefix ) throws NamingException
  {
    Name result = composeName(new CompositeName(name), new CompositeName(prefix));
    return result.toString();
  }

  public Name composeName( Name name, Name prefix ) throws NamingException
  {
    // Cloning keeps the caller's prefix unchanged while the name's components are appended.
    Name result = ( Name ) prefix.clone();
    result.addAll( name );
    return result;
  }


  /**
   * Loads the management home class by reflection and builds it with this context. Each listed
   * failure is logged and null is returned, which lookup then passes back to the caller.
   */
  private Object getMEJB()
  {
    try
    {
      Class cl = Class.forName( "oracle.oc4j.admin.management.mejb.MEjbHome" );
      // The Context class object is found once and kept in a static field for later calls.
      Constructor constructor = cl.getConstructor( new Class[] { contextClass == null ? (contextClass = classForName("javax.naming.Context")) : contextClass } );
      return constructor.newInstance( new Object[] {this} );
    }
    catch ( InstantiationException e )
    {
      JndiMessages.logException(e);
    }
    catch ( IllegalAccessException e )
    {
      JndiMessages.logException(e);
    }
    catch ( IllegalArgumentException e )
    {
      JndiMessages.logException(e);
    }
    catch ( InvocationTargetException e )
    {
      JndiMessages.logException(e);
    }
    catch ( ClassNotFoundException e )
    {
      JndiMessages.logException(e);
    }
    catch ( NoSuchMethodException e )
    {
      JndiMessages.logException(e);
    }
    catch ( SecurityException e )
    {
      JndiMessages.logException(e);
    }

    return null;
  }

  /**
   * Environment changes are ignored, and null is returned as if no earlier value existed.
   */
  public Object addToEnvironment( String propName, Object propVal ) throws NamingException
  {
    return null;
  }

  public Object removeFromEnvironment( String propName ) throws NamingException
  {
    return null;
  }

  /**
   * A new empty table on every call, so changes made to it never reach this context.
   */
  public Hashtable getEnvironment() throws NamingException
  {
    return new Hashtable();
  }

  public void close() throws NamingException
  {
  }

  public String toString()
  {
    // Prints the whole map, including every bound value.
    return "[Context " + m_displayName + ": " + m_bindings + ']';
  }

  /**
   * Falls back to the empty string when no display name was given.
   */
  public String getNameInNamespace()
  {
    if ( m_displayName == null )
      return "";

    return m_displayName;
  }

  /**
   * Yields a name and class-name pair for each name, using the class of the value stored under
   * that name; the value is read as stored and is not resolved.
   */
  class FlatNames implements NamingEnumeration
  {
    Enumeration names;
    FlatNames( Enumeration names )
    {
      this.names = names;
    }
    public boolean hasMoreElements()
    {
      return names.hasMoreElements();
    }
    public boolean hasMore() throws NamingException
    {
      return hasMoreElements();
    }

    public Object nextElement()
    {
      String name = (String) names.nextElement();
      // A name whose stored value is null would fail here when its class is read.
      String className = m_bindings.get( name ).getClass().getName();
      return new NameClassPair( name, className );
    }

    public Object next() throws NamingException
    {
      return nextElement();
    }
    public void close()
    {
    }
  }

  /**
   * Pairs each name with its raw stored value, so DelayedBinding and Reference entries come back
   * unresolved.
   */
  class FlatBindings implements NamingEnumeration
  {
    Enumeration names;
    FlatBindings( Enumeration names )
    {
      this.names = names;
    }
    public boolean hasMoreElements()
    {
      return names.hasMoreElements();
    }
    public boolean hasMore() throws NamingException
    {
      return hasMoreElements();
    }

    public Object nextElement()
    {
      String name = (String) names.nextElement();
      return new Binding( name, m_bindings.get( name ) );
    }

    public Object next() throws NamingException
    {
      return nextElement();
    }

    public void close()
    {
    }
  }

  //============================================
  // STATIC MEMBERS
  //============================================

  private static void addServiceReferenceEntries( Map bindings, List serviceReferences )
  {
    // An empty list returns at once; a null list would fail here.
    if ( serviceReferences.isEmpty() )
      return;

    for(Iterator iterator = serviceReferences.iterator(); iterator.hasNext();) {
      ServiceReferenceDescriptor descriptor = (ServiceReferenceDescriptor)iterator.next();
      // No duplicate warning here, unlike the other reference kinds; a later put replaces any
      // earlier entry with the same name.
      ServiceReference reference = new ServiceReference(descriptor.getServiceInterface(), descriptor);
      bindings.put(descriptor.getName(), reference);
    }
  }

  /**
   * Each reference is bound to whatever the finder returns. A reference whose location points back
   * into java:comp/env is skipped, and one the finder cannot instantiate is left unbound after a
   * warning.
   */
  private static void addEJBReferenceEntries( ResourceFinder finder, Map bindings, List ejbReferences ) throws RemoteException
  {
    if ( ejbReferences.isEmpty() )
      return;
    
    for (Iterator iterator = ejbReferences.iterator(); iterator.hasNext();) {
      EJBReference reference = (EJBReference)iterator.next();
      
      // Only warns; the put below still replaces the earlier entry.
      validateDuplicateReference(reference, bindings);
      
      String location = reference.getLocation();
      // Such a location would resolve through this same context, so the reference is left out
      // entirely.
      if (location != null && location.startsWith("java:comp/env")) {
        JndiMessages.warningInvalidReferencePossibleCircularReference(reference.getName(), location);
        continue;
      }

      Object ejbBindingReference = null;
      try {
        ejbBindingReference = finder.getEjbBinding(reference);
        bindings.put(reference.getName(), ejbBindingReference);       
      }
      catch (InstantiationException instantiationException) {
        JndiMessages.warningInvalidEJBReference(reference.getName(), instantiationException);
      }
      catch (RemoteException remoteException) {
        // A remote failure is not always fatal: the helper may retry the call or rethrow.
        attemptEjbLookupInPreviousVersion(remoteException, finder, reference, bindings);
      }     
    }
  }
  
  /**
   * Falls back to the six-argument getEJBHome only when the remote failure was caused by a
   * NoSuchMethodException. Any failure in that retry is logged and the reference stays unbound.
   * Every other remote failure is rethrown, and create turns it into an InstantiationException.
   */
  private static void attemptEjbLookupInPreviousVersion(RemoteException remoteException, 
                                                          ResourceFinder finder, 
                                                          EJBReference reference, 
                                                          Map bindings) throws RemoteException {
    //if it's a NoSuchMethodException, it may be a legacy server.  Try to use old version of the call,
    //and swallow exception if fails
    if (remoteException.getCause() instanceof NoSuchMethodException) {
      Object ejbBindingReference = null;
      try {
        ejbBindingReference = finder.getEJBHome(reference.getName(), reference.getHomeName(), 
                                                reference.getRemoteName(), reference.getType(), 
                                                reference.getLink(), reference.isLocal());
        bindings.put(reference.getName(), ejbBindingReference);
      }
      //catch all errors
      catch (Throwable t) {
        JndiMessages.warningInvalidEJBReference(reference.getName(), t);
      }
    }
    else {
      throw remoteException;
    }
  }

  /**
   * The value is chosen in this order: an explicit value, a mail session already in the map, a URL
   * built from the location, a predefined container location for the type, and finally a lookup in
   * the root context. A failure for one reference is logged and the loop goes on to the next,
   * leaving that name unbound.
   */
  private static void addResourceEnvironmentEntries( Context root, ResourceFinder finder, Map bindings, List resourceEnvironmentReferences )
  {
    for(Iterator iterator = resourceEnvironmentReferences.iterator(); iterator.hasNext();)
    {
      ResourceEnvironmentReference reference = (ResourceEnvironmentReference)iterator.next();
      
      validateDuplicateReference(reference, bindings);
      
      try {
        Object value = null;
        if ( reference.getValue() != null ) {
          value = reference.getValue();
        }
        else {
          String type = reference.getType();
          String predefinedLocation = null;
          
          if (type.equals("javax.mail.Session")) {
            value = getValueFromMailSessionRef(reference, bindings);
          }
          else if (type.equals("java.net.URL")) {
            value = getValueFromUrlRef(reference);
          }
          else if ((predefinedLocation = getPredefinedReferenceLocation(type)) != null) {
            // Types such as UserTransaction or TimerService are bound through LookupFactory to
            // their fixed container name rather than looked up now.
            value = LookupFactory.createBinding(type,
                                                predefinedLocation,
                                                false);
          }
          else if ( value == null) {
            String location = reference.getLocation();
            if (location != null && location.startsWith("java:comp/env")) {
              // Here the value stays null and is still put below, so lookup treats the name as
              // unbound.
              JndiMessages.warningInvalidReferencePossibleCircularReference(reference.getName(), location);
            }
            else {
              value = getValueFromRootContext(reference, finder, root);
            }
          }
        }
        // Reached with a null value only in the circular-location case.
        bindings.put(reference.getName(), value );
      }
      catch (InstantiationException e) {
          logInvalidResourceEnvironmentReference(reference, e);
      } catch (RemoteException e) {
        logInvalidResourceEnvironmentReference(reference, e);
      } catch (NamingException e) {
          logInvalidResourceEnvironmentReference(reference, e);
      }  
    }
  }

  /**
   * Maps container-provided types to fixed names; "javax.ejb.SessionContext", for example, gives
   * "java:comp/EJBContext". Null or any unlisted type gives null.
   */
  public static String getPredefinedReferenceLocation(String referenceType) {
	if (referenceType == null)
		return null;

        if (referenceType.equals("javax.transaction.UserTransaction"))
	        return "java:comp/UserTransaction";
		
        if (referenceType.equals("javax.ejb.EJBContext")
            || referenceType.equals("javax.ejb.SessionContext")
            || referenceType.equals("javax.ejb.EntityContext")
            || referenceType.equals("javax.ejb.MessageDrivenContext"))
	        return "java:comp/EJBContext";

        if (referenceType.equals("javax.ejb.TimerService"))
	        return "java:comp/TimerService";

        return null;
  }

  private static void logInvalidResourceEnvironmentReference(ResourceEnvironmentReference reference, Exception e) {
    JndiMessages.warningInvalidResourceEnvironmentReference( reference.getName(), e );
  }

  /**
   * Same value order as resource-environment references, without the predefined-location step or
   * the circular check. A NamingException from any reference aborts the whole build as an
   * InstantiationException, while other failures propagate unchanged.
   */
  private static void addDestinationEntries( Context root, ResourceFinder finder, Map bindings, List destinationReferences ) throws InstantiationException, RemoteException
  {
    try
    {
      for(Iterator iterator = destinationReferences.iterator(); iterator.hasNext();)
      {
        DestinationReference reference = (DestinationReference)iterator.next();

        validateDuplicateReference(reference, bindings);
        
        Object value = null;
        if ( reference.getValue() != null )
          value = reference.getValue();
        else
        {
          String type = reference.getType();
          if (type.equals("javax.mail.Session")) {
            value = getValueFromMailSessionRef(reference, bindings);
          }    
          else if (type.equals("java.net.URL")) {
            value = getValueFromUrlRef(reference);
          }
          else if ( value == null) {
            value = getValueFromRootContext(reference, finder, root);
          }
        }

        bindings.put( reference.getName(), value );
      }
    }
    catch ( NamingException e )
    {
      throw ( InstantiationException ) new InstantiationException( "Error creating context: " + e.getMessage() ).initCause(e);
    }
  }

  /**
   * A blank location is replaced by the finder's location for the reference's name and type. A
   * null from the finder or from the root lookup becomes an InstantiationException;
   * NamingException from the lookup propagates.
   */
  private static Object getValueFromRootContext(ResourceEnvironmentReference reference, ResourceFinder finder, Context root) throws RemoteException, InstantiationException, NamingException {
    String location = reference.getLocation();
    if ( location == null || location.trim().equals("") ) {
      location = finder.getLocation( reference.getName(), reference.getType() );
      if ( location == null )
        throw new InstantiationException( "No location specified for resource-env-ref " + reference.getName() );
    }
    
    Object value = root.lookup( location );
    if ( value == null )
      throw new InstantiationException( "No javax.sql.DataSource found at " + location );
    
    return value;
    
  }

  /**
   * The location must be present and parse as a URL; either failure becomes an
   * InstantiationException that names the reference.
   */
  private static Object getValueFromUrlRef(ResourceEnvironmentReference reference) throws InstantiationException { 
    String location = reference.getLocation();
    if ( location != null ) {
      try
      {
        return new URL(location);
      } catch (MalformedURLException e) {
        throw new InstantiationException( "Invalid URL specified for resource " + reference.getName() + ": " + e.getMessage() );
      }
    }
    else
    {
      throw new InstantiationException( "No location set for URL resource " + reference.getName() );
    }
  }

  /**
   * Reads the map, so it finds only sessions or other entries already put there; with no location,
   * the reference's own name is the key. A reference named "mail/Orders" with no location
   * therefore resolves to whatever is bound under "mail/Orders".
   */
  private static Object getValueFromMailSessionRef(ResourceEnvironmentReference reference, Map bindings) throws InstantiationException {
    Object value = null;
    String location = reference.getLocation();
    if (location == null)
      location = reference.getName();

    if (location != null)
      value = bindings.get(location);
    
    if ( value == null ) {
      throw new InstantiationException( "No Mail Session configured for the resource " + reference.getName() );
    }
    return value;
  }

  /**
   * For a type that is neither a mail session nor a URL, a blank location first tries the
   * reference's name in the root context, then asks the finder for a location. A JCA connection
   * resource, if the finder returns one, then replaces whatever value was found. The value is put
   * even when it is still null.
   */
  private static void addResourceEntries( Context root, ResourceFinder finder, Map bindings, List resourceReferences ) throws InstantiationException, RemoteException
  {
    for(Iterator iterator = resourceReferences.iterator(); iterator.hasNext();)
    {
      ResourceReference reference = (ResourceReference)iterator.next();

      validateDuplicateReference(reference, bindings);
      
      Object value = null;
      
      if ( reference.getValue() != null )
        value = reference.getValue();
      else {
        final String type = reference.getType();
        if (type.equals("javax.mail.Session")) {
          value = getValueFromMailSessionRef(reference, bindings);
        }    
        else if (type.equals("java.net.URL")) {
          value = getValueFromUrlRef(reference);
        }
        else {
          String location = null;
          try{
            location = reference.getLocation();
            
            if (location != null && location.startsWith("java:comp/env")) {
              JndiMessages.warningInvalidReferencePossibleCircularReference(reference.getName(), location);
              // Unlike the resource-environment case, no entry at all is made for this name.
              continue;
            }
            
            if ( location == null || location.trim().equals("") ) {
              try{
                // Tried first with the name itself; only a NamingException from this lookup leads
                // to asking the finder.
                value = root.lookup( reference.getName() );
              } catch (NamingException e){
                location = finder.getLocation( reference.getName(), type );
              
                if ( location != null )
                  value = root.lookup( location );
                else
                  JndiMessages.warningInvalidResourceReferenceLocation( reference.getName() );
              }
            }
            else {
              value = root.lookup( location );
            }
          }catch(NamingException e){
            logInvalidResourceReference( reference, e );
          } catch (InstantiationException e) {
            logInvalidResourceReference( reference, e );
          }
          
          try{
            // Runs after a failed lookup too, with a location that may be null or blank, so a JCA
            // resource can still supply the value.
            Object connectionResource = finder.getJCAConnectionResource( root, location, reference );

            if (connectionResource != null)
              value = connectionResource;
            else if (value == null)
              JndiMessages.warningNoTypeFoundAtLocation(type, location);
          }catch(InstantiationException i){
            logInvalidResourceReference(reference, i);
          }
        }
      }
      
      bindings.put(reference.getName(), value );
    }
  }

  private static void logInvalidResourceReference(ResourceReference reference, Exception e) {
    JndiMessages.warningInvalidResourceReference( reference.getName(), e );
  }

  /**
   * Keys each session by its location, which is required; a missing location aborts create. A
   * later session with the same location replaces an earlier one.
   */
  private static void addMailSessionEntries( Map bindings, List mailSessions ) throws InstantiationException
  {
    Iterator msIter = mailSessions.iterator();
    while (msIter.hasNext())
    {
      MailSessionInfo mailSession = (MailSessionInfo)msIter.next();
      String location = mailSession.getLocation();
      if ( location == null )
        throw new InstantiationException( "No location set for javax.mail.Session resource" );
      Session ms = mailSession.getSession();
      bindings.put( location, ms );
    }
  }

  /**
   * Filled on first use by addJmxEjbReferences and then reused.
   */
  private static Class ejbHomeClass;

  /**
   * Warns if the descriptor already used either name, then binds both names to EJBHome-typed
   * bindings from LookupFactory, replacing any earlier value.
   */
  private static void addJmxEjbReferences( Map bindings )
  {
    if (bindings.get("ejb/MBeanServerEjb" ) != null)
      JndiMessages.warningMultipleReferencesOnRefName("ejb/MBeanServerEjb");
    
    if (bindings.get("ejb/MBeanServerUserEjb") != null)
      JndiMessages.warningMultipleReferencesOnRefName("ejb/MBeanServerUserEjb");

    bindings.put("ejb/MBeanServerEjb", LookupFactory.createBinding(ejbHomeClass == null ? (ejbHomeClass = classForName("javax.ejb.EJBHome")) : ejbHomeClass, "MBeanServerEjb"));
    bindings.put("ejb/MBeanServerUserEjb", LookupFactory.createBinding(ejbHomeClass == null ? (ejbHomeClass = classForName("javax.ejb.EJBHome")) : ejbHomeClass, "MBeanServerUserEjb"));
  }
  
  /**
   * Only logs a warning; callers still overwrite. An existing entry whose value is null is not
   * detected.
   */
  private static void validateDuplicateReference(InjectableReference reference, Map bindings) { 
    Object ref = bindings.get(reference.getName());
    if (ref != null)
    {
      JndiMessages.warningMultipleReferencesOnRefName(reference.getName());
    }
  }

  /**
   * A missing class becomes a NoClassDefFoundError with the original exception as its cause, which
   * the outer catch rethrows unchecked.
   */
  static Class classForName( String s )
  { try
    { try { return Class.forName( s ); }
      catch( ClassNotFoundException ex ) { throw new NoClassDefFoundError().initCause( ex ); }
    }
    catch( Throwable ex ) { throw rethrow( ex ); }
  }

  /**
   * The unchecked cast lets any Throwable, checked or not, leave without being declared. It never
   * returns normally; the return type exists so that callers can write throw rethrow(ex).
   */
  private static <T extends Throwable> RuntimeException rethrow( Throwable ex ) throws T { throw ( T )ex; }

  /**
   * Filled on the first getMEJB call and reused after that.
   */
  private static Class contextClass;
}
