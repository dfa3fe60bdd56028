/*
 * Binds a list, and a date in a created sub-folder, through a SerializableFileContext rooted at
 * the temporary folder. It then checks that lookups return equal objects and that listing the
 * sub-folder names the bound object's class.
 */
package com.dorbevel.naming.file;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A serializable folder context gives back the objects bound, and lists them by their class.
 */
public class FileContextTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void serializableFolderKeepsObjects() throws Exception
  {
    SerializableFileContext ctx = new SerializableFileContext(tmp.getRoot(), new HashMap());
    ctx.bind("list", new ArrayList(Arrays.asList("a", "b")));
    Context sub = ctx.createSubcontext("sub");
    sub.bind("date", new Date(42));

    assertEquals(Arrays.asList("a", "b"), ctx.lookup("list"));
    assertEquals(new Date(42), ctx.lookup("sub/date"));
    // The sub-folder holds just the one binding, so the listing ends after a single pair.
    NamingEnumeration e = ctx.list("sub");
    assertEquals("java.util.Date", ((NameClassPair)e.next()).getClassName());
    assertFalse(e.hasMore());
  }
}
