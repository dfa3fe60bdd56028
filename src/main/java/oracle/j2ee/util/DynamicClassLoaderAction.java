package oracle.j2ee.util;

import java.security.PrivilegedAction;

import com.dorbevel.net.DynamicClassLoader;

/**
 * Creates a DynamicClassLoader under the given parent when run through
 * AccessController.doPrivileged.
 */
public class DynamicClassLoaderAction implements PrivilegedAction
{
    private ClassLoader fParent;

    public DynamicClassLoaderAction(ClassLoader parent)
    {
	fParent = parent;
    }

    /**
     * Run through doPrivileged, the loader is made under this class's permissions rather than
     * under every caller's.
     */
    public Object run()
    {
	return new DynamicClassLoader(fParent);
    }
}
