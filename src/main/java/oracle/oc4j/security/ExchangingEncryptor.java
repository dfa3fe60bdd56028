package oracle.oc4j.security;

import com.dorbevel.util.SecurityProperties;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

/**
 * One side of a Diffie-Hellman key exchange that then encrypts values (passwords) for the other
 * side. Each side creates one, sends getLocalPublicKey() to the other and passes what it receives
 * to setRemotePublicKey(); both then hold the same secret key. The key length comes from the
 * keyexch.bitlen setting (default 1024; both sides must use the same) and the cipher from
 * encryption.alg (default DES); the secret key is the leading bytes of the SHA-256 digest of the
 * agreed secret.
 */
public class ExchangingEncryptor
{
    /**
     * Used when keyexch.bitlen is zero or negative. If the two sides use different lengths,
     * setRemotePublicKey fails.
     */
    private static final int DEFAULT_KEY_EXCHANGE_BITS = 1024;
    /**
     * Used when encryption.alg is null; its key takes 8 bytes (see getKeyLength).
     */
    private static final String DEFAULT_ENCRYPTION_ALGORITHM = "DES";
    private static final String KEY_EXCHANGE_ALGORITHM = "DH";

    private final KeyPair m_keyPair;
    private final String m_algorithm;
    /**
     * Null until setRemotePublicKey succeeds; apply refuses to run before then.
     */
    private SecretKeySpec m_secretKey;

    private ExchangingEncryptor(KeyPair keyPair, String algorithm)
    {
        m_keyPair = keyPair;
        m_algorithm = algorithm;
    }

    /**
     * Creates an encryptor with a fresh key pair for the configured key length and cipher.
     *
     * @throws CryptoException if the JDK cannot make such a key pair
     */
    public static ExchangingEncryptor create() throws CryptoException
    {
        int bits = SecurityProperties.getKeyExchangeBitLen();
        String algorithm = SecurityProperties.getEncryptionAlgorithm();

        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_EXCHANGE_ALGORITHM);
            // A size the provider does not support raises InvalidParameterException, an
            // IllegalArgumentException, which is why there is a second catch.
            generator.initialize(bits > 0 ? bits : DEFAULT_KEY_EXCHANGE_BITS);
            return new ExchangingEncryptor(generator.generateKeyPair(),
                                           algorithm == null ? DEFAULT_ENCRYPTION_ALGORITHM : algorithm);
        }
        catch (GeneralSecurityException e)
        {
            throw cryptoException("Cannot create a key pair for the key exchange", e);
        }
        catch (IllegalArgumentException e)
        {
            throw cryptoException("Cannot create a key pair for the key exchange", e);
        }
    }

    /**
     * @return the encoded public key to send to the other side
     */
    public byte[] getLocalPublicKey()
    {
        // X.509 SubjectPublicKeyInfo encoding, which the other side decodes in setRemotePublicKey.
        return m_keyPair.getPublic().getEncoded();
    }

    /**
     * Completes the key agreement with the other side's encoded public key.
     *
     * @throws CryptoException if the key is not a usable key of the same group
     */
    public void setRemotePublicKey(byte[] encodedKey) throws CryptoException
    {
        try
        {
            // The remote key carries its own DH parameters, which must match this key pair's
            // group.
            PublicKey remoteKey = KeyFactory.getInstance(KEY_EXCHANGE_ALGORITHM)
                .generatePublic(new X509EncodedKeySpec(encodedKey));
            KeyAgreement agreement = KeyAgreement.getInstance(KEY_EXCHANGE_ALGORITHM);
            agreement.init(m_keyPair.getPrivate());
            // true: with two parties this is the only, and so the last, phase.
            agreement.doPhase(remoteKey, true);

            // Hashing gives 32 bytes whatever the DH length. For example, DES takes bytes 0-7,
            // DESede 0-23, and others 0-15.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            String keyAlgorithm = getKeyAlgorithm();
            // Both sides derive the same bytes, so either can decrypt what the other encrypts. A
            // second call replaces the key.
            m_secretKey = new SecretKeySpec(Arrays.copyOf(digest, getKeyLength(keyAlgorithm)), keyAlgorithm);
        }
        catch (GeneralSecurityException e)
        {
            throw cryptoException("Key exchange failed", e);
        }
    }

    /**
     * @return the value encrypted with the agreed key
     */
    public byte[] getEncryptedValue(String value) throws CryptoException
    {
        // UTF-8 on both ends so that non-ASCII values survive the round trip; value must not be
        // null.
        return apply(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the value that getEncryptedValue encrypted on the other side
     */
    public String getDecryptedValue(byte[] encrypted) throws CryptoException
    {
        return new String(apply(Cipher.DECRYPT_MODE, encrypted), StandardCharsets.UTF_8);
    }

    private byte[] apply(int mode, byte[] input) throws CryptoException
    {
        if (m_secretKey == null)
            throw new CryptoException("No remote public key has been set");

        try
        {
            // A new Cipher on each call, so concurrent calls never share cipher state.
            Cipher cipher = Cipher.getInstance(m_algorithm);
            cipher.init(mode, m_secretKey);
            return cipher.doFinal(input);
        }
        catch (GeneralSecurityException e)
        {
            // The message names the transformation and the direction, e.g. "DES encryption failed:
            // ...".
            throw cryptoException(m_algorithm + " " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed", e);
        }
    }

    /** The key algorithm of a cipher transformation such as "DESede/ECB/PKCS5Padding". */
    private String getKeyAlgorithm()
    {
        int slash = m_algorithm.indexOf('/');
        // With no slash, the whole name is the key algorithm.
        return slash < 0 ? m_algorithm : m_algorithm.substring(0, slash);
    }

    /**
     * Key bytes per key algorithm: DES 8, DESede or TripleDES 24, anything else 16.
     */
    private static int getKeyLength(String keyAlgorithm)
    {
        if (keyAlgorithm.equalsIgnoreCase("DES"))
            return 8;
        if (keyAlgorithm.equalsIgnoreCase("DESede") || keyAlgorithm.equalsIgnoreCase("TripleDES"))
            return 24;
        return 16;
    }

    private static CryptoException cryptoException(String message, Exception cause)
    {
        // CryptoException takes only a message, so the cause's text is copied in and the cause
        // attached separately.
        CryptoException e = new CryptoException(message + ": " + cause.getMessage());
        e.initCause(cause);
        return e;
    }
}
