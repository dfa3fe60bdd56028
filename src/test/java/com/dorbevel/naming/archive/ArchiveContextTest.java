/*
 * Builds a jar on disk and opens it through the archive context classes, checking how they list,
 * look up, write back and remove entries. ContentArchiveContext hands out entry contents as byte
 * arrays and folders as sub-contexts, while ArchiveContext lists the raw ZipEntry objects. Changes
 * made through a context are checked by opening a new context on the same file.
 */
package com.dorbevel.naming.archive;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A jar on disk as a context: entries and sub-folders are listed and looked up, and entries
 * written are read back after flush, as bytes or as objects; a folder destroyed is gone.
 */
public class ArchiveContextTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static List<String> pairs(NamingEnumeration e) throws Exception
  {
    List<String> l = new ArrayList<String>();
    while (e.hasMore())
    {
      NameClassPair p = (NameClassPair)e.next();
      l.add(p.getName() + ":" + p.getClassName());
    }
    Collections.sort(l);
    return l;
  }

  @Test
  public void jarOnDiskAsContext() throws Exception
  {
    File jar = tmp.newFile("lib.jar");
    // These entries use the default DEFLATED method, and the folder docs exists only as the prefix
    // of docs/one.txt, with no entry of its own.
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(jar)))
    {
      zos.putNextEntry(new ZipEntry("top.txt"));
      zos.write("top".getBytes());
      zos.putNextEntry(new ZipEntry("docs/one.txt"));
      zos.write("one".getBytes());
    }

    ContentArchiveContext ctx = new ContentArchiveContext(jar, true);
    assertEquals(Arrays.asList("docs:com.dorbevel.naming.SubContext", "top.txt:[B"), pairs(ctx.list("")));
    assertEquals("top", new String((byte[])ctx.lookup("top.txt")));
    Context docs = (Context)ctx.lookup("docs");
    assertEquals("one", new String((byte[])docs.lookup("one.txt")));
    assertEquals(Arrays.asList("one.txt:[B"), pairs(docs.list("")));
    assertTrue(pairs(new ArchiveContext(jar, true).list("")).contains("top.txt:java.util.zip.ZipEntry"));

    // The bound String is read back as bytes only after flush writes it to the jar and a new
    // context reads the file.
    ctx.bind("docs/two.txt", "two");
    ctx.flush();
    ContentArchiveContext reread = new ContentArchiveContext(jar, true);
    assertEquals("two", new String((byte[])reread.lookup("docs/two.txt")));
    assertEquals("top", new String((byte[])reread.lookup("top.txt")));
    try
    {
      reread.lookup("nothere.txt");
      fail("found an entry that is not there");
    }
    catch (NameNotFoundException expected)
    {
    }

    // docs still holds one.txt and two.txt, yet destroySubcontext removes it whole, and a fresh
    // context on the file lists only top.txt.
    reread.destroySubcontext("docs");
    assertEquals(Arrays.asList("top.txt:[B"), pairs(new ContentArchiveContext(jar, true).list("")));
  }

  @Test
  public void serializableArchiveKeepsObjects() throws Exception
  {
    // Uses new File rather than newFile, so the jar does not exist when the context is made; the
    // lookup after flush shows flush created it.
    File jar = new File(tmp.getRoot(), "objects.jar");
    SerializableArchiveContext ctx = new SerializableArchiveContext(jar, true);
    ctx.bind("list", new ArrayList(Arrays.asList(1, 2)));
    ctx.flush();

    assertEquals(Arrays.asList(1, 2), new SerializableArchiveContext(jar, true).lookup("list"));
    assertEquals(Arrays.asList("list:java.lang.Object"), pairs(ctx.list("")));
  }
}
