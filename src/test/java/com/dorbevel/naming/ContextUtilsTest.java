/*
 * Drives ContextUtils.getContext with three kinds of URL and checks which context class comes back
 * for each: a folder on disk, an archive read into memory, and an HTTP base. Each test builds its
 * own input in a temporary folder or on a loopback server. It then binds, renames, unbinds and
 * lists through the returned Context and reads the results back. The archive tests call cleanCache
 * between writing and rereading, so the second getContext parses the file again instead of handing
 * back the cached instance. The last test swaps System.out to capture what the two main methods
 * print.
 */
package com.dorbevel.naming;

import static org.junit.Assert.*;

import com.dorbevel.naming.archive.MemoryArchiveContext;
import com.dorbevel.naming.file.ContentFileContext;
import com.dorbevel.naming.url.ContentURLContext;
import com.dorbevel.util.OC4JProperties;
import com.dorbevel.zip.MemoryArchive;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ContextUtils.getContext over a folder, an archive held in memory (with a nested one) and a URL,
 * and the two mains of the naming and zip packages.
 */
public class ContextUtilsTest
{
  /**
   * Runs once when the test class is initialized, before any test touches ContextUtils, so the
   * setting is in place by the time ContextUtils loads.
   */
  static
  {
    // ContextUtils reads this once when it loads; archives go to MemoryArchiveContext only when off
    OC4JProperties.getOC4JProperty("oracle.j2ee.dont.use.memory.archive").setValue("false");
  }

  /**
   * JUnit makes a fresh temporary folder before each test and deletes it afterwards, so files
   * written here never outlive one test.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Collects the names of a listing and sorts them, so assertions do not depend on the order the
   * context enumerates in; each element must be a NameClassPair or the cast throws.
   */
  static List<String> names(NamingEnumeration e) throws Exception
  {
    List<String> l = new ArrayList<String>();
    while (e.hasMore())
      l.add(((NameClassPair)e.next()).getName());
    Collections.sort(l);
    return l;
  }

  /** A zip whose entries are STORED, so a nested archive is a view into the outer one. */
  static byte[] storedZip(Object... nameAndContent) throws Exception
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ZipOutputStream zos = new ZipOutputStream(bos);
    // Arguments come in name, content pairs; an odd count makes nameAndContent[i + 1] throw
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < nameAndContent.length; i += 2)
    {
      // String contents become bytes in the platform default charset; any other content must
      // already be a byte array.
      byte[] data = nameAndContent[i + 1] instanceof String ? ((String)nameAndContent[i + 1]).getBytes() : (byte[])nameAndContent[i + 1];
      ZipEntry e = new ZipEntry((String)nameAndContent[i]);
      CRC32 crc = new CRC32();
      crc.update(data);
      // ZipOutputStream refuses a STORED entry whose size and CRC are not set before putNextEntry,
      // so both are computed from the data first.
      e.setMethod(ZipEntry.STORED);
      e.setSize(data.length);
      e.setCrc(crc.getValue());
      zos.putNextEntry(e);
      zos.write(data);
      zos.closeEntry();
    }
    zos.close();
    return bos.toByteArray();
  }

  @Test
  public void folderAsContext() throws Exception
  {
    File dir = tmp.newFolder("dir");
    Context ctx = ContextUtils.getContext(new URL("file:" + dir.getPath() + "/"), true);
    assertTrue(ctx instanceof ContentFileContext);
    assertTrue(ctx.getEnvironment().isEmpty());

    // Binding a String stores its bytes, since the lookups below return a byte array, and binding
    // under sub/ brings the sub folder into being without a createSubcontext call.
    ctx.bind("a.txt", "text a");
    ctx.bind("sub/b.bin", new byte[] {1, 2});
    assertEquals("text a", new String((byte[])ctx.lookup("a.txt")));
    assertArrayEquals(new byte[] {1, 2}, (byte[])((Context)ctx.lookup("sub")).lookup("b.bin"));
    assertEquals(List.of("a.txt", "sub"), names(ctx.list("")));

    ctx.rename("a.txt", "c.txt");
    assertEquals(List.of("c.txt", "sub"), names(ctx.list("")));

    // A folder that still holds b.bin must refuse destroySubcontext with ContextNotEmptyException;
    // once the entry is unbound, the same call succeeds.
    try
    {
      ctx.destroySubcontext("sub");
      fail("destroyed a folder that is not empty");
    }
    catch (ContextNotEmptyException expected)
    {
    }
    ctx.unbind("sub/b.bin");
    ctx.destroySubcontext("sub");
    ctx.createSubcontext("made").bind("x", "in made");
    assertEquals("in made", new String((byte[])ctx.lookup("made/x")));
    assertEquals(List.of("c.txt", "made"), names(ctx.list("")));

    // After the rename the old name resolves to nothing, and lookup throws NameNotFoundException
    // rather than returning null.
    try
    {
      ctx.lookup("a.txt");
      fail("found a name that is not there");
    }
    catch (NameNotFoundException expected)
    {
    }
  }

  @Test
  public void archiveInMemoryWithNestedArchive() throws Exception
  {
    File ear = tmp.newFile("app.ear");
    // The web archive is built first and stored unchanged as the inner.war entry of the outer
    // archive, so app.ear holds a complete zip inside another.
    byte[] war = storedZip("WEB-INF/web.xml", "<web-app/>", "index.html", "page");
    try (FileOutputStream out = new FileOutputStream(ear))
    {
      out.write(storedZip("META-INF/application.xml", "<application/>", "inner.war", war));
    }

    Context ctx = ContextUtils.getContext(ear.toURI().toURL(), true);
    assertTrue(ctx instanceof MemoryArchiveContext);
    // A second getContext for the same URL returns the very same instance, so the context stays
    // cached until cleanCache.
    assertSame(ctx, ContextUtils.getContext(ear.toURI().toURL(), true));
    assertEquals(List.of("META-INF", "inner.war"), names(ctx.list("")));
    assertEquals("<application/>", ((MemoryArchiveContext)ctx).lookupString("META-INF/application.xml").toString());
    // A missing entry gives null from lookupString and from readFromContext with true, not an
    // exception.
    assertNull(((MemoryArchiveContext)ctx).lookupString("nothere"));
    assertNull(ContextUtils.readFromContext(ctx, "nothere", true));

    Context inner = ContextUtils.getContext(ctx, "inner.war", true);
    assertEquals(List.of("WEB-INF", "index.html"), names(inner.list("")));
    assertEquals("<web-app/>", ContextUtils.readFromContext(inner, "WEB-INF/web.xml", false).toString());

    // The binding goes into the nested archive in memory, and save writes it back into app.ear.
    // cleanCache then drops the cached context, so the getContext below must read the file anew.
    inner.bind("added.jsp", "added");
    ((MemoryArchiveContext)inner).save();
    ContextUtils.cleanCache();

    MemoryArchiveContext reread = (MemoryArchiveContext)ContextUtils.getContext(ear.toURI().toURL(), false);
    assertNotSame(ctx, reread);
    Context inner2 = ContextUtils.getContext(reread, "inner.war", false);
    assertEquals("added", new String((byte[])inner2.lookup("added.jsp")));
    assertEquals("page", new String((byte[])inner2.lookup("index.html")));

    // Moving the file's modification time forward by 10000 ms, ten seconds, makes the loaded copy
    // report that it is no longer up to date.
    assertTrue(reread.isUpToDate());
    assertTrue(ear.setLastModified(ear.lastModified() + 10000));
    assertFalse(reread.isUpToDate());
  }

  @Test
  public void archiveInMemoryRemovesEntriesAndFolders() throws Exception
  {
    File jar = tmp.newFile("lib.jar");
    try (FileOutputStream out = new FileOutputStream(jar))
    {
      out.write(storedZip("a.txt", "a", "docs/one.txt", "one"));
    }
    // No save call is made in this test, yet the reread after cleanCache expects the unbind, the
    // rename inside docs and the removal of made to have reached lib.jar.
    Context ctx = ContextUtils.getContext(jar.toURI().toURL(), true);
    ctx.createSubcontext("made");
    ctx.unbind("a.txt");
    ctx.rename("docs/one.txt", "docs/two.txt");
    assertEquals(List.of("docs", "made"), names(ctx.list("")));
    ctx.destroySubcontext("made");

    ContextUtils.cleanCache();
    Context reread = ContextUtils.getContext(jar.toURI().toURL(), false);
    assertEquals(List.of("docs"), names(reread.list("")));
    assertEquals(List.of("two.txt"), names(reread.list("docs")));
  }

  @Test
  public void urlContextGivesContentOfResource() throws Exception
  {
    // Port 0 lets the system pick a free port, read back through server.getAddress. The handler
    // echoes the request path and answers 404 for any path ending in missing.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/base/", exchange -> {
      byte[] body = ("served " + exchange.getRequestURI().getPath()).getBytes();
      exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try
    {
      Context ctx = ContextUtils.getContext(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/base/"), false);
      assertTrue(ctx instanceof ContentURLContext);
      assertEquals("served /base/docs/x.txt", new String((byte[])ctx.lookup("docs/x.txt")));
      // A 404 from the server must surface as NameNotFoundException from lookup.
      try
      {
        ctx.lookup("missing");
        fail("found a resource the server does not have");
      }
      catch (NameNotFoundException expected)
      {
      }
    }
    finally
    {
      // Stopping in finally frees the port even when an assertion fails; a delay of 0 does not
      // wait for open exchanges.
      server.stop(0);
    }
  }

  @Test
  public void mainsPrintTheirResults() throws Exception
  {
    // ContextUtils.main and MemoryArchive.main run against a one-entry archive written at this
    // fixed path, and the file is deleted afterwards.
    File petstore = new File("C:\\petstore1.1.2\\petstore.ear");
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (FileOutputStream f = new FileOutputStream(petstore))
    {
      petstore.deleteOnExit();
      f.write(storedZip("a.txt", "a"));
      f.close();
      // Output is captured only around the two main calls; the finally block puts back the saved
      // System.out even if one of them throws.
      System.setOut(new PrintStream(out, true));
      ContextUtils.main(new String[0]);
      MemoryArchive.main(new String[0]);
    }
    finally
    {
      System.setOut(saved);
      petstore.delete();
    }
    // Both mains together must print exactly these two lines, each ended by the platform line
    // separator.
    assertEquals("Size: 4" + System.lineSeparator() + "Done" + System.lineSeparator(), out.toString());
  }
}
