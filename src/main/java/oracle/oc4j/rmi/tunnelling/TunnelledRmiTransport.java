/*
 * Client transport that carries ORMI traffic over HTTP requests instead of a socket.
 * connectToServer writes the connection header into the in-memory buffer m_output, posts those
 * bytes through RmiHttpClient, and hands the HTTP response to a PluggableInputStream, which the
 * protocol then reads. Each response is drained to a byte array on its own background thread and
 * queued, and reads take the queued responses in the order they were posted. The inner network
 * connection returns and closes the same m_input and m_output, so those fields must be set before
 * it is created.
 */
package oracle.oc4j.rmi.tunnelling;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.net.NetworkConnection;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIClientInputStream;
import com.dorbevel.server.rmi.RMIConnection;
import com.dorbevel.server.rmi.RMILoginFailedException;
import com.dorbevel.server.rmi.RMIProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

import javax.naming.AuthenticationException;

import oracle.oc4j.rmi.ClientRmiTransport;

public class TunnelledRmiTransport extends ClientRmiTransport {

    private URL m_url;
    private ByteArrayOutputStream m_output;
    private PluggableInputStream m_input;
    private RmiHttpClient m_client;

    /**
     * A null domain gives "/.rmiTunnel"; "admin" gives "/admin.rmiTunnel".
     */
    static public String getRequestPath(String domain) {
	return "/" + (domain == null ? "" : domain) + ".rmiTunnel";
    }

    /**
     * Reverses getRequestPath by taking the text after the last slash, up to its first dot:
     * "/x/admin.rmiTunnel" gives "admin". A file name with no dot makes indexOf return -1, and
     * substring then throws StringIndexOutOfBoundsException.
     */
    static public String getDomain(String requestPath) {
	int lastSlash = requestPath.lastIndexOf('/');
	String fileName = requestPath.substring(lastSlash + 1);
	return fileName.substring(0, fileName.indexOf('.'));
    }

    public TunnelledRmiTransport(String urlString)
	    throws MalformedURLException {
	m_url = new URL(urlString);
    }

    public ClientRmiTransport cloneTransport() {
	return new TunnelledRmiTransport(this);
    }

    /**
     * Only the URL is copied; the buffers and the HTTP client are created again on the next
     * connectToServer.
     */
    private TunnelledRmiTransport(TunnelledRmiTransport other) {
	super(other);
	m_url = other.m_url;
    }

    public void connectToServer(RMIClientConnection conn,
	    RMIProtocol protocol, String username, String password,
	    String dummy) throws IOException, RMILoginFailedException,
	    AuthenticationException {

	try {
	    m_output = new ByteArrayOutputStream();
	    m_input = new PluggableInputStream();
	    openConnection(createNetworkConnection());
	    m_client = new RmiHttpClient(m_url, username, password);

	    // Write connection header into output buffer
	    protocol.writeConnectionHeader(m_output);

	    // send it
	    m_output.flush();
	    byte[] bytes = m_output.toByteArray();
	    // The bytes have already been copied out, so reset lets the next request start from an
	    // empty buffer.
	    m_output.reset();
	    sendRequest(bytes);

	    // Read connection header
	    protocol
		    .readConnectionHeader(m_input,
			    new RMIProtocol.ConnectionTypeValidation() {
				// Every type passed to this callback is rejected with a login failure.
				public void validateConnectionType(int type)
					throws RMILoginFailedException {
				    throw new RMILoginFailedException(
					    "Server was not a tunneled ORMI server");
				}
			    });

	    createObjectInputStream(conn);

	} catch (AuthenticationRequiredException e) {
	    throw new AuthenticationException("Not authorized");
	}

    }

    /**
     * The stream header is not read here; the connection header is read
     * separately in connectToServer.
     */

    public ClassLoaderObjectInputStream createObjectInputStream(
	    final InputStream inputStream, RMIConnection conn)
	    throws IOException {

	return new RMIClientInputStream(inputStream,
		(RMIClientConnection) conn) {
	    // Empty, so constructing the stream does not read a stream header from the tunnel.
	    protected void readStreamHeader() {
	    }
	};
    }

    public NetworkConnection createNetworkConnection() throws IOException {
	return new TunnelledRmiNetworkConnection();
    }

    public String getLocation() {
	return null;
    }

    /**
     * The response is queued behind any earlier unread ones rather than replacing them, and the
     * stream is reopened.
     */
    protected void sendRequest(byte[] requestContents) throws IOException {
	m_input.setInputStream(m_client.post(requestContents));
    }

    /**
     * Equal if of the same class and with the same URL
     */
    public boolean equals(Object obj) {
	// equalsClass is checked first, so the cast is reached only for an object of the same class.
	return equalsClass(obj) && equals((TunnelledRmiTransport) obj);
    }

    private boolean equals(TunnelledRmiTransport other) {
	return m_url.equals(other.m_url);
    }

    public int hashCode() {
	return m_url.hashCode();
    }

    public String toString() {
	return "TunnelledRmiTransport [" + m_url + "]";
    }

    /**
     * An input stream that is created empty and can then have input streams
     * plugged into it.
     */
    static class PluggableInputStream extends InputStream {
	/**
	 * Holds one entry per posted response, either its full contents as a ByteArrayInputStream or
	 * the IOException hit while reading it.
	 */
	LinkedQueue m_inputStreamQueue = new LinkedQueue();
	InputStream current = null;
	private boolean m_closed;

	/**
	 * Queues the given stream: it is drained on a background thread and
	 * its contents become readable after those of earlier streams.
	 * Also reopens this stream.
	 * 
	 * @see read
	 */
	void setInputStream(InputStream inputStream) {

	    PluggableInputStreamThread ist = new PluggableInputStreamThread(
		    inputStream, m_inputStreamQueue);

	    (new Thread(ist)).start();

	    // now looks open
	    m_closed = false;
	}

	/**
	 * finishes this stream: reading from this stream will return -1 until
	 * the next setInputStream.
	 */
	public void close() throws IOException {
	    m_closed = true;
	}

	public synchronized int available() throws IOException {
	    return (null == current ? 0 : current.available());
	}

	/**
	 * One blocking read, then only as many bytes as the current response reports available. With
	 * len 10 and 3 bytes available it returns 4, so a call never spans two responses; -1 is
	 * returned if the first read finds the end.
	 */
	public synchronized int read(byte[] b, int off, int len)
	        throws IOException {
	    int first = read();
	    if (first < 0)
		return first;
	    b[off++] = (byte) first;
	    int numToRead = Math.min(available(), len - 1);
	    for (int i = 0; i < numToRead; i++)
		b[off++] = (byte) read();
	    return numToRead + 1; // 1 because of the read() call above
	}

	/**
	 * Waits for queued responses, polling every 1000 ms. A finished response is closed and
	 * dropped, and reading moves on to the next one, so -1 comes only after close. A queued
	 * IOException is rethrown to the reader.
	 */
	public synchronized int read() throws IOException {
	    while (!m_closed) {
		while (current == null) {
		    try {
			// poll with a wait to avoid a permanent block if the
			// PluggableInputStreamThread
			// was broken somehow.
			Object obj = m_inputStreamQueue.poll(1000);

			// if the stream was closed in the meantime, report
			// end of stream

			if (!m_closed) {
			    if (obj instanceof IOException)
				throw (IOException) obj;
			    current = (InputStream) obj;
			} else
			    return -1;
		    } catch (InterruptedException e) {
			// loop to try again
		    }
		}
		int result = current.read();
		if (result >= 0)
		    return result;
		current.close();
		current = null;
	    }
	    return -1;
	}
    }

    static class PluggableInputStreamThread implements Runnable {
	InputStream inputStream = null;
	LinkedQueue inputStreamQueue = null;

	public PluggableInputStreamThread(InputStream _inputStream,
	        LinkedQueue _queue) {
	    inputStream = _inputStream;
	    inputStreamQueue = _queue;
	}

	public void run() {
	    byte[] buffer = new byte[1024];
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    IOException ioException = null;
	    try {
		// read with a non-empty buffer returns -1 at end of stream, which ends the loop.
		for (int count = inputStream.read(buffer); count > 0; count = inputStream
		        .read(buffer)) {
		    baos.write(buffer, 0, count);
		}
	    } catch (IOException e) {
		ioException = e;
	    }
	    try {
		// Exactly one entry is put per run, so a failed read queues the error instead of partial
		// data.
		if (ioException != null)
		    inputStreamQueue.put(ioException);
		else
		    inputStreamQueue.put(new ByteArrayInputStream(baos
			    .toByteArray()));
	    } catch (InterruptedException e) {
	    }
	}
    }

    class TunnelledRmiNetworkConnection implements NetworkConnection {

	private InetAddress m_address;

	public TunnelledRmiNetworkConnection() throws IOException {
	    // The host is resolved once, here, so a host that cannot be resolved makes
	    // createNetworkConnection throw.
	    m_address = InetAddress.getByName(m_url.getHost());
	}

	public void close() throws IOException {
	    m_input.close();
	    m_output.close();
	}

	public InputStream getInputStream() throws IOException {
	    return m_input;
	}

	public OutputStream getOutputStream() throws IOException {
	    return m_output;
	}

	public int getPort() {
	    // java.net.URL returns -1 when the URL names no port.
	    return m_url.getPort();
	}

	public String getTypeDescription() {
	    return "ormi over http";
	}

	public void setTimeout(int timeout) throws IOException {
	    // do nothing
	}

	public InetAddress getInetAddress() {
	    return m_address;
	}
    } // TunnelledRmiTransport.TunnelledRmiNetworkConnection
}
