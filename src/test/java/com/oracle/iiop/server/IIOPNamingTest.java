/*
 * Starts an IIOPNameServer on a free port once for the class, and opens one InitialContext through
 * IIOPInitialContextFactory with a corbaname URL that all the tests share. Lookups return CORBA
 * references, which greet narrows to Greeter with PortableRemoteObject and calls. The tests also
 * reach the name service through the ORB the context hands out, and check that bind is refused and
 * that unbound names throw NameNotFoundException. The server is stopped once, after every test of
 * the class.
 */
package com.oracle.iiop.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExtHelper;

import standin.iiop.Greeter;
import standin.iiop.IIOPNameServer;

/**
 * IIOP naming through the IIOP initial context factory against the stand-in name service.
 */
public class IIOPNamingTest {

  private static IIOPNameServer server;
  private static String url;
  private static Context ctx;

  @BeforeClass
  public static void startNameService() throws Exception {
    server = IIOPNameServer.start(0);
    // The URL names no entry; a name after '#' addresses an entry in the root naming context.
    url = "corbaname:iiop:localhost:" + server.getPort();
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, IIOPInitialContextFactory.class.getName());
    env.put(Context.PROVIDER_URL, url);
    ctx = new InitialContext(env);
  }

  @AfterClass
  public static void stopNameService() {
    server.stop();
  }

  private static String greet(Object ref) throws Exception {
    // narrow checks the reference against Greeter before the cast; a working reference answers
    // "Hello, test".
    return ((Greeter) PortableRemoteObject.narrow(ref, Greeter.class)).greet("test");
  }

  @Test
  public void corbanameLookupGivesTheBoundObject() throws Exception {
    assertEquals("Hello, test", greet(ctx.lookup(url + "#ejb/Greeter")));
  }

  @Test
  public void javaCompOrbReachesTheNameService() throws Exception {
    // java:comp/ORB gives the context's ORB. A corbaloc URL to the NameService key resolves to the
    // root naming context, which then resolves the string name ejb/Greeter.
    ORB orb = (ORB) ctx.lookup("java:comp/ORB");
    Object root = orb.string_to_object("corbaloc:iiop:localhost:" + server.getPort() + "/NameService");
    assertEquals("Hello, test", greet(NamingContextExtHelper.narrow((org.omg.CORBA.Object) root).resolve_str("ejb/Greeter")));
  }

  @Test
  public void bindIsRefused() throws Exception {
    try {
      ctx.bind("ejb/Other", "value");
      fail();
    } catch (OperationNotSupportedException e) {
      assertEquals("Bind operation not supported in IIOPContext", e.getMessage());
    }
  }

  @Test
  public void unboundNamesAreNotFound() throws Exception {
    // The full corbaname form and a bare name relative to the provider URL must both throw
    // NameNotFoundException, which the empty catch accepts.
    for (String name : new String[] { url + "#ejb/Missing", "ejb/Missing" }) {
      try {
        ctx.lookup(name);
        fail(name);
      } catch (NameNotFoundException e) {
      }
    }
  }
}
