/*
 * Exercises two in-memory contexts. MapContext keeps one nested context per name component, so a
 * path like env/jdbc/ds walks through real sub-context objects, and changes made through the
 * parent show in the child it returned. FlatMapContext stores whole slash-separated names and
 * presents each shared prefix as a Context, whether or not createSubcontext was called for it.
 */
package com.dorbevel.naming.memory;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;

import org.junit.Test;

/**
 * Contexts in memory: MapContext nests a context per name component, FlatMapContext keeps whole
 * names and shows their prefixes as sub-contexts.
 */
public class MapContextTest
{
  static List<String> list(NamingEnumeration e) throws Exception
  {
    List<String> l = new ArrayList<String>();
    while (e.hasMore())
    {
      Object o = e.next();
      // Binding extends NameClassPair, so the Binding check must come first; bindings print as
      // name=object and plain pairs as name:class.
      l.add(o instanceof Binding ? ((Binding)o).getName() + "=" + ((Binding)o).getObject() : ((NameClassPair)o).getName() + ":" + ((NameClassPair)o).getClassName());
    }
    Collections.sort(l);
    return l;
  }

  @Test
  public void hierarchicalMapContext() throws Exception
  {
    MapContext ctx = new MapContext();
    Context env = ctx.createSubcontext("env");
    ctx.bind("env/name", "N");
    env.createSubcontext("jdbc").bind("ds", "DS");

    assertEquals("DS", ctx.lookup("env/jdbc/ds"));
    assertEquals(Arrays.asList("jdbc:com.dorbevel.naming.memory.MapContext", "name:java.lang.String"), list(ctx.list("env")));
    assertEquals(Arrays.asList("ds=DS"), list(ctx.listBindings("env/jdbc")));
    // The rename and destroy go through ctx, while the check below lists env directly, so the
    // object createSubcontext returned must be the one ctx resolves.
    ctx.rename("env/name", "env/other");
    ctx.destroySubcontext("env/jdbc");
    assertEquals(Arrays.asList("other=N"), list(env.listBindings("")));
    try
    {
      ctx.lookup("env/name");
      fail("found a name that was renamed");
    }
    catch (NameNotFoundException expected)
    {
    }
  }

  @Test
  public void flatMapContext() throws Exception
  {
    FlatMapContext ctx = new FlatMapContext();
    ctx.bind("top", "T");
    // No createSubcontext is called for env or env/jdbc; both appear only as prefixes of bound
    // names, and the later createSubcontext("env") is accepted over the existing prefix.
    ctx.bind("env/jdbc/ds", "DS");
    ctx.bind("env/jdbc/other", "O");
    ctx.createSubcontext("env").bind("name", "N");

    assertEquals("N", ctx.lookup("env/name"));
    Context env = (Context)ctx.lookup("env");
    assertEquals("DS", env.lookup("jdbc/ds"));
    assertEquals(Arrays.asList("env:javax.naming.Context", "top:java.lang.String"), list(ctx.list("")));
    assertEquals(Arrays.asList("jdbc:javax.naming.Context", "name:java.lang.String"), list(env.list("")));
    assertEquals(Arrays.asList("ds=DS", "other=O"), list(env.listBindings("jdbc")));
    // listBindings hands back jdbc as a Context object, so its own lookup must resolve ds.
    Map<String, Object> bound = new HashMap<String, Object>();
    for (NamingEnumeration e = ctx.listBindings("env"); e.hasMore();)
    {
      Binding b = (Binding)e.next();
      bound.put(b.getName(), b.getObject());
    }
    assertEquals("N", bound.get("name"));
    assertEquals("DS", ((Context)bound.get("jdbc")).lookup("ds"));
  }
}
