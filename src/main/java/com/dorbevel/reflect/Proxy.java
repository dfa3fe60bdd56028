/*
 * Builds a class at run time that extends Proxy and implements a given list of interfaces, then
 * creates instances of it bound to an InvocationHandler. getProxyType drives the path:
 * getClassBinary gathers the interface methods and emits the class bytes, getDynamicClassLoader
 * finds or makes the loader that defines them under the caller's loader, and Class.forName loads
 * and initialises the class before its constructor is cached in proxies. The two caches, the class
 * counter and __currentMethods are shared static state, and the creation paths hold lock while
 * they use it. Instances route toString and equals through the handler's invoke method.
 */
package com.dorbevel.reflect;

import com.dorbevel.bytecode.ClassData;
import com.dorbevel.bytecode.ClassSerialization;
import com.dorbevel.bytecode.ConstructorMethodData;
import com.dorbevel.bytecode.FieldData;
import com.dorbevel.bytecode.MethodData;
import com.dorbevel.bytecode.ProxyInitializationCodeAttribute;
import com.dorbevel.bytecode.ProxyMethodData;
import com.dorbevel.compiler.CompilationException;
import com.dorbevel.net.DynamicClassLoader;
import com.dorbevel.util.ByteString;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.j2ee.util.DynamicClassLoaderAction;

public class Proxy
{
	private static final ByteString	 COM_DORBEVEL_REFLECT_PROXY = new ByteString("com/dorbevel/reflect/Proxy");
	private static final ByteString	 JAVA_LANG_REFLECT_METHOD = new ByteString("Ljava/lang/reflect/Method;");
	private static final ByteString	 VOID_SIGNATURE = new ByteString("()V");
	private static final ByteString	 CLINIT = new ByteString("<clinit>");
	private static final Class[]		 INVOCATIONHANDLER_ARG = new Class[]{ Proxy.classInvocationHandler == null ? Proxy.classInvocationHandler = loadClass("com.dorbevel.reflect.InvocationHandler") : Proxy.classInvocationHandler };
	/**
	 * Public methods of Object; getClassBinary drops any interface method that repeats one of
	 * them.
	 */
	private static final Method[]		 OBJECT_METHODS = (Proxy.classObject == null ? Proxy.classObject = loadClass("java.lang.Object") : Proxy.classObject).getMethods();
	public static final Method JAVA_LANG_OBJECT_HASHCODE = getMethod( Proxy.classObject == null ? Proxy.classObject = loadClass("java.lang.Object") : Proxy.classObject, "hashCode", new Class[] {} );
	public static final Method JAVA_LANG_OBJECT_EQUALS = getMethod( Proxy.classObject == null ? Proxy.classObject = loadClass("java.lang.Object") : Proxy.classObject, "equals", new Class[] { Proxy.classObject == null ? Proxy.classObject = loadClass("java.lang.Object") : Proxy.classObject } );
	public static final Method JAVA_LANG_OBJECT_TOSTRING = getMethod( Proxy.classObject == null ? Proxy.classObject = loadClass("java.lang.Object") : Proxy.classObject, "toString", new Class[]{} );

    /**
     * Turns NoSuchMethodException into null, so a failed lookup leaves the constant null instead
     * of failing class initialisation.
     */
    private static Method getMethod(Class c, String name, Class[] sig)
    {
        try
        {
            return c.getMethod(name, sig);
        }
        catch (NoSuchMethodException x)
        {
            return null;
        }
    }

  /**
   * Method list of the class being built. getClassBinary sets it and getProxyType clears it right
   * after Class.forName, so it is non-null only while the new class initialises under lock. Index
   * i here is the same i given to ProxyMethodData and used in the name METHOD_i.
   */
  private static List		__currentMethods;

  /**
   * The InvocationHandler called back whenever a method is
   * invoked on this proxy object.
   */
  protected InvocationHandler  handler;
	/**
	 * Monitor held by newProxyInstance, getProxyConstructor and getProxyType around cache reads,
	 * class generation and the classID increment.
	 */
	private static final Object lock = new Object();
	// Counter used to name generated proxy classes
	private static int			 classID = 0;
	// Map between set of interface and the proxy type generated from corresponding classloader
	private static final Map	 proxies = new WeakHashMap();
	// Map between parent classLoader and its DynamicClassLoader contains proxy classes
	private static final Map	 loaders = new WeakHashMap();
	/**
	 * These four fields must keep no initializer: the static initializers above already assign
	 * classInvocationHandler and classObject, and an explicit = null here would run later and wipe
	 * those values.
	 */
	static Class	 classInvocationHandler;
	static Class	 classObject;
	static Class	 classProxy;
	static Class	 classRemote;
  /**
   * This constructor should be called from the proxy-class
   * constructor.
   */
  public Proxy( InvocationHandler h )
  {
    this.handler = h;
  }

  /**
   * Throws NullPointerException outside the window in which __currentMethods is set.
   */
  public static final Method __getCurrentMethod( int method )
  {
    return (Method) __currentMethods.get( method );
  }

  /**
   * True for Proxy itself and for any subclass, whether generated or not.
   */
  public static boolean isProxyClass( Class c )
  { return (classProxy == null ? classProxy = loadClass("com.dorbevel.reflect.Proxy") : classProxy).isAssignableFrom( c ); }

  public static Object newProxyInstance( ClassLoader loader, Class ifs[], InvocationHandler h )
  {
		synchronized( lock )
		{
			InterfaceType	 itype = new InterfaceType( ifs, loader, null );
			InterfaceType	 proxy = (InterfaceType) proxies.get( itype );
			if( proxy == null )
				proxy = getProxyType( itype );
			// Any failure, including an exception thrown by the constructor, is rethrown as a
			// RuntimeException that keeps it only as text.
			try
			{ return proxy.getProxyConstructor().newInstance( new Object[]{ h } ); }
			catch( Exception e )
			{ throw new RuntimeException(new StringBuffer().append("Unable to create proxy: ").append(e).toString()); }
		}//~synchronized
	}

	/**
	 * Equal loader and interface lists give the same class, because it is read off the cached
	 * constructor.
	 */
	public static Class getProxyClass( ClassLoader loader, Class ifs[] )
	{ return getProxyConstructor( loader, ifs ).getDeclaringClass(); }

	public static Constructor getProxyConstructor( ClassLoader loader, Class ifs[] )
	{
		synchronized( lock )
		{
			InterfaceType	   itype = new InterfaceType( ifs, loader, null );
			InterfaceType	   type = (InterfaceType) proxies.get( itype );
			if( type != null )
				return type.getProxyConstructor();

			type = getProxyType( itype );
			// Throws NullPointerException when generation left no constructor on the entry.
			if( type.getProxyConstructor() == null )
				throw new NullPointerException("constructor was null");

			return type.getProxyConstructor();
		}//~synchronized
	}

	public static InterfaceType getProxyType( InterfaceType itype )
	{
		synchronized( lock )
		{
			InterfaceType	 type = (InterfaceType) proxies.get( itype );
			if( type != null )
				return type;

			try
			{
				// Names come from a counter that is never reused, as in __Proxy0, then __Proxy1,
				// and it advances even when generation fails. Unique names matter because every
				// interface set under one parent loader shares a single DynamicClassLoader.
				String		 proxyClassName =new StringBuffer().append("__Proxy").append( classID++ ).toString();

				ByteString	 binary = getClassBinary( proxyClassName, itype );

				ClassLoader	 cLoader = null;
				cLoader = getDynamicClassLoader( itype );
				((DynamicClassLoader)cLoader).addClass( proxyClassName, binary );

				Class		 proxy;
				try
				{
					// Passing true initialises the class now, so its generated static initializer
					// runs while __currentMethods still holds this class's methods.
					proxy = Class.forName( proxyClassName, true, cLoader/*DynamicClassLoader*/ );
					// Cleared only after initialisation, so the next getClassBinary call starts
					// from null.
					__currentMethods	= null;
					// The constructor taking one InvocationHandler is stored on the caller's key
					// object, which then becomes both key and value in proxies.
					itype.setProxyConstructor( proxy.getConstructor( INVOCATIONHANDLER_ARG ) );
					proxies.put( itype, itype );
					return itype;
				}
				catch( VerifyError x )
				{
					try
					{
						// On a verification failure, the exact bytes the loader rejected are
						// written to <name>.class in the working directory, and the error is then
						// passed on to the outer handler.
						FileOutputStream	 fos = new FileOutputStream( new StringBuffer().append(proxyClassName).append(".class").toString() );
						fos.write( binary.data, binary.offset, binary.length );
						fos.close();
					}
					catch( IOException e )
					{ e.printStackTrace(); }

					throw x;
				}
			}
			catch( Throwable t )
			{
				// Every failure, checked or not, is printed to standard output and rethrown as a
				// RuntimeException that keeps the original only as text.
				t.printStackTrace( System.out );
				throw new RuntimeException(new StringBuffer().append("Unable to create proxy: ").append(t).toString());
			}
		}//~synchronized
	}

	private static DynamicClassLoader getDynamicClassLoader( InterfaceType itype )
	{
		// Keyed by the caller's loader. The value is a WeakReference, so a DynamicClassLoader that
		// has been collected counts as absent and is replaced.
		WeakReference	 ref = (WeakReference) loaders.get( itype.getClassLoader() );
		if( ref != null && ref.get() != null )
			return (DynamicClassLoader) ref.get();

		// Created inside doPrivileged, so loader creation runs with this code's own permissions
		// rather than those of its callers.
		DynamicClassLoader	 loaderToReturn = (DynamicClassLoader) AccessController.doPrivileged( new DynamicClassLoaderAction(itype.getClassLoader()) );
		loaders.put( itype.getClassLoader(), new WeakReference(loaderToReturn) );
		return loaderToReturn;
	}

  /**
   *  Delegates the call to the invocation handler.
   */
  public String toString()
  {
    // Forwards to invoke with Object's toString Method and no arguments. Unchecked exceptions pass
    // unchanged; any other throwable is wrapped, with its class name as the message.
    try
    {
      return (String) handler.invoke( this, JAVA_LANG_OBJECT_TOSTRING, null );
    }
    catch (RuntimeException ex)
    {
      throw ex;
    }
    catch (Throwable ex)
    {
      throw new UndeclaredExceptionTypeException(ex.getClass().getName(), ex);
    }
  }

  /**
   * Returns the hash code of the invocation handler.
   */
  public int hashCode()
  {
    // Not forwarded through invoke, so two proxies sharing one handler always hash alike.
    return handler.hashCode();
  }
    
  /**
   * Delegates the call to the invocation handler.
   */
  public boolean equals(Object that)
  {
    try
    {
      // The handler must return a Boolean; null fails here with NullPointerException, and any
      // other type with ClassCastException.
      return ((Boolean) handler.invoke(this, JAVA_LANG_OBJECT_EQUALS, new Object[]{that})).booleanValue();
    }
    catch (RuntimeException ex)
    {
      throw ex;
    }
    catch (Throwable ex)
    {
      throw new UndeclaredExceptionTypeException(ex.getClass().getName(), ex);
    }
  }
    
  /**
   * Swaps the handler on this one instance; later calls on it reach the new handler.
   */
  public void setInvocationHandler( InvocationHandler handler )
  {
    this.handler = handler;
  }
    
  /**
   * Returns the string form of the handler.
   */
  public String __getHandlerDescriptor()
  {
    return handler.toString();
  }

  public static ByteString getClassBinary( String		 proxyClassName,
                                           InterfaceType itype )
    throws NoSuchMethodException
  {
	try
    {
		// Collect methods/constructors to implement, ignoring duplicates
		// and equivalent methods

		List	 methodList = new ArrayList();

		// Read in the order the caller listed the interfaces; that order sets the method indices
		// and the order of the implements clause.
		Class[]  ifs = itype.interfaces;

		for( int i = 0;  i < ifs.length;  i++ )
		{
			// List size before this interface's methods are added, used below to limit the
			// duplicate search.
			int			 methodLength = methodList.size();
			Class[]		 subInterfaces = ifs[i].getInterfaces();
			// True when the interface extends something other than java.rmi.Remote alone, as in
			// interface C extends A, B.
			boolean		 hasSuperInterface =	   subInterfaces.length != 0 &&
												   !(  subInterfaces.length == 1 &&
													   subInterfaces[0] == (classRemote == null ? classRemote = loadClass("java.rmi.Remote") : classRemote));

			Method[]	 methods = ifs[i].getMethods();

			methodLoop:

			for( int j = 0;  j < methods.length;  j++ )
			{
				Method	   method = methods[j];
				List	   params = Arrays.asList( method.getParameterTypes() );

				// A method matching a public Object method by name and parameter types is not
				// generated; if its return type differs, IllegalArgumentException is thrown.
				for( int k = 0;  k < OBJECT_METHODS.length;  k++ )
				{
					Method m = OBJECT_METHODS[k];
					if (m.getName().equals(method.getName()) &&
						params.equals(Arrays.asList(m.getParameterTypes())))
					{
						if (m.getReturnType() != method.getReturnType())
							throw new IllegalArgumentException("Incompatible interface methods: " + m + " and " +
							methods[j]);

						continue methodLoop;
					}
				}

				// With super-interfaces, getMethods also returns inherited methods, and two
				// parents can declare the same signature, so the search also covers methods
				// already taken from this interface. Otherwise it checks only earlier interfaces.
				// A match with the same return type is skipped, and one with a different return
				// type throws.
				for( int k = 0;  k < (hasSuperInterface ? methodList.size() : methodLength );  k++ )
				{
					Method m = (Method) methodList.get(k);
					if( m.getName().equals( method.getName() ) &&
						params.equals( Arrays.asList( m.getParameterTypes() ) ) )
					{
						if( m.getReturnType() != methods[j].getReturnType() )
							throw new IllegalArgumentException(new StringBuffer().append("Incompatible interface methods: ").append(m).append(" and ").append(methods[j]).toString());

						continue methodLoop;
					}
				}

				// A method's position in methodList becomes its index i below.
				methodList.add( method );
			}
		}//~for

		// Generate class for proxy

        ClassData proxyClass = new ClassData( new ByteString(proxyClassName), COM_DORBEVEL_REFLECT_PROXY );

		// Generate constructor, delegating to super constructor

		proxyClass.addMethod( new ConstructorMethodData((classProxy == null ? classProxy = loadClass("com.dorbevel.reflect.Proxy") : classProxy).getConstructor( classInvocationHandler == null ? classInvocationHandler = loadClass("com.dorbevel.reflect.InvocationHandler") : classInvocationHandler )) );

		// Each collected method gets one proxy method and one METHOD_i field of type Method; 24 is
		// the JVM flag sum ACC_STATIC (8) plus ACC_FINAL (16), and 9 below is ACC_PUBLIC (1) plus
		// ACC_STATIC (8).
		for( int i = 0;  i < methodList.size();  i++ )
		{
			proxyClass.addMethod( new ProxyMethodData((Method)methodList.get(i), i) );
			// 24: static final
			proxyClass.addField( new FieldData(new ByteString(new StringBuffer().append("METHOD_").append(i).toString()), JAVA_LANG_REFLECT_METHOD, 24) );
		}

        // 9: public static
        MethodData  clinitDefinition=  new MethodData(CLINIT, VOID_SIGNATURE, 9);

        // The static initializer is built from the same ordered list that numbers the METHOD_i
        // fields.
        clinitDefinition.add( new ProxyInitializationCodeAttribute(methodList) );

		proxyClass.addMethod( clinitDefinition );

		// Add interfaces to class

		for( int i = 0; i < ifs.length; i++ )
			proxyClass.addInterface( new ByteString(ifs[i].getName().replace('.', '/')) );

		// Set just before the bytes are returned; getProxyType loads the class next and clears it
		// afterwards.
		__currentMethods = methodList;
		return proxyClass.getBinary( new ClassSerialization() );
    }
    catch( CompilationException e )
    { throw new InternalError(new StringBuffer().append("Error compiling proxy: ").append(e.getMessage()).toString()); }
  }

	public InvocationHandler getInvocationHandler()
	{
		return this.handler;
	}

	/**
	 * Drops every cached proxy type and loader; later requests generate new classes under new
	 * names.
	 */
	public static void clearProxies()
	{
		proxies.clear();
		loaders.clear();
	}

	public static void cleanupProxyClasses( ClassLoader	 loaderToCleanup )
	{
		// First removes cached loaders whose parent is the given loader, then removes proxy
		// entries whose recorded loader has that parent.
		for( Iterator loaderIter = loaders.keySet().iterator(); loaderIter.hasNext(); )
		{
			ClassLoader	 loader = (ClassLoader)loaderIter.next();
			if( loader.getParent() == loaderToCleanup )
			{
				System.out.println("");
				loaderIter.remove();
			}
		}

		for( Iterator proxyIter = proxies.keySet().iterator(); proxyIter.hasNext(); )
		{
			InterfaceType	 type = (InterfaceType)proxyIter.next();
			if( type.getClassLoader().getParent() == loaderToCleanup )
				proxyIter.remove();
		}
	}

	// Loads a class by name for the cached class references above
	static Class loadClass( String  name )
	{
		// Class.forName here uses Proxy's own defining loader; a missing class surfaces as
		// NoClassDefFoundError with the ClassNotFoundException as its cause.
		try
		{
			return Class.forName( name );
		}
		catch( ClassNotFoundException e )
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
		}
	}

}
