/*
 * Serves as both the cache key and the cache entry for generated proxy classes. It holds an
 * ordered interface array, a weakly held class loader and, once a class exists, that class's
 * constructor. Two instances match when they list the very same Class objects in the same order
 * and resolve to the same loader, so a lookup key built with a null constructor finds the stored
 * entry that carries one.
 */
package com.dorbevel.reflect;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

/***
 * InterfaceType defintion for this 'Proxy' implementation
 * @see Proxy
 */
public class InterfaceType
{
	protected Class[] interfaces;
	/**
	 * The loader is held weakly, so this key does not keep it alive; getClassLoader reads null
	 * once it has been collected.
	 */
	private WeakReference weakRefToClassLoader = null;
	private Constructor proxyConstructor;

	public InterfaceType()
	{
		this( null, null, null );
	}

	public InterfaceType( Class[] ifs, Constructor cons )
	{
		this( ifs, null, cons );
	}

	public InterfaceType( Class[] ifs, ClassLoader classLoader, Constructor cons )
	{
		this.interfaces = ifs;
		this.weakRefToClassLoader = new WeakReference( classLoader );
		this.proxyConstructor = cons;
	}

	public Class[] getInterfaces()
	{
		return this.interfaces;
	}

	public ClassLoader getClassLoader()
	{
		ClassLoader classLoader = null;
		if( this.weakRefToClassLoader != null )
			classLoader = (ClassLoader) this.weakRefToClassLoader.get();
		return classLoader;
	}

	public Constructor getProxyConstructor()
	{
		return this.proxyConstructor;
	}

	public void setProxyConstructor( Constructor c )
	{
		this.proxyConstructor = c;
	}

	public boolean equals( Object o )
	{
		if( !(o instanceof InterfaceType) )
			return false;

		InterfaceType t = (InterfaceType) o;
		if( this.interfaces.length != t.interfaces.length )
			return false;

		for( int i = 0; i < this.interfaces.length; i++ )
		{
			if( this.interfaces[i] != t.interfaces[i] )
				return false;
		}

		// A cleared reference reads as null, so two entries whose loaders were both collected, or
		// both passed as null, match on this part.
		return t.getClassLoader() == this.getClassLoader();
	}

	public int hashCode()
	{
		int hash = 0;
		for( int i = 0; i < this.interfaces.length; i++ )
		{
			// Shift-and-add makes the hash depend on order, as equals does: hashes 3 then 5 give
			// (3<<1)+5 = 11, while 5 then 3 give 13. The loader is left out, which still keeps
			// equal objects hashing alike.
			hash <<= 1;
			hash += this.interfaces[i].hashCode();
		}

		return hash;
	}

}
