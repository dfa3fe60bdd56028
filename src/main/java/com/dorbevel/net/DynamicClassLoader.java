/*
 * Defines classes from byte buffers that are registered by name beforehand. Every such class gets
 * one protection domain with a fixed code source and no permissions. addClass stores the bytes.
 * When the parent loader cannot supply a name, findClass defines it from the stored bytes and
 * drops the entry. Resource lookups here never find anything.
 */
package com.dorbevel.net;

import com.dorbevel.util.ByteString;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DynamicClassLoader extends SecureClassLoader
{
  private static final Permissions EMPTY_PERMISSIONS = new Permissions();
  private static final CodeSource CODE_SOURCE = getCodeSource();
  private ProtectionDomain pd;

  private static final CodeSource getCodeSource()
  {
    try {
      // If this fixed file URL cannot be built, the code source falls back to a null location.
      URL url = new URL("file", null, "generated/by/proxy");
      return new CodeSource(url, (Certificate[])null);
    } catch (MalformedURLException e) {
    }
    return new CodeSource(null, (Certificate[])null);
  }

  private Map classes = new HashMap();

  public DynamicClassLoader(ClassLoader parent)
  {
    super(parent);
    // Each loader builds its own domain from the shared code source and the empty permission set.
    this.pd = new ProtectionDomain(CODE_SOURCE, EMPTY_PERMISSIONS, this, null);
  }

  public void addClass(String name, ByteString data)
  {
    this.classes.put(name, data);
  }

  protected Class findClass(String name)
    throws ClassNotFoundException
  {
    ByteString data = (ByteString)this.classes.get(name);
    if (data != null) {
      // The entry is removed before defining, so its bytes are not kept after use; a later
      // findClass for that name throws ClassNotFoundException.
      this.classes.remove(name);
      // Offset and length let the ByteString be a slice of a larger array.
      return defineClass(name, data.data, data.offset, data.length, this.pd);
    }
    throw new ClassNotFoundException(name);
  }

  public Enumeration findResources(String path)
    throws IOException
  {
    Set resources = new HashSet();

    return Collections.enumeration(resources);
  }

  public URL findResource(String path) {
    return null;
  }
}
