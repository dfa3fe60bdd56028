package oracle.ias.opmn.optic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the process manager client API's query (outside code, not served). It sends one
 * request line to a process manager and returns its answer; the process manager here is the
 * stand-in standin.ProcessManager, which answers from what the stand-in servers registered with
 * it. Its exchange, over a loopback TCP connection: the request (a path such as
 * "/dump?type=dms&...") and a newline in UTF-8; the answer "OK" or "ERROR reason", a newline and
 * the body, then the connection closes. A dump's body is XML: &lt;processes&gt; holding one
 * &lt;process type status process-type process-set index&gt; per managed process, with
 * &lt;application name&gt; and &lt;connection type host port&gt; children.
 * The local process manager (OpmnHostPort.LOCAL) is the one whose request port is written in the
 * file opmn/standin-request-port under the installation home given (OpmnHelper passes the
 * {@code oracle.home} system property).
 */
public class OpmnQuery {

  private static final String LOCAL_PORT_FILE = "opmn" + File.separator + "standin-request-port";

  private final String m_host;
  private final int m_port;
  private final OpmnHostPort m_hostPort;
  private final String m_home;

  /**
   * A query to the process manager at host:port, or, with OpmnHostPort.LOCAL, to the one of the
   * installation home (host and port are then not used).
   */
  public OpmnQuery(String host, int port, OpmnHostPort hostPort, String home) {
    m_host = host;
    m_port = port;
    m_hostPort = hostPort;
    m_home = home;
  }

  /** Sends the request and returns the body of the answer. */
  public String getBuf(String request) throws OpticException {
    String host = m_host;
    int port = m_port;
    if (m_hostPort == OpmnHostPort.LOCAL) {
      if (m_home == null)
        throw new OpticException("No installation home given for the local process manager");
      File portFile = new File(m_home, LOCAL_PORT_FILE);
      try {
        host = null; // loopback
        port = Integer.parseInt(new String(Files.readAllBytes(portFile.toPath()), StandardCharsets.UTF_8).trim());
      } catch (IOException e) {
        throw new OpticException("No local process manager: cannot read " + portFile, e);
      } catch (NumberFormatException e) {
        throw new OpticException("No local process manager: bad port in " + portFile, e);
      }
    }

    byte[] answer;
    try (Socket socket = new Socket(host, port)) {
      OutputStream out = socket.getOutputStream();
      out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
      InputStream in = socket.getInputStream();
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      for (int n; (n = in.read(chunk)) > 0; )
        buf.write(chunk, 0, n);
      answer = buf.toByteArray();
    } catch (IOException e) {
      throw new OpticException("Cannot reach the process manager at " + host + ":" + port, e);
    }

    String text = new String(answer, StandardCharsets.UTF_8);
    int eol = text.indexOf('\n');
    String status = eol < 0 ? text : text.substring(0, eol);
    if (!status.equals("OK"))
      throw new OpticException("The process manager refused " + request + ": " + status);
    return text.substring(eol + 1);
  }

  /** The processes the process manager at host:port reports for the query. */
  public static List getProc(String host, int port, String query) throws OpticException {
    return parseProcesses(new OpmnQuery(host, port, null, null).getBuf(query));
  }

  /** The processes the local process manager of the installation home reports for the query. */
  public static List getProc(String home, String query) throws OpticException {
    return parseProcesses(new OpmnQuery(null, 0, OpmnHostPort.LOCAL, home).getBuf(query));
  }

  private static List parseProcesses(String dump) throws OpticException {
    List result = new ArrayList();
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new ByteArrayInputStream(dump.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
      NodeList processes = root.getElementsByTagName("process");
      for (int i = 0; i < processes.getLength(); i++) {
        Element process = (Element) processes.item(i);
        List apps = new ArrayList();
        NodeList appNodes = process.getElementsByTagName("application");
        for (int j = 0; j < appNodes.getLength(); j++)
          apps.add(new IasApplication(((Element) appNodes.item(j)).getAttribute("name")));
        List conns = new ArrayList();
        NodeList connNodes = process.getElementsByTagName("connection");
        for (int j = 0; j < connNodes.getLength(); j++) {
          Element conn = (Element) connNodes.item(j);
          conns.add(new OpmnConn(conn.getAttribute("type"), conn.getAttribute("host"), conn.getAttribute("port")));
        }
        result.add(new OpmnProcess(process.getAttribute("type"), process.getAttribute("status"),
                                   process.getAttribute("process-type"), process.getAttribute("process-set"),
                                   process.getAttribute("index"), apps, conns));
      }
    } catch (Exception e) {
      throw new OpticException("Unreadable answer from the process manager", e);
    }
    return result;
  }
}
