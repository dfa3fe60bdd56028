package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import com.dorbevel.io.IOUtils;
import com.dorbevel.server.rmi.StandInServerSide;

import oracle.oc4j.security.ExchangingEncryptor;
import oracle.oc4j.util.NamedParameterList;

/**
 * Stands for the application server's RMI-over-HTTP tunnel (the servlet behind
 * {@code <app>.rmiTunnel}), written from what the tunnelling client posts and reads. It is a small
 * HTTP/1.1 listener on a loopback port (it writes its header names as given, since the client
 * looks the Set-Cookie header up by its exact name). Each POST to {@code /<app>.rmiTunnel} belongs
 * to the session named by its JSESSIONID cookie:
 * <ul>
 * <li>A session not logged in answers 401 with a WWW-Authenticate challenge and the session
 * cookie: {@code Basic realm="..."}, or {@code KeyExchange realm="...", key="<base64 public key>"}
 * with a fresh Diffie-Hellman key of the session. The retry carries
 * {@code Authorization: Basic base64(user:password)} or
 * {@code KeyExchange username="..", password="<base64 encrypted>", key="<base64 client key>"}.</li>
 * <li>With credentials, the body (the client's 9-byte ORMI version header) starts an ORMI
 * connection of the stand-in server for the session: the tunnel plays the login part that the
 * tunnelling client leaves out (flag byte, key exchange, user and password, the application from
 * the path as domain, the stream headers) and answers with the server's version header. A refused
 * login is answered with a new challenge.</li>
 * <li>Every later body is one request message (a header-less object stream); the tunnel hands it to
 * the session's connection with its length prefix, waits until the connection has handled it (it
 * asks for its next request), and answers with everything the connection wrote meanwhile: the
 * replies, continuing one object stream without header.</li>
 * </ul>
 * Sessions end with the connection (disconnect) or with stop.
 *
 * Given a TLS context it listens for HTTPS instead (ormi:https://...).
 *
 * With StandInServer's main it is started by the system properties standin.http.port (0: a free
 * port) and standin.http.auth (Basic, the default, or KeyExchange); with standin.http.keyStore and
 * standin.http.keyStorePassword it serves HTTPS with that key.
 */
public class HttpTunnel implements StandInServer.Service
{
    public static final String BASIC = "Basic";
    public static final String KEY_EXCHANGE = "KeyExchange";

    static final String SESSION_COOKIE = "JSESSIONID";
    static final String REQUEST_SUFFIX = ".rmiTunnel";
    private static final String REALM = "standin";

    private static final Logger s_logger = Logger.getLogger("standin");

    private final int m_port;
    private final String m_scheme;
    private final SSLContext m_sslContext;
    private final Map<String, Session> m_sessions = new ConcurrentHashMap<String, Session>();
    private final SecureRandom m_random = new SecureRandom();
    private StandInServer m_server;
    private ServerSocket m_serverSocket;

    /** @param scheme BASIC or KEY_EXCHANGE: the challenge sent to clients not logged in */
    public HttpTunnel(int port, String scheme)
    {
        this(port, scheme, null);
    }

    /** @param sslContext the server's TLS context for HTTPS; null for plain HTTP */
    public HttpTunnel(int port, String scheme, SSLContext sslContext)
    {
        if (!BASIC.equals(scheme) && !KEY_EXCHANGE.equals(scheme))
            throw new IllegalArgumentException("unknown authentication scheme " + scheme);
        m_port = port;
        m_scheme = scheme;
        m_sslContext = sslContext;
    }

    /** The tunnel that the standin.http.* settings ask for, or null when they ask for none. */
    public static HttpTunnel fromSettings(Properties settings) throws IOException
    {
        String port = settings.getProperty("standin.http.port");
        if (port == null)
            return null;
        String keyStore = settings.getProperty("standin.http.keyStore");
        SSLContext sslContext = keyStore == null ? null
            : SslListener.createContext(keyStore, settings.getProperty("standin.http.keyStorePassword", "").toCharArray());
        return new HttpTunnel(Integer.parseInt(port), settings.getProperty("standin.http.auth", BASIC), sslContext);
    }

    public synchronized void start(final StandInServer server) throws IOException
    {
        m_server = server;
        final ServerSocket serverSocket = m_sslContext == null
            ? new ServerSocket(m_port, 50, InetAddress.getLoopbackAddress())
            : m_sslContext.getServerSocketFactory().createServerSocket(m_port, 50, InetAddress.getLoopbackAddress());
        m_serverSocket = serverSocket;
        Acceptor.start(serverSocket, "standin-http-accept-", true, s_logger, new Acceptor.Handler()
        {
            public void accepted(final Socket socket)
            {
                Thread thread = new Thread("standin-http-" + socket.getPort())
                {
                    public void run()
                    {
                        serveHttp(socket);
                    }
                };
                thread.setDaemon(true);
                thread.start();
            }
        });
    }

    public synchronized void stop()
    {
        Acceptor.close(m_serverSocket, s_logger, "closing the HTTP listener failed");
        m_serverSocket = null;
        for (Session session : new ArrayList<Session>(m_sessions.values()))
            session.close();
        m_sessions.clear();
    }

    /** The port listened on (-1 when not started). */
    public synchronized int getPort()
    {
        return m_serverSocket == null ? -1 : m_serverSocket.getLocalPort();
    }

    public synchronized String toString()
    {
        return "RMI over " + (m_sslContext == null ? "HTTP" : "HTTPS") + " on port "
            + (m_serverSocket == null ? m_port : m_serverSocket.getLocalPort())
            + ", " + m_scheme + " authentication";
    }

    /** Serves the requests of one HTTP connection (kept alive until the client closes it). */
    private void serveHttp(Socket socket)
    {
        try
        {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            while (true)
            {
                String requestLine = readLine(in);
                if (requestLine == null)
                    return;
                if (requestLine.length() == 0)
                    continue;
                Map<String, String> headers = readHeaders(in);
                // A chunked body (Transfer-Encoding: chunked) is read here as empty, and its chunk
                // lines are then taken as the next request line. An HTTP/1.1 server must accept
                // chunked bodies. No interim 100 is sent for Expect: 100-continue either.
                byte[] body = readBody(in, headers);
                String[] parts = requestLine.split(" ");
                if (parts.length < 2)
                {
                    respond(out, 400, "Bad Request", null, new byte[0]);
                    return;
                }
                handle(parts[0], parts[1], headers, body, out);
                out.flush();
                // Only "Connection: close" ends the connection here. An HTTP/1.0 request without
                // "Connection: keep-alive" also leaves it open, where HTTP/1.0 closes by default.
                if ("close".equalsIgnoreCase(headers.get("Connection")))
                    return;
            }
        }
        catch (EOFException e)
        {
            s_logger.log(Level.FINER, "HTTP client closed the connection", e);
        }
        catch (IOException e)
        {
            s_logger.log(Level.FINE, "HTTP connection failed", e);
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                s_logger.log(Level.FINEST, "close failed", e);
            }
        }
    }

    private void handle(String method, String target, Map<String, String> headers, byte[] body, OutputStream out)
        throws IOException
    {
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        if (!path.endsWith(REQUEST_SUFFIX))
        {
            respond(out, 404, "Not Found", null, new byte[0]);
            return;
        }
        if (!method.equals("POST"))
        {
            respond(out, 405, "Method Not Allowed", null, new byte[0]);
            return;
        }
        String domain = path.substring(path.lastIndexOf('/') + 1, path.length() - REQUEST_SUFFIX.length());

        Map<String, String> extraHeaders = new HashMap<String, String>();
        String sessionId = getCookie(headers.get("Cookie"), SESSION_COOKIE);
        Session session = sessionId == null ? null : m_sessions.get(sessionId);
        if (session == null)
        {
            session = new Session(newSessionId());
            m_sessions.put(session.m_id, session);
            extraHeaders.put("Set-Cookie", SESSION_COOKIE + "=" + session.m_id + "; Path=/");
        }

        synchronized (session)
        {
            byte[] reply;
            if (session.m_connection == null)
            {
                String[] credentials = session.getCredentials(headers.get("Authorization"));
                reply = credentials == null ? null : session.login(credentials[0], credentials[1], domain, body);
                if (reply == null)
                {
                    extraHeaders.put("Set-Cookie", SESSION_COOKIE + "=" + session.m_id + "; Path=/");
                    extraHeaders.put("WWW-Authenticate", session.challenge());
                    respond(out, 401, "Unauthorized", extraHeaders, new byte[0]);
                    return;
                }
            }
            else
                reply = session.exchange(body);
            respond(out, 200, "OK", extraHeaders, reply);
        }
    }

    private String newSessionId()
    {
        byte[] bytes = new byte[16];
        m_random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes)
            id.append(String.format("%02x", b & 0xff));
        return id.toString();
    }

    private static String getCookie(String header, String name)
    {
        if (header == null)
            return null;
        for (String cookie : header.split(";"))
        {
            int equals = cookie.indexOf('=');
            if (equals > 0 && cookie.substring(0, equals).trim().equals(name))
                return cookie.substring(equals + 1).trim();
        }
        return null;
    }

    private static void respond(OutputStream out, int status, String reason, Map<String, String> headers, byte[] body)
        throws IOException
    {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        if (headers != null)
        {
            for (Map.Entry<String, String> header : headers.entrySet())
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Type: application/octet-stream\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }

    /** A line ended by CR LF (or LF), or null at the end of the stream before any byte. */
    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b = in.read();
        if (b < 0)
            return null;
        while (b >= 0 && b != '\n')
        {
            if (b != '\r')
                line.write(b);
            b = in.read();
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The header fields by name, any case; repeated fields are joined with ", " (Cookie: "; "). */
    private static Map<String, String> readHeaders(InputStream in) throws IOException
    {
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in))
        {
            int colon = line.indexOf(':');
            if (colon <= 0)
                continue;
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            String before = headers.get(name);
            headers.put(name, before == null ? value : before + (name.equalsIgnoreCase("Cookie") ? "; " : ", ") + value);
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException
    {
        String length = headers.get("Content-Length");
        return Wire.readFully(in, length == null ? 0 : Integer.parseInt(length));
    }

    /** One tunnelling client: its key exchange while it is challenged, then its ORMI connection. */
    private class Session
    {
        private final String m_id;
        private ExchangingEncryptor m_encryptor;
        private TunnelSocket m_connection;

        Session(String id)
        {
            m_id = id;
        }

        /** A new challenge of the tunnel's scheme; KeyExchange sends a fresh key of the session. */
        String challenge() throws IOException
        {
            if (m_scheme.equals(BASIC))
                return BASIC + " realm=\"" + REALM + "\"";
            m_encryptor = ExchangingEncryptor.create();
            return KEY_EXCHANGE + " realm=\"" + REALM + "\", key=\""
                + Base64.getEncoder().encodeToString(m_encryptor.getLocalPublicKey()) + "\"";
        }

        /** {user, password} from an Authorization header of the tunnel's scheme, else null. */
        String[] getCredentials(String authorization)
        {
            if (authorization == null || !authorization.regionMatches(true, 0, m_scheme + " ", 0, m_scheme.length() + 1))
                return null;
            String parameters = authorization.substring(m_scheme.length() + 1).trim();
            try
            {
                if (m_scheme.equals(BASIC))
                {
                    String pair = new String(Base64.getDecoder().decode(parameters), StandardCharsets.UTF_8);
                    int colon = pair.indexOf(':');
                    return colon < 0 ? null : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
                }
                if (m_encryptor == null)
                    return null; // no challenge of this session to answer
                NamedParameterList values = NamedParameterList.parse(parameters);
                byte[] key = values.getBase64Decoded("key");
                byte[] password = values.getBase64Decoded("password");
                if (values.get("username") == null || password == null || key == null)
                    return null;
                m_encryptor.setRemotePublicKey(key);
                return new String[] {values.get("username"), m_encryptor.getDecryptedValue(password)};
            }
            catch (IllegalArgumentException e)
            {
                s_logger.log(Level.FINE, "bad Authorization header", e);
                return null;
            }
            catch (IOException e)
            {
                s_logger.log(Level.FINE, "the KeyExchange credentials cannot be decrypted", e);
                return null;
            }
        }

        /**
         * Starts the session's ORMI connection with the client's version header and logs in; returns
         * the server's version header for the client, or null when the login is refused.
         */
        byte[] login(String user, String password, String domain, byte[] clientHeader) throws IOException
        {
            if (clientHeader.length != 9 || (clientHeader[0] & 0xff) != Wire.ORMI_CONNECTION)
                throw new IOException("the first tunnelled message is not an ORMI version header");
            TunnelSocket connection = new TunnelSocket();
            m_server.serve(connection);
            OutputStream toServer = connection.m_requests.getOutputStream();
            InputStream fromServer = connection.m_replies.getInputStream();
            int[] version;
            try
            {
                toServer.write(clientHeader);
                toServer.write(0); // the flag byte that follows the header on a socket
                if (fromServer.read() != Wire.ORMI_CONNECTION)
                    throw new IOException("the stand-in did not answer as an ORMI server");
                version = Wire.readVersionHeaderBody(fromServer);
                int minor = Math.min(version[1], clientMinor(clientHeader));
                StandInServerSide.sendCredentials(minor, user, password, fromServer, toServer);
                IOUtils.writeUTF(toServer, domain);
                if (IOUtils.readCompressedInt(fromServer) != OrmiConnection.MESSAGE_LOGIN_OK)
                {
                    s_logger.info("tunnelled login refused: " + IOUtils.readUTF(fromServer));
                    connection.close();
                    return null;
                }
                IOUtils.readCompressedInt(fromServer); // timeout: the tunnel has none
                int serializationType = IOUtils.readCompressedInt(fromServer);
                Wire.readFully(fromServer, OrmiConnection.OBJECT_STREAM_HEADER.length); // the client reads none
                IOUtils.writeCompressedInt(toServer, serializationType);
                toServer.write(OrmiConnection.OBJECT_STREAM_HEADER);
            }
            catch (IOException e)
            {
                connection.close();
                throw e;
            }
            m_connection = connection;
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            Wire.writeVersionHeader(header, version[0], version[1]);
            return header.toByteArray();
        }

        /** Hands one request message to the connection; returns what it wrote in answer. */
        byte[] exchange(byte[] message) throws IOException
        {
            TunnelSocket connection = m_connection;
            ByteArrayOutputStream framed = new ByteArrayOutputStream();
            IOUtils.writeCompressedInt(framed, message.length);
            framed.write(message);
            try
            {
                connection.m_requests.getOutputStream().write(framed.toByteArray());
            }
            catch (IOException e)
            {
                // the connection has ended: the client gets what it wrote last
            }
            connection.m_requests.awaitDrainedAndWaiting();
            byte[] reply = connection.m_replies.drain();
            if (connection.isClosed())
            {
                m_sessions.remove(m_id);
                m_connection = null;
            }
            return reply;
        }

        void close()
        {
            if (m_connection != null)
                m_connection.close();
        }
    }

    /** The minor version of a version header: its last two bytes. */
    private static int clientMinor(byte[] header)
    {
        return ((header[7] & 0xff) << 8) | (header[8] & 0xff);
    }

    /**
     * The socket an ORMI connection of the stand-in reads its requests from and writes its replies
     * to, inside the tunnel: two in-memory pipes.
     */
    static class TunnelSocket extends Socket
    {
        /**
         * Only the streams, close and isClosed are replaced; the rest comes from an unconnected
         * java.net.Socket. So isConnected() is false, getInetAddress() is null and getPort() is 0.
         * A timeout set with setSoTimeout never applies to these reads.
         */
        final Pipe m_requests = new Pipe();
        final Pipe m_replies = new Pipe();
        private volatile boolean m_closed;

        public InputStream getInputStream()
        {
            return m_requests.getInputStream();
        }

        public OutputStream getOutputStream()
        {
            return m_replies.getOutputStream();
        }

        public synchronized void close()
        {
            m_closed = true;
            // After close, reads of the requests still give the buffered bytes and then -1. The
            // streams of a closed java.net.Socket throw SocketException instead.
            m_requests.close();
            m_replies.close();
        }

        public boolean isClosed()
        {
            return m_closed;
        }
    }

    /**
     * An in-memory byte pipe: writes never block, reads block until bytes come or the pipe is
     * closed. The writer can wait until the reader has taken every byte and waits for more.
     */
    static class Pipe
    {
        private byte[] m_buffer = new byte[4096];
        private int m_start;
        private int m_end;
        private boolean m_closed;
        private boolean m_readerWaiting;

        /**
         * Unlike a socket's output stream, a write never blocks for a slow reader; the buffer
         * grows without bound instead.
         */
        synchronized void write(byte[] bytes, int offset, int length) throws IOException
        {
            if (m_closed)
                throw new SocketException("pipe closed");
            if (m_end + length > m_buffer.length)
            {
                byte[] bigger = new byte[Math.max(m_buffer.length, (m_end - m_start + length) * 2)];
                System.arraycopy(m_buffer, m_start, bigger, 0, m_end - m_start);
                m_buffer = bigger;
                m_end -= m_start;
                m_start = 0;
            }
            System.arraycopy(bytes, offset, m_buffer, m_end, length);
            m_end += length;
            notifyAll();
        }

        synchronized int read(byte[] bytes, int offset, int length) throws IOException
        {
            if (length == 0)
                return 0;
            try
            {
                while (m_start == m_end && !m_closed)
                {
                    m_readerWaiting = true;
                    notifyAll();
                    wait();
                }
            }
            catch (InterruptedException e)
            {
                throw new java.io.InterruptedIOException(e.getMessage());
            }
            finally
            {
                m_readerWaiting = false;
            }
            if (m_start == m_end)
                return -1;
            int count = Math.min(length, m_end - m_start);
            System.arraycopy(m_buffer, m_start, bytes, offset, count);
            m_start += count;
            return count;
        }

        synchronized int available()
        {
            return m_end - m_start;
        }

        /** Takes every byte written so far. */
        synchronized byte[] drain()
        {
            byte[] bytes = new byte[m_end - m_start];
            System.arraycopy(m_buffer, m_start, bytes, 0, bytes.length);
            m_start = m_end = 0;
            return bytes;
        }

        /** Waits until the reader has read every byte and waits for more, or the pipe is closed. */
        synchronized void awaitDrainedAndWaiting() throws IOException
        {
            try
            {
                while (!m_closed && !(m_readerWaiting && m_start == m_end))
                    wait();
            }
            catch (InterruptedException e)
            {
                throw new java.io.InterruptedIOException(e.getMessage());
            }
        }

        synchronized void close()
        {
            m_closed = true;
            notifyAll();
        }

        InputStream getInputStream()
        {
            return new InputStream()
            {
                public int read() throws IOException
                {
                    byte[] one = new byte[1];
                    return Pipe.this.read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
                }

                public int read(byte[] bytes, int offset, int length) throws IOException
                {
                    return Pipe.this.read(bytes, offset, length);
                }

                public int available()
                {
                    return Pipe.this.available();
                }
            };
        }

        OutputStream getOutputStream()
        {
            return new OutputStream()
            {
                public void write(int b) throws IOException
                {
                    Pipe.this.write(new byte[] {(byte) b}, 0, 1);
                }

                public void write(byte[] bytes, int offset, int length) throws IOException
                {
                    Pipe.this.write(bytes, offset, length);
                }
            };
        }
    }
}
