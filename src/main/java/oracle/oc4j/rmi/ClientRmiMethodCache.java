package oracle.oc4j.rmi;

import com.dorbevel.util.ClassUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the method of a remote invocation in the form the server reads: a long hash of the
 * method's name and descriptor, the first 8 bytes (high byte first) of the SHA-1 digest of
 * DataOutput.writeUTF(name + descriptor), e.g. "add(II)I". The server finds the method among the
 * remote interfaces of the object called. The hashes are kept per connection, so each is computed
 * once.
 */
public class ClientRmiMethodCache
{
    /**
     * Keyed by Method. After reset() every hash is computed again, which costs time but changes no
     * result.
     */
    private final Map m_hashes = new HashMap();

    public synchronized void writeMethod(Method method, ObjectOutputStream out) throws IOException
    {
        // On a miss the hash is computed and stored; the lock keeps the map consistent across
        // writers of one connection.
        Long hash = (Long) m_hashes.get(method);
        if (null == hash)
        {
            hash = Long.valueOf(computeMethodHash(method));
            m_hashes.put(method, hash);
        }
        // Only the 8-byte hash goes on the wire, never the method name.
        out.writeLong(hash.longValue());
    }

    public synchronized void reset()
    {
        m_hashes.clear();
    }

    /**
     * @return the hash by which the method is sent
     */
    public static long computeMethodHash(Method method) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // Name plus descriptor, e.g. "add(II)I"; overloads differ only in the descriptor, so both
        // are needed.
        data.writeUTF(method.getName() + ClassUtils.getCodedArguments(method));
        data.flush();

        byte[] digest;
        try
        {
            digest = MessageDigest.getInstance("SHA-1").digest(bytes.toByteArray());
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IOException("SHA-1 is not available: " + e.getMessage());
        }

        long hash = 0;
        // High byte first: digest[0] ends as the top byte. A SHA-1 digest has 20 bytes, so 8 are
        // always there.
        for (int i = 0; i < 8; i++)
            hash = (hash << 8) | (digest[i] & 0xFF);
        return hash;
    }
}
