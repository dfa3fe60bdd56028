/*
 * Wraps a JNDI Context so that reads and queries are forwarded to it, while every bind, rebind,
 * unbind, rename and subcontext create or destroy call throws OperationNotSupportedException. The
 * string form of lookup diverts three kinds of names before delegating. Names beginning with
 * corbaname: go to a separate context that is built lazily from the client ORB properties and
 * cached in iiopContext. java:comp/ORB returns the client ORB, and java:comp/HandleDelegate
 * returns a fresh IiopHandleDelegateImpl. Each forwarding method throws NamingException when the
 * wrapped context is null, so only those special names can resolve without one.
 */
package com.oracle.iiop.server;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import oracle.j2ee.corba.iiop.IIOPMessages;
import oracle.oc4j.corba.ClientOrbManager;
import oracle.oc4j.corba.IiopHandleDelegateImpl;

/**
 * The IIOPContext acts as a wrapper around the
 * top level namingContext.
 */
public class IIOPContext implements Context {

  /**
   * Wrapped context that receives every lookup, list, link, parser, compose, environment and close
   * call that is not a special name; it may be null, and those calls then fail.
   */
  Context _ctx = null;
  Hashtable _env = null;

  /**
   * Neither argument is checked here; a null ctx is accepted and is only reported when a
   * forwarding call runs.
   */
  public IIOPContext(Context ctx, Hashtable env) {
    _ctx = ctx;
    _env = env;
  }

  /**
   * The Name form has no special-name handling, so a Name whose text starts with corbaname: goes
   * straight to the wrapped context.
   */
  public Object lookup(Name name) throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    IIOPMessages.finestMsg("Looking up name " + name);
    return _ctx.lookup(name);
  }

  public Object lookup(String name) throws NamingException {
    try {
      // Tested before the null check on _ctx, so corbaname names resolve even when no wrapped
      // context was supplied.
      if (name.startsWith("corbaname:")) {
	return doARemoteLookup(name);
      }
      // Exact, case-sensitive match; java:comp/ORB/x does not match and falls through to the
      // wrapped context.
      if (name.equals("java:comp/ORB")) {
	return ClientOrbManager.getClientOrb();
      }
      if (name.equals("java:comp/HandleDelegate")) {
	// A new delegate is built on each lookup; nothing is cached.
	return new IiopHandleDelegateImpl();
      }

      if (_ctx == null) {
	throw new NamingException("Underlying context not initialized ..");
      }
      IIOPMessages.finestMsg("Looking up name .. " + name);
      Object obj = _ctx.lookup(name);
      IIOPMessages.finestMsg("Lookup returned " + obj);
      return obj;
    } catch (Exception e) {
      IIOPMessages.finerThrowableNoMsg(e);
      if (e instanceof NamingException) {
	throw ((NamingException) e);
      }
      throw new NamingException(e.getMessage());
    }
  }

  /**
   * This and every other mutating operation below rejects the call with the same message whatever
   * the arguments, which makes the context read-only.
   */
  public void bind(Name name, Object obj) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public void bind(String name, Object obj) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public void rebind(Name name, Object obj) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public void rebind(String name, Object obj) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public void unbind(Name name) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public void unbind(String name) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public void rename(Name oldName, Name newName) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public void rename(String oldName, String newName) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public NamingEnumeration list(Name name) throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.list(name);
  }

  public NamingEnumeration list(String name) throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.list(name);
  }

  public NamingEnumeration listBindings(Name name) throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.listBindings(name);
  }

  public NamingEnumeration listBindings(String name) throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.listBindings(name);
  }

  public void destroySubcontext(Name name) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public void destroySubcontext(String name) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public Context createSubcontext(Name name) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public Context createSubcontext(String name) throws NamingException {
    throw new OperationNotSupportedException(
      "Bind operation not supported in IIOPContext"
    );
  }

  public Object lookupLink(Name name) throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.lookupLink(name);
  }

  public Object lookupLink(String name) throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.lookupLink(name);
  }

  public NameParser getNameParser(Name name) throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.getNameParser(name);
  }

  public NameParser getNameParser(String name) throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.getNameParser(name);
  }

  public Name composeName(Name name, Name prefix) throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.composeName(name, prefix);
  }

  public String composeName(String name, String prefix) throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.composeName(name, prefix);
  }

  public Object addToEnvironment(String propName, Object propVal)
      throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.addToEnvironment(propName, propVal);
  }

  public Object removeFromEnvironment(String propName)
      throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.removeFromEnvironment(propName);
  }

  /**
   * Returns the wrapped context's environment, not the table passed to the constructor.
   */
  public Hashtable getEnvironment() throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.getEnvironment();
  }

  /**
   * Closes only the wrapped context; the cached corbaname context in iiopContext is not closed.
   */
  public void close() throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    _ctx.close();
  }

  public String getNameInNamespace() throws NamingException {
    if (_ctx == null) {
      throw new NamingException("Underlying context not initialized ..");
    }
    return _ctx.getNameInNamespace();
  }

  /**
   * Resolves the whole corbaname string against the lazily created corbaname context. If that
   * context could not be created, the caller sees NameNotFoundException rather than the creation
   * error, which is only logged.
   */
  Object doARemoteLookup(final String name) throws NamingException {
    Object objToLookup;
    Context ctx = getIIOPContext();
    if (ctx != null) {
      objToLookup = ctx.lookup(name);
    } else {
      throw new NameNotFoundException(name + " not found");
    }
 
    return objToLookup;
  } 

  /**
   * Creates the corbaname context on first use and caches it. A failed creation is logged and
   * leaves the field null, so the next call tries again.
   */
  private Context getIIOPContext() {
    try {
      if (iiopContext == null) {
	iiopContext = oracle.j2ee.iiop.IIOPInitialContextFactory
	  .getCorbanameContext(ClientOrbManager.getClientProperties());
      }
    } catch (Exception e) {
      IIOPMessages.finerThrowableMsg("Caught exception while creating IIOPContext", e);
    }

    return iiopContext; 
  } 

  /**
   * Cache for getIIOPContext; stays null until a creation succeeds.
   */
  Context iiopContext = null; 
}
