/*
 * Privileged action that, when run, sets the given thread's context class loader to the given
 * loader and returns null.
 */
package oracle.j2ee.util;

import java.security.PrivilegedAction;

public class SetContextClassLoaderAction implements PrivilegedAction
{
    private Thread fThread;
    private ClassLoader fLoader;
    
    public SetContextClassLoaderAction(Thread thread, ClassLoader loader) 
    {
	fThread = thread;
	fLoader = loader;
    }
    
    public Object run()
    {
	fThread.setContextClassLoader(fLoader);
	return null;
    }
}
