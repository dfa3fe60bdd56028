/*
 * Presents part of another Context as a root of its own by putting the root prefix in front of
 * every name before forwarding it. list and listBindings given an empty name query the root
 * itself, without its trailing slash. lookup keeps a one-entry cache of the last name and its
 * prefixed form, guarded by the object's lock. Environment changes are ignored, while
 * getEnvironment returns the wrapped context's environment.
 */
package com.dorbevel.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class SubContext extends FlatContext implements RelativeContext {
   /**
    * Names are prefixed by plain concatenation with root, which is either empty or ends in '/'.
    */
   protected Context context;
   protected String root;
   /**
    * A one-entry cache for lookup, compared with ==, so only the very same String instance is a
    * hit.
    */
   private String previousLookup;
   private String previousResult;

   public SubContext(Context context, String root) {
      this.context = context;
      // Normalises root so concatenation yields a separator: "a" becomes "a/", while "a/" and ""
      // are kept as they are. A null root throws NullPointerException.
      this.root = this.isContextPrefix(root) ? root : root + "/";
   }

   private boolean isContextPrefix(String prefix) {
      return prefix.equals("") || prefix.endsWith("/");
   }

   public String getPath() {
      // Drops the trailing slash; "a/" gives "a". An empty root gives an empty path.
      return this.root.length() == 0 ? "" : this.root.substring(0, this.root.length() - 1);
   }

   /**
    * The result includes the wrapped context's toString, so its form depends on that class.
    */
   public String getNameInNamespace() {
      return this.toString();
   }

   public Object lookup(String path) throws NamingException {
      String fullPath;
      // The lock updates the cached name and its result as a pair, so no thread can pair one name
      // with another name's prefixed path.
      synchronized(this) {
         // reuse the last concatenation when the same string instance is looked up again
         if (path == this.previousLookup) {
            fullPath = this.previousResult;
         } else {
            this.previousLookup = path;
            fullPath = this.root.concat(path);
            this.previousResult = fullPath;
         }
      }

      // Runs outside the lock, so lookups on the wrapped context are not serialised by this
      // wrapper.
      return this.context.lookup(fullPath);
   }

   public void rebind(String path, Object value) throws NamingException {
      this.context.rebind(this.root.concat(path), value);
   }

   public void unbind(String path) throws NamingException {
      this.context.unbind(this.root.concat(path));
   }

   public void bind(String path, Object value) throws NamingException {
      this.context.bind(this.root.concat(path), value);
   }

   public Context getContext() {
      return this.context;
   }

   public void rename(String from, String to) throws NamingException {
      // Both names get the same prefix; with root "a/", renaming "x" to "y" becomes "a/x" to
      // "a/y".
      this.context.rename(this.root.concat(from), this.root.concat(to));
   }

   public NamingEnumeration list(String path) throws NamingException {
      // With root "a/" and an empty path, this lists "a" rather than "a/"; with an empty root, the
      // empty name passes through as it is.
      return path.equals("") && this.root.length() > 0 ? this.context.list(this.root.substring(0, this.root.length() - 1)) : this.context.list(this.root.concat(path));
   }

   public NamingEnumeration listBindings(String path) throws NamingException {
      return path.equals("") && this.root.length() > 0 ? this.context.listBindings(this.root.substring(0, this.root.length() - 1)) : this.context.listBindings(this.root.concat(path));
   }

   public synchronized void destroySubcontext(String path) throws NamingException {
      this.context.destroySubcontext(this.root.concat(path));
   }

   public synchronized Context createSubcontext(String path) throws NamingException {
      return this.context.createSubcontext(this.root.concat(path));
   }

   public synchronized Object lookupLink(String path) throws NamingException {
      return this.context.lookupLink(this.root.concat(path));
   }

   /**
    * Ignored: nothing is stored, and null is returned.
    */
   public Object addToEnvironment(String name, Object value) throws NamingException {
      return null;
   }

   public Object removeFromEnvironment(String name) throws NamingException {
      return null;
   }

   public Hashtable getEnvironment() throws NamingException {
      return this.context.getEnvironment();
   }

   public void close() {
   }

   /**
    * Gives the wrapped context's text, then a slash, then the path, so root "a/" ends in "/a" and
    * an empty root ends in a bare "/".
    */
   public String toString() {
      return this.context + "/" + (this.root.length() == 0 ? "" : this.root.substring(0, this.root.length() - 1));
   }

   /**
    * Forwards the prefixed path when the wrapped context supports relative lookup; otherwise it
    * returns null instead of throwing.
    */
   public Context getRelative(String path) throws NamingException {
      return this.context instanceof RelativeContext ? ((RelativeContext)this.context).getRelative(this.root.concat(path)) : null;
   }
}
