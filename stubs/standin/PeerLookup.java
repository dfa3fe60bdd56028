package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import com.dorbevel.io.IOUtils;
import com.dorbevel.server.cluster.ServerIdentification;

/**
 * Stands for the server's answer to a peer lookup (a connection whose first byte is 228, sent by
 * the client for lookup: provider URLs): the client sends a protocol string ("") and the
 * application name; the server answers with its version header (227, CR LF CR LF, major, minor),
 * the number of servers, and per server its address (protocol string), port (compressed int) and
 * cluster id (compressed long: two compressed ints, low half first), as ServerIdentification
 * writes it. The servers are those this
 * server was told of (tellOf) that host the application asked for; a server told of with no
 * applications hosts every one. Added to a server with addService; StandInServer's main adds it
 * when the system property standin.peers names the peers: a comma list of host:port, each
 * optionally followed by /app;app;...
 */
public class PeerLookup implements StandInServer.Service, StandInServer.ConnectionTypeHandler
{
    public static final int PEER_LOOKUP_CONNECTION = 228;

    /** The stand-in's peers form one cluster. */
    private static final long CLUSTER_ID = 0L;

    private static final Logger s_logger = Logger.getLogger("standin");

    private final List<Peer> m_peers = new ArrayList<Peer>();
    private StandInServer m_server;

    private static class Peer
    {
        final String address;
        final int port;
        final List<String> applications;

        Peer(String address, int port, List<String> applications)
        {
            this.address = address;
            this.port = port;
            this.applications = applications;
        }
    }

    /** The peer lookup that the standin.peers setting asks for, or null when it asks for none. */
    public static PeerLookup fromSettings(Properties settings)
    {
        String peers = settings.getProperty("standin.peers");
        if (peers == null)
            return null;
        PeerLookup lookup = new PeerLookup();
        for (String peer : peers.split(","))
        {
            int slash = peer.indexOf('/');
            String hostPort = slash < 0 ? peer : peer.substring(0, slash);
            int colon = hostPort.lastIndexOf(':');
            lookup.tellOf(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)),
                slash < 0 ? new String[0] : peer.substring(slash + 1).split(";"));
        }
        return lookup;
    }

    /** Tells this server of a server at address:port hosting the applications (none: all). */
    public synchronized void tellOf(String address, int port, String... applications)
    {
        m_peers.add(new Peer(address, port, Arrays.asList(applications)));
    }

    public void start(StandInServer server)
    {
        m_server = server;
        server.registerConnectionType(PEER_LOOKUP_CONNECTION, this);
    }

    public void stop()
    {
    }

    public synchronized String toString()
    {
        StringBuilder text = new StringBuilder("peer lookup answers");
        for (Peer peer : m_peers)
            text.append(' ').append(peer.address).append(':').append(peer.port)
                .append(peer.applications.isEmpty() ? "" : peer.applications.toString());
        return text.toString();
    }

    public void handle(int firstByte, InputStream in, OutputStream out) throws IOException
    {
        IOUtils.readUTF(in);
        String application = IOUtils.readUTF(in);
        List<Peer> found = new ArrayList<Peer>();
        synchronized (this)
        {
            for (Peer peer : m_peers)
            {
                if (application.length() == 0 || peer.applications.isEmpty() || peer.applications.contains(application))
                    found.add(peer);
            }
        }
        s_logger.fine("peer lookup for '" + application + "': " + found.size() + " servers");
        Wire.writeVersionHeader(out, StandInServer.ORMI_MAJOR, m_server.getProtocolMinor());
        IOUtils.writeCompressedInt(out, found.size());
        for (Peer peer : found)
            new ServerIdentification(peer.address, peer.port, CLUSTER_ID).write(out);
        out.flush();
    }
}
