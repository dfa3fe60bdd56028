package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.dorbevel.xml.XMLUtils;

/**
 * Stands for the process manager (it runs and commands server processes on other machines and
 * cannot be had): it listens on a loopback port, keeps what the stand-in servers register about
 * themselves (OpmnRegistration: instance name, process set, host, applications, and their rmi /
 * rmis ports) and answers the process manager client API (the stand-in oracle.ias.opmn.optic
 * OpmnQuery) with a dump computed from those registrations. Its exchange: one request line
 * (UTF-8), answered by "OK" or "ERROR reason", a newline and the body, then the connection
 * closes. Requests:
 * "/dump..." (the XML that OpmnQuery reads: one &lt;process&gt; per registration, status "Alive"
 * while it is registered and its rmi port accepts connections, "Down" once it is unregistered or
 * the port no longer answers, as when the server was killed);
 * "/register?instance=..&amp;set=..&amp;host=..&amp;app=..&amp;conn=type:port" (parameters
 * URL-encoded, app and conn repeatable; answers the process's unique id instance.set.index, index
 * counted from 1 within instance and set); "/unregister?uniqueid=..".
 * Other requests (stopping a process among them) are refused.
 *
 * Run it with {@code java standin.ProcessManager <port> [<home>]}; with a home directory (the
 * client's {@code oracle.home} property) it writes its port to opmn/standin-request-port there,
 * where the client API finds the local process manager. Tests start it in-process with start(0, null) and stop().
 */
public class ProcessManager
{
    private static final Logger s_logger = Logger.getLogger("standin");

    /** The kind of process the client API reports for an application server; every registration is one. */
    private static final String SERVER_PROCESS_KIND = "OC4J";

    private final List<Process> m_processes = new ArrayList<Process>();
    private ServerSocket m_serverSocket;
    private File m_portFile;

    /** One registered server process. */
    private static class Process
    {
        String instance;
        String set;
        int index;
        String host;
        String status = "Alive";
        List<String> applications = new ArrayList<String>();
        Map<String, String> connections = new LinkedHashMap<String, String>();

        String uniqueId()
        {
            return instance + "." + set + "." + index;
        }
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 1 || args.length > 2)
        {
            System.err.println("usage: java standin.ProcessManager <port> [<home>]");
            System.exit(2);
        }
        ProcessManager manager = new ProcessManager();
        int port = manager.start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        System.out.println("Stand-in process manager: requests on " + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + port + (manager.m_portFile != null ? ", port written to " + manager.m_portFile : ""));
    }

    /**
     * Listens on the loopback port given (0: a free one) and returns the port; with a home directory,
     * writes the port where the client API looks for the local process manager.
     */
    public synchronized int start(int port, File home) throws IOException
    {
        m_serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket serverSocket = m_serverSocket;
        if (home != null)
        {
            m_portFile = new File(new File(home, "opmn"), "standin-request-port");
            m_portFile.getParentFile().mkdirs();
            Files.write(m_portFile.toPath(), String.valueOf(serverSocket.getLocalPort()).getBytes(StandardCharsets.UTF_8));
        }
        Thread thread = new Thread("standin-process-manager-" + serverSocket.getLocalPort())
        {
            public void run()
            {
                acceptLoop(serverSocket);
            }
        };
        thread.start();
        return serverSocket.getLocalPort();
    }

    public synchronized void stop()
    {
        Acceptor.close(m_serverSocket, s_logger, "closing the process manager failed");
        m_serverSocket = null;
        if (m_portFile != null)
            m_portFile.delete();
    }

    private void acceptLoop(ServerSocket serverSocket)
    {
        while (!serverSocket.isClosed())
        {
            try (Socket socket = serverSocket.accept())
            {
                serve(socket);
            }
            catch (SocketException e)
            {
                return; // closed by stop
            }
            catch (IOException e)
            {
                s_logger.log(Level.WARNING, "process manager request failed", e);
            }
        }
    }

    private void serve(Socket socket) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String request = in.readLine();
        if (request == null)
            return;
        String answer;
        try
        {
            answer = "OK\n" + answer(request);
        }
        catch (IllegalArgumentException e)
        {
            answer = "ERROR " + e.getMessage() + "\n";
        }
        OutputStream out = socket.getOutputStream();
        out.write(answer.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private synchronized String answer(String request) throws UnsupportedEncodingException
    {
        int question = request.indexOf('?');
        String path = question < 0 ? request : request.substring(0, question);
        Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
        if (question >= 0 && !path.equals("/dump"))
        {
            for (String pair : request.substring(question + 1).split("&"))
            {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!parameters.containsKey(name))
                    parameters.put(name, new ArrayList<String>());
                parameters.get(name).add(value);
            }
        }

        if (path.equals("/dump"))
            return dump();
        if (path.equals("/register"))
        {
            Process process = new Process();
            process.instance = single(parameters, "instance");
            process.set = single(parameters, "set");
            process.host = single(parameters, "host");
            if (parameters.containsKey("app"))
                process.applications.addAll(parameters.get("app"));
            if (parameters.containsKey("conn"))
            {
                for (String conn : parameters.get("conn"))
                {
                    int colon = conn.indexOf(':');
                    if (colon <= 0)
                        throw new IllegalArgumentException("conn is not type:port: " + conn);
                    process.connections.put(conn.substring(0, colon), conn.substring(colon + 1));
                }
            }
            for (Process other : m_processes)
            {
                if (other.instance.equals(process.instance) && other.set.equals(process.set))
                    process.index = Math.max(process.index, other.index);
            }
            process.index++;
            m_processes.add(process);
            s_logger.fine("registered " + process.uniqueId() + " ports " + process.connections);
            return process.uniqueId();
        }
        if (path.equals("/unregister"))
        {
            String id = single(parameters, "uniqueid");
            for (Process process : m_processes)
            {
                if (process.uniqueId().equals(id))
                {
                    process.status = "Down";
                    return "";
                }
            }
            throw new IllegalArgumentException("no process " + id);
        }
        throw new IllegalArgumentException("unsupported request " + path);
    }

    private static String single(Map<String, List<String>> parameters, String name)
    {
        List<String> values = parameters.get(name);
        if (values == null || values.size() != 1)
            throw new IllegalArgumentException("one " + name + " parameter required");
        return values.get(0);
    }

    private String dump()
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<processes>\n");
        for (Process process : m_processes)
        {
            if (process.status.equals("Alive") && !answers(process))
                process.status = "Down";
            xml.append("  <process type=\"").append(SERVER_PROCESS_KIND).append("\" status=\"").append(process.status)
                .append("\" process-type=\"").append(XMLUtils.encode(process.instance))
                .append("\" process-set=\"").append(XMLUtils.encode(process.set))
                .append("\" index=\"").append(process.index).append("\">\n");
            for (String application : process.applications)
                xml.append("    <application name=\"").append(XMLUtils.encode(application)).append("\"/>\n");
            for (Map.Entry<String, String> conn : process.connections.entrySet())
            {
                xml.append("    <connection type=\"").append(XMLUtils.encode(conn.getKey()))
                    .append("\" host=\"").append(XMLUtils.encode(process.host))
                    .append("\" port=\"").append(XMLUtils.encode(conn.getValue())).append("\"/>\n");
            }
            xml.append("  </process>\n");
        }
        return xml.append("</processes>\n").toString();
    }

    /** Whether the process's rmi port still accepts a connection (true when it registered none). */
    private static boolean answers(Process process)
    {
        String port = process.connections.get("rmi");
        if (port == null)
            return true;
        try (Socket socket = new Socket())
        {
            socket.connect(new InetSocketAddress(process.host, Integer.parseInt(port)), 1000);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
