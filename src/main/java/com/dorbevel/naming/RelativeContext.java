/*
 * Declares a way to get a Context for a path relative to the implementer.
 */
package com.dorbevel.naming;

import javax.naming.Context;
import javax.naming.NamingException;

public interface RelativeContext {
   Context getRelative(String path) throws NamingException;
}
