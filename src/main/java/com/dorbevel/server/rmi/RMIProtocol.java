/*
 * Settles which protocol version one RMI connection uses, then hands parameter marshalling,
 * credential exchange and message framing to that version. A constructed RMIProtocol starts with
 * the newest Version allowed by the static option flags. readConnectionHeader then lowers it to
 * whatever the peer announces, so that call must come before anything that depends on the agreed
 * version. writeValue and readValue encode void, String and primitive values in a fixed format and
 * pass every other type to the current Version. Credentials go either as plain UTF strings or,
 * from 1.2 on, after a public-key exchange with an encrypted password.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.io.IOUtils;
import com.dorbevel.util.LongHashMap;
import com.dorbevel.util.RMIProperties;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.rmi.RmiCommandSource;
import oracle.oc4j.rmi.RmiTransport;
import oracle.oc4j.security.ExchangingEncryptor;

public class RMIProtocol
{
   private static Logger m_logger = TraceLogger.getLogger(RMIProtocol.class);
   /**
    * These flags are static and shared by every instance, and the constructor reads them only
    * once. Changing them through the setters below affects only protocols constructed afterwards.
    */
   private static boolean m_altMarshall = RMIProperties.getRmiAltMarshall();
   private static boolean m_disablePropagation = RMIProperties.getRmiDisablePropagation();
   private static boolean m_useKeyExchange = true;

   // We get the version in read, and read the local version and write it out on write
   private Version m_remoteVersion;
   /**
    * Starts as the newest compatible version and is replaced by the negotiated one in
    * readConnectionHeader. Every marshalling, credential and framing call reads this field, so it
    * holds the effective version.
    */
   private Version m_localVersion;
   private RMIInterceptorManager m_interceptorManager;

   /**
    * Marker byte: when a connection's first byte equals this, a version header follows it. Any
    * other first byte is treated as a connection type and passed to ConnectionTypeValidation.
    */
   public static final int PROTOCOL_VERIFICATION = 227;
   public static final int SERIALIZATION_TYPE = 1;

   /**
    * Returned by getInterceptorManager when the version lacks propagation, so callers can fire
    * interceptors unconditionally without null checks.
    */
   private static RMIInterceptorManager NULL_INTERCEPTOR_MANAGER = new NullInterceptorManager();

   static final Version VERSION_1_0 = new Version_1_0();
   static final Version VERSION_1_1 = new Version_1_1();
   static final Version VERSION_1_2 = new Version_1_2();
   static final Version VERSION_1_3 = new Version_1_3();

   /**
    * Also the fallback result of Version.read when the peer announces a major/minor pair not
    * listed in KNOWN_VERSIONS.
    */
   static final Version LATEST_VERSION = VERSION_1_3;

   // Note: Put most recent versions first
   static final Version[] KNOWN_VERSIONS = {
         VERSION_1_3,
         VERSION_1_2,
         VERSION_1_1,
         VERSION_1_0
   };

   static void setDisablePropagation(boolean disablePropagation) {
       m_disablePropagation = disablePropagation;
   }

   static void setDisableAltMarshalling(boolean disableAltMarshalling) {
       m_altMarshall = ! disableAltMarshalling;
   }

   static void setDisableKeyExchange(boolean disableKeyExchange) {
       m_useKeyExchange = ! disableKeyExchange;
   }

   /**
    * Restores the property-based defaults and turns key exchange back on; instances that already
    * exist keep their chosen version.
    */
   static void resetOptions() {
      m_altMarshall = RMIProperties.getRmiAltMarshall();
      m_disablePropagation = RMIProperties.getRmiDisablePropagation();
      m_useKeyExchange = true;
   }

   public RMIProtocol(RMIInterceptorManager interceptorManager) {
      m_interceptorManager = interceptorManager;
      // Example: altMarshall false, propagation enabled, key exchange on selects 1.3. With
      // propagation disabled, 1.3 fails and 1.2 is chosen. If key exchange is also off, 1.2 fails,
      // 1.1 needs alt marshalling, and 1.0 results. The remote version equals the local one until
      // a header is read.
      m_localVersion = Version.versionCompatibleWith(m_altMarshall, ! m_disablePropagation, m_useKeyExchange);
      m_remoteVersion = m_localVersion;
   }

   public String getEffectiveProtocol()
   {
      return m_localVersion.asString();
   }

   void writeObject( ObjectOutput out, Class type, Object value ) throws IOException {
      m_localVersion.marshallParameter(out, type, value);
   }

   Object readObject( ObjectInputStream in, Class type ) throws IOException, ClassNotFoundException
   {
      return m_localVersion.unmarshallParameter(in, type);
   }

   public Credentials createCredentials( String userName, String password) {
      return m_localVersion.createCredentials(userName, password);
   }

   /**
    * In the shown versions only 1.3 reports propagation support, so lower negotiated versions get
    * the no-op manager.
    */
   RMIInterceptorManager getInterceptorManager() {
      return m_localVersion.isPropagationSupported()
            ? m_interceptorManager
            : NULL_INTERCEPTOR_MANAGER;
   }

   /**
    * The credential format depends on the version: 1.0 and 1.1 use BasicCredentials, 1.2 and 1.3
    * use SecureCredentials, which need both streams for the key exchange. Both peers must already
    * agree on the version, since the two formats differ on the wire.
    */
   public void sendCredentials( InputStream in, OutputStream out, String userName, String password ) throws IOException
   {
      AbstractCredentials cred = m_localVersion.createCredentials(userName, password);
      cred.send(in, out);
   }

   public Credentials receiveCredentials( InputStream in, OutputStream out ) throws IOException
   {
      return m_localVersion.receiveCredentials(in, out);
   }

   /**
    * value must be the wrapper that matches a primitive type; a null value for one of them fails
    * with NullPointerException when it is unboxed. Void writes nothing, so readValue must be
    * called with the same type to stay aligned with the stream.
    */
   void writeValue( Class type, ObjectOutputStream out, Object value ) throws IOException
   {

      if (type == Void.TYPE)
      {
         return;
      }
      else if (type == String.class)
      {
         // A presence flag comes before the string so that null round-trips; readValue returns
         // null when the flag is false.
         out.writeBoolean(value != null);
         if (value != null)
            IOUtils.writeLongUTF(out, (String) value);
      }
      else if (type == Integer.TYPE)
      {
         // Ints use the compressed encoding, and readValue reads them with readCompressedInt, so
         // these two calls must stay paired.
         IOUtils.writeCompressedInt(out, ((Number) value).intValue());
      }
      else if (type == Float.TYPE)
         out.writeFloat(((Number) value).floatValue());
      else if (type == Long.TYPE)
         out.writeLong(((Number) value).longValue());
      else if (type == Double.TYPE)
         out.writeDouble(((Number) value).doubleValue());
      else if (type == Byte.TYPE)
         out.writeByte(((Number) value).byteValue());
      else if (type == Character.TYPE)
         out.writeChar(((Character) value).charValue());
      else if (type == Short.TYPE)
         out.writeShort(((Number) value).shortValue());
      else if (type == Boolean.TYPE)
         out.writeBoolean(((Boolean) value).booleanValue());
      else
         writeObject( out, type, value );
   }

   /**
    * Mirrors writeValue branch by branch; the type must match the one used when writing, or the
    * stream is read at the wrong offsets. Primitives come back boxed, and void yields null without
    * reading anything.
    */
   Object readValue( Class type, ObjectInputStream in ) throws IOException, ClassNotFoundException
   {
      if (type == Void.TYPE)
      {
         return null;
      }
      else if (type == String.class)
      {
         if( in.readBoolean() )
            return IOUtils.readLongUTF(in);
         else
            return null;
      }
      else if (type == Integer.TYPE)
         return new Integer(IOUtils.readCompressedInt(in));
      else if (type == Float.TYPE)
         return new Float(in.readFloat());
      else if (type == Long.TYPE)
         return new Long(in.readLong());
      else if (type == Double.TYPE)
         return new Double(in.readDouble());
      else if (type == Byte.TYPE)
         return new Byte(in.readByte());
      else if (type == Character.TYPE)
         return new Character(in.readChar());
      else if (type == Short.TYPE)
         return new Short(in.readShort());
      else if (type == Boolean.TYPE)
         return in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
      else
         return readObject( in, type );
   }

   public RmiTransport.MessageOut createRequest( RmiTransport transport, RMIConnection connection ) throws IOException {
      return m_localVersion.createMessageOut(transport, connection);
   }

   public RmiCommandSource.MessageIn getMessageIn( RMIConnection connection, RmiCommandSource commandSource ) throws IOException
   {
      return m_localVersion.getMessageIn(commandSource, connection);
   }

    public static interface ConnectionTypeValidation {
        void validateConnectionType(int type) throws RMILoginFailedException;
    }

    public int readConnectionHeader(InputStream inputStream, ConnectionTypeValidation validation ) throws IOException, RMILoginFailedException
    {
      // A single byte decides the path: end of stream, a version header, or a connection type. The
      // value is returned in every case except end of stream.
      int type = inputStream.read();

      if( type == -1 )
        throw new EOFException("Disconnected");

      if( type == PROTOCOL_VERIFICATION ) {
          m_remoteVersion = Version.read(inputStream);
          // Example: local 1.3 and remote 1.2 have equal majors, and minor 2 is below 3, so 1.2 is
          // selected. The identity comparison on the next line works because Version.read only
          // returns the shared singletons.
          Version selectedVersion = Version.lower(m_localVersion, m_remoteVersion);
          if (m_remoteVersion != m_localVersion && m_logger.isLoggable(Level.INFO)) {
              m_logger.info("Local ORMI version = " + m_localVersion.asString()
                      + " different from remote version " + m_remoteVersion.asString()
                      + " will use " + selectedVersion.asString());
          }
          // From here on, every marshalling, credential and message call on this instance uses the
          // agreed version.
          m_localVersion = selectedVersion;
      }
      else
      {
          validation.validateConnectionType(type);
      }

      return type;
    }

    /**
     * Writes the marker byte, then CR LF CR LF and major and minor as shorts. This is the layout
     * Version.read expects after it has consumed the marker.
     */
    public void writeConnectionHeader(OutputStream bufferOut) throws IOException {
        bufferOut.write(PROTOCOL_VERIFICATION);
        m_localVersion.write(bufferOut);
    }

    /**
     * Every hook does nothing; fireReadReplyInterceptor reports false.
     */
    static class NullInterceptorManager implements RMIInterceptorManager {

        public void fireSendRequestInterceptor( LongHashMap clientInterceptors, ObjectOutputStream oos, int objectId, int method ) {
        }

        public boolean fireReadReplyInterceptor( LongHashMap clientInterceptors, ObjectInputStream ois, int type) {
            return false;
        }

        public void fireReceiveExceptionInterceptor( LongHashMap clientInterceptors, int type, Throwable exception ) {
        }

        public void fireReceiveReplyInterceptor( LongHashMap clientInterceptors, int type ) {
        }

        public void fireReadRequestContextInterceptor( LongHashMap serverInterceptors, ObjectInputStream ois, int objectId, int method ) {
        }

        public void fireReceiveRequestInterceptor( LongHashMap serverInterceptors, int type, RMIInterceptorContext entry ) {
        }

        public void fireSendExceptionInterceptor( LongHashMap serverInterceptors, ObjectOutputStream localOutput, int type, Throwable exc ) {
        }

        public void fireSendReplyInterceptor( LongHashMap serverInterceptors, RMIOutputStream out, int type ) {
        }
    }

    /**
     * Each Version is a stateless singleton, and subclasses override only what differs from their
     * parent. 1.0 has no options. 1.1 adds alt marshalling. 1.2 adds key exchange with secure
     * credentials. 1.3 builds on 1.2, adding propagation and discrete message framing, but not alt
     * marshalling.
     */
    abstract static class Version {
        // Returns the most recent version compatible with the given flags
        static Version versionCompatibleWith(boolean altMarshall, boolean propagate, boolean keyExchange) {

            // KNOWN_VERSIONS is ordered newest first, so the first match is the most recent.
            // VERSION_1_0 needs no capability and therefore always matches, which ends the loop at
            // worst on its last entry.
            for (int i = 0; i < KNOWN_VERSIONS.length; i++) {
                Version version = KNOWN_VERSIONS[i];
                if (version.isCompatible(altMarshall, propagate, keyExchange)) {
                    return version;
                }
            }

            return VERSION_1_0;
        }

        static Version read(InputStream inputStream) throws IOException {

            // Skips the four separator bytes that write emits before the numbers; their values are
            // not checked.
            inputStream.read();
            inputStream.read();
            inputStream.read();
            inputStream.read();

            short major = (short) IOUtils.readShort(inputStream);
            short minor = (short) IOUtils.readShort(inputStream);

            for (int i = 0; i < KNOWN_VERSIONS.length; i++) {
                Version version = KNOWN_VERSIONS[i];
                if (version.getMajor() == major && version.getMinor() == minor) {
                    return version;
                }
            }

            // An unknown remote version maps to LATEST_VERSION, so lower in readConnectionHeader
            // leaves the local version unchanged.
            return LATEST_VERSION;
        }

        /**
         * Compares the major number first, then the minor. On a tie version1 is returned, which
         * for the shared singletons is the same object as version2.
         */
        public static Version lower(Version version1, Version version2) {
            if (version1.getMajor() < version2.getMajor()) {
                return version1;
            } else if (version1.getMajor() > version2.getMajor()) {
                return version2;
            } else {
                if (version1.getMinor() < version2.getMinor()) {
                    return version1;
                } else if (version1.getMinor() > version2.getMinor()) {
                    return version2;
                } else {
                    return version1;
                }
            }
        }

        void write(OutputStream out) throws IOException {

            // 13 and 10 are ASCII CR and LF.
            out.write(13);
            out.write(10);
            out.write(13);
            out.write(10);

            IOUtils.writeShort(out, getMajor());
            IOUtils.writeShort(out, getMinor());
        }

        abstract short getMajor();

        abstract short getMinor();

        abstract boolean usesAltMarshalling();

        abstract boolean isPropagationSupported();

        abstract boolean isKeyExchangeSupported();

        abstract void marshallParameter(ObjectOutput out, Class type, Object value) throws IOException;

        abstract Object unmarshallParameter(ObjectInputStream in, Class type) throws IOException, ClassNotFoundException;

        abstract AbstractCredentials createCredentials();

        abstract RmiTransport.MessageOut createMessageOut(RmiTransport transport, RMIConnection connection) throws IOException;

        abstract RmiCommandSource.MessageIn getMessageIn(RmiCommandSource commandSource, RMIConnection connection) throws IOException;

        /**
         * Reads an int length followed by that many bytes. A length above 5 * 1024 * 1024 =
         * 5,242,880 bytes is rejected before allocating. The loop is needed because read may
         * return fewer bytes than requested. The cast requires in to be a
         * ClassLoaderObjectInputStream, otherwise a ClassCastException is thrown.
         */
        static Object unmarshallParameterInMemory(ObjectInputStream in) throws IOException, ClassNotFoundException {
            int len = in.readInt();

            if( len > (5 * 1024 * 1024) ) {
                throw new IOException("Unmarshall error - serialized parameter appears too long");
            }

            byte[] ba = new byte[len];
            int total = 0;

            while( total < len ) {
                int read = in.read(ba, total, len - total);
                if (read < 0) {
                    throw new EOFException("EOF detected after reading " + total + " of " + len + " bytes of serialized object");
                }
                total += read;
            }

            return ObjectEncoder.bytesToObject(ba, ((ClassLoaderObjectInputStream) in).getClassLoader());
        }

        static Object unmarshallParameterDirectly(ObjectInputStream in) throws IOException, ClassNotFoundException {
            return in.readObject();
        }

        /**
         * A capability that the version uses must be enabled by its flag. Turning a flag off rules
         * out every version that uses that capability.
         */
        boolean isCompatible(boolean altMarshall, boolean propagate, boolean keyExchange) {
            if (usesAltMarshalling() && ! altMarshall) {
                return false;
            }

            if (isPropagationSupported() && ! propagate) {
                return false;
            }

            if (isKeyExchangeSupported() && ! keyExchange) {
                return false;
            }

            return true;
        }

        String asString() {
            return "" + getMajor() + "." + getMinor();
        }

        /**
         * Writes an int length prefix and then the encoded bytes, the format
         * unmarshallParameterInMemory reads back.
         */
        static void marshallParameterInMemory(ObjectOutput out, Object arg) throws IOException {
            byte[] buf = ObjectEncoder.objectToBytes(arg);

            out.writeInt(buf.length);
            out.write(buf);
        }

        static void marshallParameterDirectly(ObjectOutput out, Object arg) throws IOException {
            out.writeObject(arg);
        }

        /**
         * The setters turn a null user name or password into an empty string.
         */
        final AbstractCredentials createCredentials(String userName, String password) {
            AbstractCredentials credentials = createCredentials();

            credentials.setUsername(userName);
            credentials.setPassword(password);

            return credentials;
        }

        /**
         * Builds empty credentials of the version's kind and fills them from the stream, replying
         * on out where the kind needs it.
         */
        final Credentials receiveCredentials(InputStream in, OutputStream out) throws IOException {
            AbstractCredentials credentials = createCredentials();

            credentials.receive(in, out);

            return credentials;
        }
    }

    /**
     * Baseline behaviour: direct writeObject/readObject for every parameter, plain credentials and
     * continuous message framing.
     */
    static class Version_1_0 extends Version {
        short getMajor() {
            return 1;
        }

        short getMinor() {
            return 0;
        }

        boolean usesAltMarshalling() {
            return false;
        }

        boolean isPropagationSupported() {
            return false;
        }

        boolean isKeyExchangeSupported() {
            return false;
        }

        void marshallParameter(ObjectOutput out, Class type, Object arg) throws IOException {
            marshallParameterDirectly(out, arg);
        }

        Object unmarshallParameter(ObjectInputStream in, Class type) throws IOException, ClassNotFoundException {
            return unmarshallParameterDirectly(in);
        }

        AbstractCredentials createCredentials() {
            return new BasicCredentials();
        }

        RmiTransport.MessageOut createMessageOut(RmiTransport transport, RMIConnection connection) throws IOException {
            return transport.createContinuousMessageOut(connection);
        }

        RmiCommandSource.MessageIn getMessageIn(RmiCommandSource commandSource, RMIConnection connection) throws IOException {
            return commandSource.createContinuousMessageIn(connection);
        }
    }

    /**
     * Only parameters declared as Object go through length-prefixed in-memory blocks; all other
     * types are written directly. It extends 1.0, not 1.2, so it has no key exchange.
     */
    static class Version_1_1 extends Version_1_0 {
        short getMinor() {
            return 1;
        }

        boolean usesAltMarshalling() {
            return true;
        }

        void marshallParameter(ObjectOutput out, Class type, Object arg) throws IOException {
            if (type == Object.class) {
                marshallParameterInMemory(out, arg);
            } else {
                marshallParameterDirectly(out, arg);
            }
        }

        Object unmarshallParameter(ObjectInputStream in, Class type) throws IOException, ClassNotFoundException {
            if (type == Object.class) {
                return unmarshallParameterInMemory(in);
            } else {
                return unmarshallParameterDirectly(in);
            }
        }
    }

    /**
     * Adds key exchange and SecureCredentials; parameter marshalling stays direct as in 1.0.
     */
    static class Version_1_2 extends Version_1_0 {
        short getMinor() {
            return 2;
        }

        boolean isKeyExchangeSupported() {
            return true;
        }

        AbstractCredentials createCredentials() {
            return new SecureCredentials();
        }
    }

    /**
     * Inherits the secure credentials of 1.2 and switches both directions to discrete message
     * framing.
     */
    static class Version_1_3 extends Version_1_2 {
        short getMinor() {
            return 3;
        }

        boolean isPropagationSupported() {
            return true;
        }

        RmiTransport.MessageOut createMessageOut(RmiTransport transport, RMIConnection connection) throws IOException {
            return transport.createDiscreteMessageOut(connection);
        }

        RmiCommandSource.MessageIn getMessageIn(RmiCommandSource commandSource, RMIConnection connection) throws IOException {
            return commandSource.createDiscreteMessageIn(connection);
        }
    }

    /**
     * The fields never hold null: they start as empty strings and the setters map null to an empty
     * string. The two-argument constructor takes the password before the user name.
     */
    abstract static class AbstractCredentials implements Credentials {
        private String m_username = "";
        private String m_password = "";

        protected AbstractCredentials() {
        }

        protected AbstractCredentials(String password, String username) {
            setPassword(password);
            setUsername(username);
        }

        void setUsername(String username) {
            m_username = username == null ? "" : username;
        }

        void setPassword(String password) {
            m_password = password == null ? "" : password;
        }

        public String getUsername() {
            return m_username;
        }

        public String getPassword() {
            return m_password;
        }

        abstract void send(InputStream inputStream, OutputStream outputStream) throws IOException;

        abstract void receive(InputStream inputStream, OutputStream outputStream) throws IOException;
    }

    /**
     * Sends the user name and then the password as UTF strings with no encryption; receive reads
     * them back in the same order.
     */
    static class BasicCredentials extends AbstractCredentials {
        void send(InputStream in, OutputStream out) throws IOException {
            IOUtils.writeUTF(out, getUsername());
            IOUtils.writeUTF(out, getPassword());
        }

        void receive(InputStream in, OutputStream out) throws IOException {
            setUsername(IOUtils.readUTF(in));
            setPassword(IOUtils.readUTF(in));
        }
    }

    /**
     * Each side first swaps public keys through initializeEncryptor. The user name then goes as
     * plain UTF and the password as encrypted counted bytes, so send and receive must keep this
     * order.
     */
    static class SecureCredentials extends AbstractCredentials {
        void send(InputStream in, OutputStream out) throws IOException {
            ExchangingEncryptor encryptor = initializeEncryptor(in, out);

            IOUtils.writeUTF(out, getUsername());
            writeCountedBytes(out, encryptor.getEncryptedValue(getPassword()));
        }

        void receive(InputStream in, OutputStream out) throws IOException {
            ExchangingEncryptor encryptor = initializeEncryptor(in, out);

            setUsername(IOUtils.readUTF(in));
            setPassword(encryptor.getDecryptedValue(readCountedBytes(in)));
        }

        /**
         * The local key is written and flushed before reading the peer's key. Both sides write
         * first, and the flush keeps this side's key from sitting in a buffer while it blocks
         * waiting for the other's.
         */
        private ExchangingEncryptor initializeEncryptor(InputStream in, OutputStream out) throws IOException {
            ExchangingEncryptor encryptor = ExchangingEncryptor.create();

            writeCountedBytes(out, encryptor.getLocalPublicKey());
            out.flush();
            encryptor.setRemotePublicKey(readCountedBytes(in));

            return encryptor;
        }

        /**
         * The length is a compressed int and must lie between 0 and 5,242,880 bytes. The loop
         * keeps reading until the array is full and throws EOFException if the stream ends early.
         */
        private byte[] readCountedBytes(InputStream in) throws IOException {
            int len = IOUtils.readCompressedInt(in);

            if( len < 0 || len > (5 * 1024 * 1024) ) {
                throw new IOException("Credential exchange error - counted bytes length out of range");
            }

            byte[] bytes = new byte[len];
            int read = 0;

            while (read < len) {
                int count = in.read(bytes, read, len - read);

                if (count < 0) {
                    throw new EOFException();
                }

                read += count;
            }

            return bytes;
        }

        /**
         * Writes the compressed length and then the raw bytes, the format readCountedBytes
         * expects.
         */
        private void writeCountedBytes(OutputStream out, byte[] bytes) throws IOException {
            IOUtils.writeCompressedInt(out, bytes.length);
            out.write(bytes);
        }
    }
}
