/*
 * Loads the standard application-client descriptor and its mapping file from test resources into
 * an ApplicationClientArchive, then compares every entry value against one expected text. The
 * standard file is read before the mapping, whose values override those of the entries the
 * standard file declares, such as maxRetries going from 3 to 5. Round trips write both files with
 * writeConfig and writeOrionConfig and parse the output again. Further tests check that a wrong
 * root element is refused, that a mapping for an undeclared name only logs a warning, and that a
 * statically annotated field merges with the declared entry of the same name.
 */
package com.dorbevel.server.deployment;

import static org.junit.Assert.*;

import com.dorbevel.server.ejb.deployment.EJBReference;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * Reading application-client.xml and its server-specific mapping file into an
 * ApplicationClientArchive, writing both back, and the harmless mistakes in them.
 */
public class ApplicationClientDescriptorTest
{
  /**
   * Reads a whole file under /appclient/META-INF on the test class path; a missing resource gives
   * a null stream, so readAllBytes throws NullPointerException.
   */
  private static byte[] resource(String name) throws Exception
  {
    InputStream in = ApplicationClientDescriptorTest.class.getResourceAsStream("/appclient/META-INF/" + name);
    try
    {
      return in.readAllBytes();
    }
    finally
    {
      in.close();
    }
  }

  private static ApplicationClientArchive read(byte[] standard, byte[] mapping) throws Exception
  {
    ApplicationClientArchive archive = new ApplicationClientArchive("example");
    // The standard descriptor goes in with false and the mapping with true. The mapping comes
    // second because its values apply only to entries already declared; an unknown name is just
    // warned about.
    archive.init(standard, 0, standard.length, false);
    archive.init(mapping, 0, mapping.length, true);
    return archive;
  }

  /** One line per entry with every value the two files give it. */
  private static String entries(ApplicationClientArchive a) throws Exception
  {
    // Each getter is printed straight into the text, so an unset value shows as null. Maps go
    // through a TreeMap so their keys print sorted and the comparison does not depend on hash
    // order.
    StringBuffer s = new StringBuffer(a.getDisplayName() + " " + a.getCallbackHandler() + "\n");
    for (Iterator i = a.getEnvironmentEntries().iterator(); i.hasNext();)
    {
      EnvironmentEntry e = (EnvironmentEntry) i.next();
      s.append("env " + e.getName() + " " + e.getEnvEntryValue() + " " + e.getValue() + "\n");
    }
    for (Iterator i = a.getEJBReferences().iterator(); i.hasNext();)
    {
      EJBReference r = (EJBReference) i.next();
      s.append("ejb " + r.getName() + " " + r.isLocal() + " " + r.getType() + " " + r.getHome() + " "
               + r.getRemote() + " " + r.getLocation() + "\n");
    }
    for (Iterator i = a.getResourceReferences().iterator(); i.hasNext();)
    {
      ResourceReference r = (ResourceReference) i.next();
      s.append("res " + r.getName() + " " + r.getType() + " " + r.getAuth() + " " + r.getLocation() + " "
               + (r.getContextAttributes() == null ? null : new TreeMap(r.getContextAttributes())) + "\n");
    }
    for (Iterator i = a.getResourceEnvironmentReferences().iterator(); i.hasNext();)
    {
      ResourceEnvironmentReference r = (ResourceEnvironmentReference) i.next();
      s.append("res-env " + r.getName() + " " + r.getType() + " " + r.getLocation() + "\n");
    }
    for (Iterator i = a.getDestinationReferences().iterator(); i.hasNext();)
    {
      DestinationReference r = (DestinationReference) i.next();
      s.append("dest " + r.getName() + " " + r.getType() + " " + r.getUsage() + " " + r.getLocation() + "\n");
    }
    for (Iterator i = a.getMailSessions().iterator(); i.hasNext();)
    {
      MailSessionInfo m = (MailSessionInfo) i.next();
      s.append("mail " + m.getLocation() + " " + m.getUsername() + " " + m.getPassword() + " "
               + m.getDescription() + " " + new TreeMap(m.getProperties()) + "\n");
    }
    return s.toString();
  }

  @Test
  public void readsBothDescriptorsWithMappingValuesWinning() throws Exception
  {
    ApplicationClientArchive archive = read(resource("application-client.xml"),
                                            resource("orion-application-client.xml"));
    // Each env line shows the descriptor's env-entry-value first and the resolved value second, so
    // maxRetries reads 3 from the standard file but 5 after the mapping.
    assertEquals("Example Client example.appclient.ExampleCallbackHandler\n"
        + "env greeting Hello Hello\n"
        + "env maxRetries 3 5\n"
        + "env verbose true true\n"
        + "ejb ejb/Hello false Session example.HelloHome example.Hello example/HelloHome\n"
        + "ejb ejb/Counter true Session example.CounterLocalHome example.CounterLocal null\n"
        + "res jdbc/ExampleDS javax.sql.DataSource Container null {context-location=jdbc/ExampleDS,"
        + " java.naming.factory.initial=oracle.j2ee.rmi.RMIInitialContextFactory,"
        + " java.naming.provider.url=ormi://localhost:23791/example}\n"
        + "res mail/Session javax.mail.Session Container mail/ExampleSession null\n"
        + "res url/Home java.net.URL Application http://localhost/example/ null\n"
        + "res-env UserTransaction javax.transaction.UserTransaction null\n"
        + "dest jms/Requests javax.jms.Queue Produces jms/ExampleQueue\n"
        + "mail mail/ExampleSession client secret Example mail session"
        + " {mail.from=client@localhost, mail.smtp.host=localhost}\n",
        entries(archive));
    // getValue returns typed objects, an Integer and a Boolean, not the strings seen in the text
    // above.
    assertEquals(Integer.valueOf(5), ((EnvironmentEntry) archive.getEnvironmentEntries().get(1)).getValue());
    assertEquals(Boolean.TRUE, ((EnvironmentEntry) archive.getEnvironmentEntries().get(2)).getValue());
  }

  @Test
  public void writtenDescriptorsReadBackToTheSameEntries() throws Exception
  {
    ApplicationClientArchive archive = read(resource("application-client.xml"),
                                            resource("orion-application-client.xml"));
    StringWriter standard = new StringWriter();
    StringWriter mapping = new StringWriter();
    PrintWriter out = new PrintWriter(standard);
    archive.writeConfig(out);
    out.flush();
    out = new PrintWriter(mapping);
    archive.writeOrionConfig(out);
    out.flush();

    // The written text is encoded as UTF-8 and parsed by the same read helper, so the original
    // archive and its reread copy must print identical entries.
    ApplicationClientArchive reread = read(standard.toString().getBytes("UTF-8"),
                                           mapping.toString().getBytes("UTF-8"));
    assertEquals(entries(archive), entries(reread));
  }

  @Test
  public void otherRootIsRefusedAndUnknownMappingOnlyWarned() throws Exception
  {
    // A web-app root is a well-formed descriptor of another kind; init must refuse it with
    // InstantiationException.
    byte[] webApp = "<web-app><display-name>W</display-name></web-app>".getBytes("UTF-8");
    try
    {
      new ApplicationClientArchive("x").init(webApp, 0, webApp.length, false);
      fail("a web-app root was accepted");
    }
    catch (InstantiationException expected)
    {
    }

    final List warnings = new ArrayList();
    Handler handler = new Handler()
    {
      // Collects the second parameter of each log record, which must carry the unknown mapping
      // name; other parameters are not checked.
      public void publish(LogRecord record) { warnings.add(record.getParameters()[1]); }
      public void flush() {}
      public void close() {}
    };
    // The handler is attached to this named logger and removed in finally, so a failed assertion
    // does not leave it collecting records in later tests.
    Logger logger = Logger.getLogger("oracle.j2ee.deployment");
    logger.addHandler(handler);
    try
    {
      byte[] mapping = ("<orion-application-client><env-entry-mapping name=\"nosuch\">1</env-entry-mapping>"
                        + "<env-entry-mapping name=\"greeting\">Hi</env-entry-mapping></orion-application-client>")
                       .getBytes("UTF-8");
      ApplicationClientArchive archive = read(resource("application-client.xml"), mapping);
      // Only nosuch is warned about and it adds no fourth entry, while the valid greeting mapping
      // in the same file still replaces Hello with Hi.
      assertEquals("[nosuch]", warnings.toString());
      assertEquals(3, archive.getEnvironmentEntries().size());
      assertEquals("Hi", ((EnvironmentEntry) archive.getEnvironmentEntries().get(0)).getValue());
    }
    finally
    {
      logger.removeHandler(handler);
    }
  }

  /** A client whose static field is annotated under a name the descriptor declares too. */
  public static class AnnotatedClient
  {
    @javax.annotation.Resource(name = "maxRetries")
    static Integer retries;
  }

  @Test
  public void annotatedReferenceGivesWayToTheDeclaredOne() throws Exception
  {
    ApplicationClientArchive archive = new ApplicationClientArchive("example");
    // Parsing the annotation before init registers maxRetries first, which is why it is found at
    // index 0 here instead of 1 as in the first test.
    new J2EEContextAnnotationParser().parseStaticInjection(archive.getConfigDelegate(), AnnotatedClient.class);
    byte[] standard = resource("application-client.xml");
    byte[] mapping = resource("orion-application-client.xml");
    archive.init(standard, 0, standard.length, false);
    archive.init(mapping, 0, mapping.length, true);

    // Three entries, not four: the annotated and the declared maxRetries end as one entry carrying
    // the mapped value 5.
    assertEquals(3, archive.getEnvironmentEntries().size());
    EnvironmentEntry retries = (EnvironmentEntry) archive.getEnvironmentEntries().get(0);
    assertEquals("maxRetries", retries.getName());
    assertEquals(Integer.valueOf(5), retries.getValue());
    retries.initializeInjection(AnnotatedClient.class);
    // The field is static, so null stands in place of a target instance, and inject writes 5 into
    // AnnotatedClient.retries.
    retries.inject(null, retries.getValue());
    assertEquals(Integer.valueOf(5), AnnotatedClient.retries);
  }
}
