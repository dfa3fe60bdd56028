/*
 * Wraps another JNDI Context and forwards every operation, in both the Name and String forms and
 * the environment calls, to it unchanged. Each method reaches the target by calling getContext()
 * afresh on every call, and nothing caches its result. A subclass that overrides that one method
 * therefore redirects all operations at once. The wrapper adds no behaviour of its own, so
 * results, exceptions and side effects are exactly those of the wrapped context.
 */
package com.dorbevel.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class FilterContext implements Context {
   /**
    * Target of all forwarded calls; the constructor does not check it, so a null here only shows
    * up as a NullPointerException on the first operation.
    */
   private Context context;

   public FilterContext(Context context) {
      this.context = context;
   }

   public void bind(Name name, Object value) throws NamingException {
      this.getContext().bind(name, value);
   }

   public void rebind(Name name, Object value) throws NamingException {
      this.getContext().rebind(name, value);
   }

   public void unbind(Name name) throws NamingException {
      this.getContext().unbind(name);
   }

   public void rename(Name from, Name to) throws NamingException {
      this.getContext().rename(from, to);
   }

   public Context createSubcontext(Name name) throws NamingException {
      return this.getContext().createSubcontext(name);
   }

   public Object lookup(Name name) throws NamingException {
      return this.getContext().lookup(name);
   }

   public NameParser getNameParser(Name name) throws NamingException {
      return this.getContext().getNameParser(name);
   }

   public NameParser getNameParser(String name) throws NamingException {
      return this.getContext().getNameParser(name);
   }

   /**
    * Composition follows the wrapped context's own name syntax, not any rule of this class.
    */
   public String composeName(String name, String prefix) throws NamingException {
      return this.getContext().composeName(name, prefix);
   }

   public Name composeName(Name name, Name prefix) throws NamingException {
      return this.getContext().composeName(name, prefix);
   }

   public String getNameInNamespace() throws NamingException {
      return this.getContext().getNameInNamespace();
   }

   public void destroySubcontext(Name name) throws NamingException {
      this.getContext().destroySubcontext(name);
   }

   /**
    * The enumeration comes straight from the wrapped context, so closing it remains the caller's
    * job.
    */
   public NamingEnumeration list(Name name) throws NamingException {
      return this.getContext().list(name);
   }

   public NamingEnumeration listBindings(Name name) throws NamingException {
      return this.getContext().listBindings(name);
   }

   public NamingEnumeration listBindings(String name) throws NamingException {
      return this.getContext().listBindings(name);
   }

   public Object lookupLink(Name name) throws NamingException {
      return this.getContext().lookupLink(name);
   }

   public void bind(String name, Object value) throws NamingException {
      this.getContext().bind(name, value);
   }

   public void rebind(String name, Object value) throws NamingException {
      this.getContext().rebind(name, value);
   }

   public void unbind(String name) throws NamingException {
      this.getContext().unbind(name);
   }

   public void rename(String from, String to) throws NamingException {
      this.getContext().rename(from, to);
   }

   public Context createSubcontext(String name) throws NamingException {
      return this.getContext().createSubcontext(name);
   }

   public Object lookup(String name) throws NamingException {
      return this.getContext().lookup(name);
   }

   public void destroySubcontext(String name) throws NamingException {
      this.getContext().destroySubcontext(name);
   }

   public NamingEnumeration list(String name) throws NamingException {
      return this.getContext().list(name);
   }

   public Object lookupLink(String name) throws NamingException {
      return this.getContext().lookupLink(name);
   }

   /**
    * This changes the wrapped context's environment, so anyone else holding that same context sees
    * the change.
    */
   public Object addToEnvironment(String name, Object value) throws NamingException {
      return this.getContext().addToEnvironment(name, value);
   }

   public Object removeFromEnvironment(String name) throws NamingException {
      return this.getContext().removeFromEnvironment(name);
   }

   /**
    * Whatever table the wrapped context returns is handed back here without being copied.
    */
   public Hashtable getEnvironment() throws NamingException {
      return this.getContext().getEnvironment();
   }

   /**
    * Closes the wrapped context itself, not just this wrapper, which also affects other users of
    * that context.
    */
   public void close() throws NamingException {
      this.getContext().close();
   }

   /**
    * The single route every public method takes to the target; overriding it changes where all of
    * them go.
    */
   protected Context getContext() throws NamingException {
      return this.context;
   }
}
