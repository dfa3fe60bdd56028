package com.dorbevel.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An ObjectInputStream that resolves classes through a given class loader; with no loader it
 * resolves them as ObjectInputStream does.
 */
public class ClassLoaderObjectInputStream extends ObjectInputStream
{
    private ClassLoader loader;

    public ClassLoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException
    {
	super(in);
	this.loader = loader;
    }

    public ClassLoader getClassLoader()
    {
	return loader;
    }

    public void setClassLoader(ClassLoader loader)
    {
	this.loader = loader;
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    {
	if (loader == null)
	    return super.resolveClass(desc);
	try
	{
	    // false locates the class without initializing it, so no static initializer runs while the
	    // stream is read.
	    return Class.forName(desc.getName(), false, loader);
	}
	catch (ClassNotFoundException e)
	{
	    // A class the loader cannot see still gets the default resolution, which also handles
	    // primitive type names.
	    return super.resolveClass(desc);
	}
    }
}
