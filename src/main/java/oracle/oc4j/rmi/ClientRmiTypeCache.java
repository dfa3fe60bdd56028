package oracle.oc4j.rmi;

import com.dorbevel.reflect.Proxy;
import com.dorbevel.server.rmi.DorbevelRemote;
import com.dorbevel.server.rmi.RMIInterfaceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The remote types received on one connection. The server sends a type's interface names the
 * first time (type -1) and afterwards only its index, counting from 0 in the order it sent them;
 * addReceivedType gives each new type that same index. getCachedType makes, once per class loader,
 * the interface type whose proxies implement those interfaces and DorbevelRemote.
 */
public class ClientRmiTypeCache
{
    /**
     * Entry i holds the interface names of the i-th type received; the list only grows until
     * clear().
     */
    private final List m_interfaceNames = new ArrayList();
    /**
     * Keyed by index and loader, so one type seen through two loaders gives two distinct interface
     * types.
     */
    private final Map m_types = new HashMap();

    /**
     * @return the index of the type just received
     */
    public synchronized int addReceivedType(String[] interfaceNames)
    {
        m_interfaceNames.add(interfaceNames);
        // Must stay in step with the server's count: a missed or repeated call shifts every later
        // index.
        return m_interfaceNames.size() - 1;
    }

    /**
     * @param loader the loader of the interfaces; null means the context class loader
     * @throws IOException if the index was never received or an interface cannot be loaded
     */
    public synchronized RMIInterfaceType getCachedType(int index, ClassLoader loader) throws IOException
    {
        // Fallback order is the argument, then the context loader, then this class's own loader.
        if (null == loader)
            loader = Thread.currentThread().getContextClassLoader();
        if (null == loader)
            loader = ClientRmiTypeCache.class.getClassLoader();

        // Rejects -1, which marks names sent inline, and any index not received yet.
        if (index < 0 || index >= m_interfaceNames.size())
            throw new IOException("Unknown remote type " + index);

        // A List key compares element by element, so an equal index with the same loader finds the
        // entry.
        List key = new ArrayList(2);
        key.add(Integer.valueOf(index));
        key.add(loader);
        RMIInterfaceType type = (RMIInterfaceType) m_types.get(key);
        if (null != type)
            return type;

        String[] names = (String[]) m_interfaceNames.get(index);
        // One extra slot for DorbevelRemote, filled after the loop.
        Class[] interfaces = new Class[names.length + 1];
        try
        {
            for (int i = 0; i < names.length; i++)
                interfaces[i] = Class.forName(names[i], false, loader);
        }
        catch (ClassNotFoundException e)
        {
            IOException ioe = new IOException("Remote interface not found: " + e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
        interfaces[names.length] = DorbevelRemote.class;

        type = new RMIInterfaceType(interfaces, Proxy.getProxyConstructor(loader, interfaces));
        m_types.put(key, type);
        return type;
    }

    public synchronized void clear()
    {
        // Both are cleared together, because the cached types are keyed by indices that lose their
        // meaning.
        m_interfaceNames.clear();
        m_types.clear();
    }
}
