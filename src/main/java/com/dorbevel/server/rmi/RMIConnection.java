/*
 * Runs the receive loop for one remote peer and defines the message codes and disconnect handling
 * that subclasses share. run renames the thread, then listenForOrmiCommands reads one message at a
 * time from the subclass's transport. It takes each message's leading command byte and passes it
 * to processReceivedCommand. handleOrmiCommand serves the disconnect, set-domain and transaction
 * commands. Any IOException or RuntimeException in the loop disconnects the transport, and alive
 * is true only while the loop runs. Subclasses supply the transport, thread name, start check and
 * interrupt policy.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.io.IOUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.rmi.RMIMessages;
import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.common.CommonThreadState;
import oracle.oc4j.rmi.RmiCommandSource;
import oracle.oc4j.rmi.RmiTransport;

/**
 * Handles the network i/o for a particular remote client.
 */
public abstract class RMIConnection implements Runnable {
    public static final int PROTOCOL_CLUSTERAVAILABILITYLOOKUP = 228;
    private static Logger m_logger = TraceLogger.getLogger(RMIConnection.rmiConnectionClass == null ? (rmiConnectionClass = classForName("com.dorbevel.server.rmi.RMIConnection")) : RMIConnection.rmiConnectionClass);

    /**
     * Wire codes: each value is written to or read from the stream as is, so changing one changes
     * the protocol.
     */
    static final int MESSAGE_LOOKUP_OBJECT = 3;
    static final int MESSAGE_METHOD_INVOCATION = 4;
    static final int MESSAGE_RELEASE_OBJECT = 8;
    static final int MESSAGE_BIND_OBJECT = 14;
    static final int MESSAGE_UNBIND_OBJECT = 17;
    static final int MESSAGE_LIST_CONTEXT = 30;
    static final int MESSAGE_GET_CLASSDATA = 40;
    static final int[] ORMI_REQUESTS = { 
        MESSAGE_LOOKUP_OBJECT, MESSAGE_METHOD_INVOCATION, 
        MESSAGE_RELEASE_OBJECT, MESSAGE_BIND_OBJECT, 
        MESSAGE_UNBIND_OBJECT, MESSAGE_LIST_CONTEXT,
        MESSAGE_GET_CLASSDATA };

    static final int MESSAGE_LOOKUP_RESPONSE = 9;
    static final int MESSAGE_INVOCATION_RESPONSE = 10;
    static final int MESSAGE_BIND_OBJECT_RESPONSE = 15;
    static final int MESSAGE_UNBIND_OBJECT_RESPONSE = 18;
    static final int MESSAGE_LIST_CONTEXT_RESPONSE = 39;
    static final int MESSAGE_GET_CLASSDATA_RESPONSE = 41;
    static final int MESSAGE_RELEASE_OBJECT_RESPONSE = 52;
    static final int MESSAGE_FAILOVER = 53;
    static final int[] ORMI_RESPONSES =
            { MESSAGE_LOOKUP_RESPONSE, MESSAGE_INVOCATION_RESPONSE,
              MESSAGE_BIND_OBJECT_RESPONSE,
              MESSAGE_UNBIND_OBJECT_RESPONSE,
              MESSAGE_LIST_CONTEXT_RESPONSE,
              MESSAGE_GET_CLASSDATA_RESPONSE,
              MESSAGE_RELEASE_OBJECT_RESPONSE,
              MESSAGE_FAILOVER };

    static final int MESSAGE_DISCONNECT = 22;
    public static final int MESSAGE_SET_DOMAIN = 25;
    static final int MESSAGE_TRANSACTION_COMMAND = 26;
    /**
     * The three codes that handleOrmiCommand accepts and isCommand recognises.
     */
    static final int[] ORMI_COMMANDS =
            { MESSAGE_DISCONNECT, MESSAGE_SET_DOMAIN,
              MESSAGE_TRANSACTION_COMMAND };

    static final int MESSAGE_OBJECT_NOT_FOUND = 1;
    static final int MESSAGE_OBJECT_FOUND = 2;
    static final int MESSAGE_INVOCATION_OK = 5;
    static final int MESSAGE_EXCEPTION = 7;

    static final int MESSAGE_INVALID_LOGIN = 11;
    public static final int MESSAGE_LOGIN_OK = 12;
    static final int MESSAGE_BIND_SUCCEEDED = 16;
    static final int MESSAGE_UNBIND_SUCCEEDED = 19;
    static final int MESSAGE_BAD_IP = 20;
    static final int MESSAGE_NOT_ALLOWED = 23;
    static final int MESSAGE_LIST_OK = 34;
    static final int MESSAGE_FORBIDDEN = 35;


    private RMIClient server;

    /**
     * Set only in listenForOrmiCommands, after the start check passes, and cleared in its finally
     * block.
     */
    private boolean alive = false;

    private RMIProtocol m_protocol;

    public final static String USERNAME = "__XYZ__";
    public final static String PASSWORD = "___ABC___";

    public final static String DOMAINNAME = "DomainName";

    protected RMIConnection(RMIClient server) {
        this.server = server;

        // Each connection gets its own protocol object, built from the client's interceptor
        // manager.
        m_protocol = new RMIProtocol(server.getInterceptorManager());
    }

    protected RMIConnection(RMIConnection other) {
        // Only the client is copied; the new connection builds a fresh protocol.
        this(other.server);
    }

    boolean isAlive() {
        return this.alive;
    }

    public void run() {
        Thread currentThread = Thread.currentThread();
        String oldThreadName = currentThread.getName();

        try {
            // The renamed thread gets its old name back in finally, even if the loop throws.
            currentThread.setName(getConnectionThreadName(currentThread));
            listenForOrmiCommands();

        } catch (Throwable t) {
            // Anything that escapes the loop, Errors included, is logged and not rethrown.
            RMIMessages.finerThrowable("Uncaught exception RMIConnectionThread",
                                       t);
        } finally {
            m_logger.log(Level.FINE, "RMIConnectionThread Done ",
                         getTransport().getDisconnectMessage());
            currentThread.setName(oldThreadName);
        }
    }

    protected void listenForOrmiCommands() {
        // A transport that is not connected ends the method before any thread setup.
        if (!getTransport().isConnected())
            return;

        initializeConnectionThread();

        try {
            // The subclass may refuse to start the loop; alive then stays false.
            if (!mayStartConnectionThread())
                return;

            alive = true;

            // One message per pass; the loop ends once the transport reports it is disconnected,
            // for example after a disconnect command.
            while (getTransport().isConnected()) {
                handleCommand(this.receiveInputMessage());
            }

        } catch (IOException e) {
            // A read or handling failure disconnects using its message, or a default text when the
            // message is null.
            disconnect((e.getMessage() == null) ? "RMIConnection Disconnected" :
                       e.getMessage(), true);

            RMIMessages.finerThrowable(e);
        } catch (RuntimeException t) {
            disconnect((t.getMessage() == null) ? "RMIConnection Disconnected" :
                       t.getMessage(), true);
            RMIMessages.finerThrowable(t);
        } finally {
            alive = false;
            // Per-thread state is cleared however the loop ends.
            CommonThreadState.getCurrent().reset();
        }
    }

    protected abstract RmiCommandSource.MessageIn receiveInputMessage() throws IOException;

    private void handleCommand(RmiCommandSource.MessageIn messageIn)
            throws IOException {
        ClassLoaderObjectInputStream in = messageIn.getInputStream();
        try {
            int command = readCommand(in);
            // A negative value means the read found no command; the message is skipped and the
            // loop condition decides whether to go on.
            if (command >= 0) {
                if (m_logger.isLoggable(Level.FINEST))
                    m_logger.log(Level.FINEST, "received command {0}",
                                 new Integer(command));
                processReceivedCommand(command, in);
            }
        } catch (InterruptedIOException e) {
            // A timed-out read (SocketTimeoutException is an InterruptedIOException) is not fatal
            // unless the subclass disconnects on interrupt.
            handleInterrupt();
        } 
    }


    private int readCommand(ClassLoaderObjectInputStream in)
            throws IOException {

        try {
            int command = in.read();
            // End of stream on a live transport becomes an EOFException, which ends the loop
            // through its IOException handler; on a closed transport -1 is returned quietly.
            if (command < 0 && getTransport().isConnected())
                throw new EOFException();
            if (m_logger.isLoggable(Level.FINEST))
                m_logger.log(Level.FINEST, "Read command: {0}",
                             new Integer(command));
            return command;
        } catch (NullPointerException e) {
            // While connected the NullPointerException becomes -1; otherwise it is rethrown and
            // reaches the loop's RuntimeException handler.
            if (getTransport().isConnected())
                return -1;
            else
                throw e;
        } 
    }


    public synchronized void handleInterrupt() {
        // Disconnects with "Timed out" only when the subclass allows it; otherwise the interrupted
        // read is ignored.
        if (this.isDisconnectOnInterrupt())
            disconnect("Timed out", false);
    }

    protected abstract RmiTransport getTransport();

    protected abstract boolean isDisconnectOnInterrupt();

    public abstract void processReceivedCommand(int command,
                                         ClassLoaderObjectInputStream in) throws IOException;

    void handleOrmiCommand(int command, ClassLoaderObjectInputStream in) throws IOException {
        switch (command) {
        case MESSAGE_DISCONNECT:
            // Read with IOUtils.readUTF, matching how writeDisconnectMessage writes the text.
            String message = IOUtils.readUTF(in);
            receiveDisconnect(message);
            break;
        case MESSAGE_SET_DOMAIN:
            receiveDomainSetting(in.readUTF());
            break;
        case MESSAGE_TRANSACTION_COMMAND:
            // The transaction payload is consumed and discarded, so the stream stays positioned at
            // the next message.
            handleBackwardsCompatabilityForOldTxPropagation(in);
            break;
        default:
            throw new IOException("Unknown command: " + command);
        }
    }


    /**
     * Sends a disconnect message to the peer, closes the data streams and
     * resets the transport state.
     */
    public void disconnect(String disconnectMessage, boolean setErrorOnCall) {
        // Calling again once disconnected does nothing, so no second message is sent.
        if (!getTransport().isConnected())
            return; // Already disconnected

        // The message has to go out before the streams are closed, or there would be nothing left
        // to write it to.
        writeDisconnectMessage(disconnectMessage);
        getTransport().closeDataStreams();
        resetState(disconnectMessage);
    }

    protected void receiveDisconnect(String disconnectMessage) {
        // The peer has already sent its disconnect, so nothing is sent back; only local state is
        // cleared.
        getTransport().closeDataStreams();
        resetState(disconnectMessage);
    }

    private void writeDisconnectMessage(String disconnectMessage) {
        m_logger.log(Level.FINER, "Preparing to send disconnect message: {0}",
                     disconnectMessage);
        // The object stream is preferred; the raw output stream is the fallback when there is
        // none.
        OutputStream writeOut = getTransport().getObjectOutputStream();
        if (writeOut == null)
            writeOut = getTransport().getOutputStream();
        if (writeOut == null || !getTransport().isConnected())
            return;
        // Locking the stream keeps this frame from interleaving with other writers that
        // synchronize on the same stream.
        synchronized (writeOut) {


            try {

                RmiTransport.MessageOut message = getProtocol().createRequest(getTransport(), this);
                // Frame layout: MESSAGE_DISCONNECT as a compressed int, followed by the text as
                // UTF.
                IOUtils.writeCompressedInt(message.getOutputStream(), MESSAGE_DISCONNECT);

                IOUtils.writeUTF(message.getOutputStream(), disconnectMessage);
                message.send();
            } catch (IOException e) {
                // A failed send is only logged, so disconnect still closes the streams and resets
                // state.
                m_logger.log(Level.FINE, "Unable to send disconnect message: IOException {0}",
                             e.getMessage());
            }

        }
    }

    public boolean equals(Object otherObject) {

        try {
            // Two connections are equal when their transports are equal; an object of another type
            // gives false through the ClassCastException.
            RMIConnection other = (RMIConnection)otherObject;
            return this.getTransport().equals(other.getTransport());
        } catch (ClassCastException e) {
            return false;
        }
    }

    protected void resetState(String disconnectMessage) {
        getTransport().disconnect(disconnectMessage);
    }

    public RMIClient getServer() {
        return server;
    }


    protected boolean isCommand(int command) {
        for (int i = 0; i < ORMI_COMMANDS.length; ++i) {
            if (command == ORMI_COMMANDS[i])
                return true;
        }

        return false;
    }

    protected void writeCommandByte(ObjectOutputStream out, int command) throws IOException {
        out.write(command);
    }

    /**
     * Reads a status byte; throws an EOFException at the end of the stream.
     */
    protected int readStatus(ObjectInputStream in) throws IOException {

        int status = in.read();

        // Unlike readCommand, end of stream here is always an EOFException, whatever the transport
        // state.
        if (status < 0)
            throw new EOFException();

        if (m_logger.isLoggable(Level.FINEST))
            m_logger.log(Level.FINEST, "Read status: {0}", new Integer(status));

        return status;
    }

    private void handleBackwardsCompatabilityForOldTxPropagation(ClassLoaderObjectInputStream in) throws IOException {
        // The leading status byte is read and discarded; then a boolean says whether the
        // transaction data follows.
        readStatus(in);

        /**
         * The old protocol has bytes appended to it's tx data - skip those.
         */
        if (in.readBoolean()) {
            in.readLong(); // txId

            // Length-prefixed block: a size of 12 must skip exactly 12 bytes, and a short skip
            // fails rather than leave the stream misaligned.
            long size = in.readShort();
            long skipped = in.skip(size);

            if (skipped != size)
                throw new IOException("Exception occurred stripping old tx data for backwards compatability.");

            in.readBoolean(); // seenAfterCompletion
            in.readBoolean(); // createdTransactionContext
        }
    }

    /**
     * True for both a call and its response.
     */
    public static boolean isMethodInvocationCommand(int command) {
        return command == RMIConnection.MESSAGE_METHOD_INVOCATION ||
               command == RMIConnection.MESSAGE_INVOCATION_RESPONSE;
    }

    /**
     * Only lookup, invocation and bind requests qualify; responses and unbind do not.
     */
    public static boolean isMethodLookupBindOrInvocationCommand(int command) {
        return RMIConnection.MESSAGE_LOOKUP_OBJECT == command ||
               RMIConnection.MESSAGE_METHOD_INVOCATION == command ||
               RMIConnection.MESSAGE_BIND_OBJECT == command;
    }

    protected abstract void initializeConnectionThread();

    protected abstract String getConnectionThreadName(Thread currentThread);

    protected abstract boolean mayStartConnectionThread() throws IOException;

    protected RMIProtocol getProtocol() {
        return this.m_protocol;
    }

    protected abstract void receiveDomainSetting(String domain);

    protected RMIOutputStream getOut() {
        return getTransport().getObjectOutputStream();
    }

    static Class rmiConnectionClass;

    /**
     * The same lazy class resolution that the logger field uses; failures escape unchecked through
     * sneakyThrow.
     */
    static Class classForName(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException classnotfoundexception) {
                throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
                }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The erased cast rethrows any Throwable as is without declaring it.
     */
    private static <T extends Throwable>RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T)e;
    }
}
