package oracle.oc4j.security;

import java.io.IOException;

/**
 * A key exchange, encryption or decryption failed (see ExchangingEncryptor).
 */
public class CryptoException extends IOException
{
    /**
     * An IOException, so crypto failures surface along with the connection's other I/O errors.
     */
    public CryptoException(String message)
    {
        super(message);
    }
}
