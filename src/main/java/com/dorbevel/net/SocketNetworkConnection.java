package com.dorbevel.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A NetworkConnection over a connected TCP (or SSL) socket; the address and port are the remote
 * end's, the timeout is the socket's read timeout in milliseconds.
 */
public class SocketNetworkConnection implements NetworkConnection
{
  /**
   * Owned by this connection: close closes the socket, and with it both of its streams.
   */
  private Socket m_socket;

  public SocketNetworkConnection(Socket socket)
  {
    m_socket = socket;
  }

  public Socket getSocket()
  {
    return m_socket;
  }

  public InputStream getInputStream()
    throws IOException
  {
    return m_socket.getInputStream();
  }

  public OutputStream getOutputStream()
    throws IOException
  {
    return m_socket.getOutputStream();
  }

  public InetAddress getInetAddress()
  {
    return m_socket.getInetAddress();
  }

  /**
   * The remote end's port, not the local one.
   */
  public int getPort()
  {
    return m_socket.getPort();
  }

  public void close()
    throws IOException
  {
    m_socket.close();
  }

  /**
   * Milliseconds. 0 means reads wait without limit, and a negative value is rejected by the
   * socket.
   */
  public void setTimeout(int timeout)
    throws IOException
  {
    m_socket.setSoTimeout(timeout);
  }

  public String getTypeDescription()
  {
    return "socket";
  }
}
