/*
 * Adapts a ContextRemote object to the local Context interface by forwarding its naming operations
 * and turning each RemoteException into a NamingException. That exception's message carries the
 * remote error's text, but the RemoteException is not set as its cause. Results that are
 * ContextRemote, from createSubcontext and lookup, are wrapped in a new RemoteContext, and remote
 * listings are converted into MapNamingEnumeration. Environment calls are not forwarded: changes
 * are dropped and the environment reads as empty.
 */
package com.dorbevel.naming;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class RemoteContext extends FlatContext {
   /**
    * The remote peer that every forwarded call goes to; it is package-visible.
    */
   ContextRemote remote;

   public RemoteContext(ContextRemote remote) {
      this.remote = remote;
   }

   /**
    * The value is not stored, and the call returns null rather than a previous value.
    */
   public Object addToEnvironment(String name, Object value) {
      return null;
   }

   public void bind(String name, Object value) throws NamingException {
      try {
         this.remote.bind(name, value);
      } catch (RemoteException e) {
         throw new NamingException("Communication error: " + e);
      }
   }

   /**
    * Does nothing, so the remote object is neither released nor told.
    */
   public void close() {
   }

   /**
    * Each call builds a new wrapper, so two calls never share one RemoteContext instance.
    */
   public Context createSubcontext(String name) throws NamingException {
      try {
         return new RemoteContext(this.remote.createSubcontext(name));
      } catch (RemoteException e) {
         throw new NamingException("Communication error: " + e);
      }
   }

   public void destroySubcontext(String name) throws NamingException {
      try {
         this.remote.destroySubcontext(name);
      } catch (RemoteException e) {
         throw new NamingException("Communication error: " + e);
      }
   }

   public NamingEnumeration list(String name) throws NamingException {
      try {
         // The flag is false, so the remote map must map names to class-name strings.
         return new MapNamingEnumeration(this.remote.list(name), false);
      } catch (RemoteException e) {
         throw new NamingException("Communication error: " + e);
      }
   }

   public NamingEnumeration listBindings(String name) throws NamingException {
      try {
         // The flag is true, so each remote map value must be an Object[] holding {className,
         // object}.
         return new MapNamingEnumeration(this.remote.listBindings(name), true);
      } catch (RemoteException e) {
         throw new NamingException("Communication error: " + e);
      }
   }

   /**
    * A new empty table on each call, so edits to it have no effect anywhere.
    */
   public Hashtable getEnvironment() {
      return new Hashtable();
   }

   public Object lookup(String name) throws NamingException {
      try {
         Object result = this.remote.lookup(name);
         // remote subcontexts are wrapped so they can be used as local contexts
         return !(result instanceof ContextRemote) ? result : new RemoteContext((ContextRemote)result);
      } catch (RemoteException e) {
         throw new NamingException("Communication error: " + e);
      }
   }

   /**
    * This is an unchecked exception, not a NamingException, so callers that catch only
    * NamingException will not catch it.
    */
   public Object lookupLink(String name) throws NamingException {
      throw new UnsupportedOperationException("lookupLink is not supported");
   }

   public void rebind(String name, Object value) throws NamingException {
      try {
         this.remote.rebind(name, value);
      } catch (RemoteException e) {
         throw new NamingException("Communication error: " + e);
      }
   }

   public void unbind(String name) throws NamingException {
      try {
         this.remote.unbind(name);
      } catch (RemoteException e) {
         throw new NamingException("Communication error: " + e);
      }
   }

   public void rename(String name, String newName) throws NamingException {
      try {
         this.remote.rename(name, newName);
      } catch (RemoteException e) {
         throw new NamingException("Communication error: " + e);
      }
   }

   public Object removeFromEnvironment(String name) {
      return null;
   }

   /**
    * Not part of Context; it forwards to the remote peer with the same RemoteException translation
    * as the other methods.
    */
   public void storeToParent() throws NamingException {
      try {
         this.remote.storeToParent();
      } catch (RemoteException e) {
         throw new NamingException("Communication error: " + e);
      }
   }
}
