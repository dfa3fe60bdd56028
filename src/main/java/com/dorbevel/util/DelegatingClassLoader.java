package com.dorbevel.util;

/**
 * Allows to get the loader a classloader delegates to.
 *
 */
public interface DelegatingClassLoader {
   /**
    * Returns the loader that this class loader delegates to.
    */
   public ClassLoader getDelegatedLoader();
}
