/*
 * Generates proxy classes for interfaces with com.dorbevel.reflect.Proxy and drives them through a
 * recording InvocationHandler. The shared handler appends two elements to calls for every
 * invocation: the Method, then its arguments as a list or null. Call n therefore sits at indexes
 * 2n and 2n + 1. Tests cover forwarding and reuse of proxy classes, boxing of primitives, how
 * thrown exceptions pass or are wrapped, and refusal of interfaces whose same-named methods clash
 * in return type.
 */
package com.dorbevel.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Proxy classes generated at run time for interfaces, called through the handler.
 */
public class ProxyTest
{
	public interface Store
	{
		int put( String key, int[] values ) throws IOException;
		String[] keys( Object filter );
		void clear();
	}

	public interface Prims
	{
		long l( long v );
		double d( double v );
		float f( float v );
		boolean z( boolean v );
		char c( char v );
		short s( short v );
		byte b( byte v );
	}

	public interface Named
	{
		String name();
		String toString();
	}

	public interface OtherNamed
	{
		String name();
	}

	public interface IntNamed
	{
		int name();
	}

	/**
	 * Filled by the handler; JUnit runs each test on a new instance of the class, so it starts
	 * empty.
	 */
	private final List calls = new ArrayList();

	/** Records each call; answers from the first argument, or throws it when it is a Throwable. */
	private final InvocationHandler handler = new InvocationHandler()
	{
		public Object invoke( Object proxy, Method m, Object[] args ) throws Throwable
		{
			calls.add( m );
			calls.add( args == null ? null : Arrays.asList( args ) );
			// put answers the length of its int array, for example 3 for {1, 2, 3}, and throws the
			// declared IOException when the key is bad.
			if( m.getName().equals( "put" ) )
			{
				if( args[0].equals( "bad" ) )
					throw new IOException( "refused" );
				return Integer.valueOf( ((int[]) args[1]).length );
			}
			if( m.getName().equals( "keys" ) )
				return new String[]{ "a", String.valueOf( args[0] ) };
			if( args != null && args[0] instanceof Throwable )
				throw (Throwable) args[0];
			// A call with no arguments, such as clear or name, returns the method's name;
			// otherwise the first argument comes back unchanged.
			return args == null ? m.getName() : args[0];
		}
	};

	@Test
	public void callsReachTheHandlerAndProxyClassIsReused() throws Exception
	{
		ClassLoader loader = getClass().getClassLoader();
		Class[] ifs = { Store.class, Named.class };
		Store store = (Store) Proxy.getProxyConstructor( loader, ifs ).newInstance( new Object[]{ handler } );

		int[] values = { 1, 2, 3 };
		assertEquals( 3, store.put( "k", values ) );
		assertEquals( Store.class.getMethod( "put", new Class[]{ String.class, int[].class } ), calls.get( 0 ) );
		// assertSame shows the array reaches the handler as the same object the caller passed.
		assertSame( values, ((List) calls.get( 1 )).get( 1 ) );
		assertArrayEquals( new String[]{ "a", "x" }, store.keys( "x" ) );
		store.clear();
		// put and keys took indexes 0 to 3, so clear's Method is at 4 and its null argument list
		// at 5.
		assertEquals( Store.class.getMethod( "clear", new Class[0] ), calls.get( 4 ) );
		assertEquals( null, calls.get( 5 ) );
		assertEquals( "name", ((Named) store).name() );
		try
		{
			store.put( "bad", values );
			fail();
		}
		catch( IOException e )
		{ assertEquals( "refused", e.getMessage() ); }

		// The same loader and interface list give back the proxy class built by
		// getProxyConstructor above.
		Object again = Proxy.newProxyInstance( loader, ifs, handler );
		assertSame( store.getClass(), again.getClass() );
		assertEquals( 2, ((Store) again).put( "k", new int[2] ) );
	}

	@Test
	public void primitiveArgumentsAreBoxedAndResultsUnboxed()
	{
		Prims p = (Prims) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ Prims.class }, handler );
		// 1L << 40 needs more than 32 bits, so a value cut to int on the way through would not
		// compare equal; the negative short and byte catch lost signs the same way.
		assertEquals( 1L << 40, p.l( 1L << 40 ) );
		assertEquals( 2.5, p.d( 2.5 ), 0 );
		assertEquals( 1.5f, p.f( 1.5f ), 0 );
		assertEquals( true, p.z( true ) );
		assertEquals( false, p.z( false ) );
		assertEquals( 'q', p.c( 'q' ) );
		assertEquals( (short) -300, p.s( (short) -300 ) );
		assertEquals( (byte) -7, p.b( (byte) -7 ) );
	}

	@Test
	public void uncheckedPassAndUndeclaredCheckedAreWrapped()
	{
		Named n = (Named) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ Named.class, OtherNamed.class }, handler );
		// Object methods come from Proxy (toString, equals through the handler, hashCode the handler's)
		// and a method repeated in two interfaces is generated once.
		assertEquals( 1, n.getClass().getDeclaredMethods().length );
		assertEquals( "toString", n.toString() );
		assertEquals( handler.hashCode(), n.hashCode() );

		Prims p = (Prims) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ Prims.class, Store.class }, new InvocationHandler()
		{
			public Object invoke( Object proxy, Method m, Object[] args ) throws Throwable
			{
				if( m.getName().equals( "clear" ) )
					throw new IllegalStateException( "unchecked" );
				throw new Exception( "checked" );
			}
		} );
		try
		{
			((Store) p).clear();
			fail();
		}
		catch( IllegalStateException e )
		{ assertEquals( "unchecked", e.getMessage() ); }
		try
		{
			p.l( 1 );
			fail();
		}
		catch( UndeclaredExceptionTypeException e )
		{ assertEquals( "java.lang.Exception", e.getMessage() ); }
	}

	@Test
	public void incompatibleReturnTypesAreRefused()
	{
		try
		{
			// Named.name returns String and IntNamed.name returns int, so no single method can
			// implement both and asking for the constructor throws.
			Proxy.getProxyConstructor( getClass().getClassLoader(), new Class[]{ Named.class, IntNamed.class } );
			fail();
		}
		catch( RuntimeException e )
		{ assertTrue( e.getMessage(), e.getMessage().indexOf( "Incompatible interface methods" ) >= 0 ); }
	}
}
