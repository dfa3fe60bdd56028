package com.dorbevel.reflect;

import java.lang.reflect.Method;

/**
 * Receives every call made on a Proxy instance: the proxy, the interface method called and its
 * arguments (null when the method takes none). The value returned is the call's result, unboxed
 * for primitive return types.
 */
public interface InvocationHandler
{
	/**
	 * Declared to throw Throwable, so a handler may throw anything and a caller of invoke must be
	 * ready for it.
	 */
	public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable;
}
