package oracle.oc4j.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class helpers shared by client and server.
 */
public class ClassUtils
{
    private ClassUtils()
    {
    }

    /**
     * Computes a serialVersionUID from a class name alone, so that both sides of a connection get
     * the same value for a class whatever its members: the first 8 bytes of the SHA-1 digest of
     * the name's UTF-8 bytes, taken low byte first as the JDK does for its own hash.
     */
    public static long computeSerialVersionUID(String className)
    {
        byte[] digest;
        try
        {
            digest = MessageDigest.getInstance("SHA-1").digest(className.getBytes(StandardCharsets.UTF_8));
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every JDK must provide SHA-1, so its absence is an error rather than a checked
            // failure.
            throw new InternalError("SHA-1 is not available", e);
        }

        long hash = 0;
        // Low byte first: digest[7] is shifted in first and ends as the top byte, and digest[0]
        // ends as the lowest.
        for (int i = Math.min(digest.length, 8) - 1; i >= 0; i--)
            hash = (hash << 8) | (digest[i] & 0xFF);
        return hash;
    }
}
