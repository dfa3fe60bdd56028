/*
 * Keeps a fixed table of named settings for the messaging layer. Each setting is read once from a
 * JVM system property while the class initializes, and it falls back to a built-in default when
 * the property is absent, cannot be parsed or is rejected by its validator. Static initialization
 * runs in textual order: first the two shared validators, then the table, whose constructors call
 * load, then the trace logger, and last the static block that indexes the table by property name
 * into s_map. Lookups go through findKnob, getKnob and setKnob, and setting a value succeeds only
 * for entries built as runtime configurable. The documented entries can be exported through state,
 * gathered into a map of runtime-configurable values, or rendered as help text by makeString and
 * main.
 */
package com.dorbevel.server.jms;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

//---------------------------------------------------------------------
//   KNOBS
//---------------------------------------------------------------------

/** Control knobs for configuring OC4J JMS.  Each knob is a system
    property name of the form 'oc4j.jms.<...>', together with the type
    of the JVM property, an optional validator, the default value,
    where it can/should be set, and a description text.

    If a knob is not documented, it will not be displayed by the
    main() method in this class.  Only knobs marked as runtime
    configurable can have their value changed through setValue().
**/

/* package */ final class Knobs implements Comparable {

    /**
     * Shared by the long knobs whose value must be strictly positive. It runs on parsed properties
     * at startup and on values passed to setValue, but never on the default given to the
     * constructor, so a default may lie outside the accepted range.
     */
    private final static KnobValidator POSITIVELONG_VALIDATOR =
        new KnobValidator() {
            // Casts to Long, so a setValue caller must pass a Long for these knobs. Any other
            // wrapper type fails here with ClassCastException instead of the range message.
            public Object validate(Object o) {
                // Unboxing happens in the comparison below, so a null argument fails with
                // NullPointerException before the range is checked.
                Long lahng = (Long)o;
                // 1 passes, while 0 and -5 both throw. Inside load the throw is caught and the
                // default is kept, so a property of -5 for serverPoll leaves the value at 15000.
                if ( lahng <= 0L ) {
                    throw new IllegalArgumentException(
                                  "Expecting integer greater than 0, but got " +
                                  lahng);
                }
                // Returns the very object it was given, and the caller stores whatever comes back
                // as the knob's value.
                return lahng;
            }
        };
    
    /**
     * Same contract as the long validator, but for int knobs such as the listener attempt count: a
     * value of 0 or less is rejected with IllegalArgumentException.
     */
    private final static KnobValidator POSITIVEINTEGER_VALIDATOR =
        new KnobValidator() {
            public Object validate(Object o) {
                // The cast demands an Integer, so a Long or a String passed through setValue fails
                // here with ClassCastException.
                Integer integer = (Integer)o;
                // For reconnectAttempts, whose default is 0, a property of 0 or -1 is rejected and
                // load falls back to that same default of 0, while 3 is accepted and stored.
                if ( integer <= 0 ) {
                    throw new IllegalArgumentException(
                                  "Expecting integer greater than 0, but got " +
                                  integer);
                }
                return integer;
            }
        };

    /**
     * Property names of the knobs. Each constant is used by exactly one table entry and becomes
     * that entry's key in s_map, so getKnob and setKnob must be called with these exact,
     * case-sensitive strings.
     */
    static final String SERVER_POLL          = "oc4j.jms.serverPoll";
    static final String MESSAGE_POLL         = "oc4j.jms.messagePoll";
    static final String EXPIRATION_INTERVAL  = "oc4j.jms.expirationInterval";
    static final String LISTENER_ATTEMPTS    = "oc4j.jms.listenerAttempts";
    static final String MAX_OPEN_FILES       = "oc4j.jms.maxOpenFiles";
    static final String INTRA_SESSION        = "oc4j.jms.intraSession";
    static final String USE_UUID             = "oc4j.jms.useUUID";
    static final String LAZY_SYNC            = "oc4j.jms.lazySync";
    static final String SAVE_ALL_EXPIRED     = "oc4j.jms.saveAllExpired";
    static final String USE_SOCKETS          = "oc4j.jms.useSockets";
    static final String SOCKET_BUFSIZE       = "oc4j.jms.socketBufsize";
    static final String USE_PERSISTENCE      = "oc4j.jms.usePersistence";
    static final String DO_GC                = "oc4j.jms.doGc";
    static final String DEBUG                = "oc4j.jms.debug";
    static final String DEBUG_WAIT           = "oc4j.jms.debugWait";
    static final String PRINTSTACKTRACE      = "oc4j.jms.printStackTrace";
    static final String J2EE14               = "oc4j.jms.j2ee14";
    static final String PSEUDO_TRANSACTION_ENLISTMENT = "oc4j.jms.pseudoTransactionEnlistment";
    static final String NO_DMS               = "oc4j.jms.noDms";
    static final String NO_JMX               = "oc4j.jms.noJmx";
    static final String COMPUTE_MSGSIZE      = "oc4j.jms.computeMsgsize";
    static final String FORCE_RECOVERY       = "oc4j.jms.forceRecovery";
    static final String PAGING_THRESHOLD     = "oc4j.jms.pagingThreshold";
    static final String FORCE_PERSISTENCE    = "oc4j.jms.forcePersistence";
    static final String RECONNECT_ATTEMPTS   = "oc4j.jms.reconnectAttempts";
    static final String RECONNECT_WAIT       = "oc4j.jms.reconnectWait";
    static final String HTTP_INITIAL_RESEND_INTERVAL =
        "oc4j.jms.httpInitialResendInterval";
    static final String HTTP_MAX_RESEND_INTERVAL =
        "oc4j.jms.httpMaxResendInterval";
    static final String HTTP_RESPONSE_TIMEOUT =
        "oc4j.jms.httpResponseTimeout";
    static final String CHECK_PERMISSIONS    = "oc4j.jms.checkPermissions";
    static final String REMEMBER_ALL_XIDS    = "oc4j.jms.rememberAllXids";
    
    /**
     * System property name. It is also the sort key for compareTo and the key under which the
     * static block registers this knob.
     */
    private final String          m_prop;
    /**
     * Primitive type name handed to makeWrappedPrimitive when the property is parsed; it decides
     * the wrapper class of the value, e.g. "long" yields a Long and "double" a Double.
     */
    private final String          m_type;
    /**
     * Value used whenever the property is absent, unparseable or rejected. It is never passed
     * through the validator.
     */
    private final Object          m_def;
    /**
     * The only mutable field. It is set once by load during construction and afterwards changed
     * only through setValue, so it holds either the default, a parsed property value that passed
     * validation, or a value stored by setValue.
     */
    private       Object          m_val;
    /**
     * One of the two placement labels declared below. It is used only as the Where line of
     * toString; nothing in this class branches on it.
     */
    private final String          m_where;
    /**
     * Undocumented knobs are left out of makeString, state and getRuntimeConfigKnobs, but
     * findKnob, getKnob and setKnob still reach them.
     */
    private final boolean         m_isdocumented;
    /**
     * Gate checked first in setValue. Every knob built with the six-argument constructor has this
     * set to false.
     */
    private final boolean         m_runtimeConfig;
    /**
     * Help text printed by toString. It may be empty, as it is for debugWait.
     */
    private final String          m_msg;
    /**
     * Null means no check, so load and setValue store any value as is. In the table, every knob
     * without a validator is a boolean one, and every non-boolean knob has one.
     */
    private final KnobValidator   m_validator;

    /**
     * Placement labels stored in m_where and displayed by toString.
     */
    final static String JMS_CLIENT  = "JMS client";
    final static String OC4J_SERVER = "OC4J server";
    
    /**
     * Shorthand for knobs that have no validator and cannot be changed at runtime; it delegates to
     * the full constructor with null and false for those two slots.
     */
    private Knobs (String          prop,
                   String          type,
                   Object          def,
                   String          where,
                   boolean         isdocumented,
                   String          msg)
    {
        this (prop, type, null, def, where, isdocumented, false, msg);
    }
    
    /**
     * Full constructor. It reads the system property immediately, so each knob's value is fixed
     * during class initialization unless setValue changes it later.
     */
    private Knobs (String          prop,
                   String          type,
                   KnobValidator   kv,
                   Object          def,
                   String          where,
                   boolean         isdocumented,
                   boolean         runtimeConfig,
                   String          msg)
    {
        // load receives m_prop, m_type, m_validator and m_def as arguments, so all of them must be
        // assigned before the final line reads them.
        m_prop            = prop;
        m_type            = type;
        m_def             = def;
        m_where           = where;
        m_msg             = msg;
        m_validator       = kv;
        m_isdocumented    = isdocumented;
        m_runtimeConfig   = runtimeConfig;
        // Runs while s_knobs is being built, before s_trace_logger exists, so any failure inside
        // load falls back to the default without a log entry.
        m_val             = load(m_prop, m_type, m_validator, m_def);
    }

    /**
     * Builds a fresh HashMap from property name to current value for each knob that is both
     * runtime configurable and documented. For example, serverPoll is included, while
     * socketBufsize (documented but fixed) and checkPermissions (changeable but undocumented) are
     * left out. Putting into the returned map does not change any knob.
     */
    static Map getRuntimeConfigKnobs() {
        HashMap knobMap = new HashMap();
        // Linear scan over the whole table. Iteration order of the resulting HashMap need not
        // match table order.
        for(int i = 0; i < s_knobs.length; i++) {
            if (s_knobs[i].m_runtimeConfig && s_knobs[i].m_isdocumented)
                knobMap.put(s_knobs[i].getProperty(),
                            s_knobs[i].getValue());
        }
        return knobMap;
    }

    /**
     * Orders knobs alphabetically by property name using String.compareTo. A null or non-knob
     * argument returns -1, which places this knob before it.
     */
    public int compareTo(Object o) {
        // instanceof is already false for null, so the explicit null test only makes that case
        // visible.
        if (o == null || !(o instanceof Knobs))
            return -1;

        return m_prop.compareTo(((Knobs)o).m_prop);
    }

    /**
     * Property name, used as the s_map key and as the key in the map from getRuntimeConfigKnobs.
     */
    String getProperty () {
        return m_prop;
    }

    /**
     * Type name exactly as written in the table, e.g. "long"; it is a string, not a Class object.
     */
    String getType () {
        return m_type;
    }

    /**
     * Default as stored at construction. When a valid property was supplied, this differs from
     * getValue, which is why toString shows both.
     */
    Object getDefault () {
        return m_def;
    }

    /**
     * Current wrapped value. For defaults and parsed properties its class follows m_type: Long for
     * long, Integer for int, Double for double, Boolean for boolean.
     */
    Object getValue () {
        return m_val;
    }

    /**
     * Replaces the value only for knobs built as runtime configurable; the others throw
     * IllegalStateException with a message that includes the property name. Unlike load, no text
     * parsing happens here, so callers must already pass the wrapper object that matches m_type.
     */
    void setValue (Object newValue) {
        // Checked before any validation, so a fixed knob rejects even a value that would be valid,
        // such as a Long of 20000 for reconnectWait.
        if (!m_runtimeConfig) {
            throw new IllegalStateException(
              JMSMessages.getMessage("J2EE JMS-02620", m_prop));
        }
        
        // With a validator, m_val is assigned only after validate returns, so a rejected value
        // throws and leaves the previous value in place. For example, setValue(new Double(1.5)) on
        // pagingThreshold keeps the old threshold.
        if (m_validator != null) {
            m_val = m_validator.validate(newValue);
        }
        else {
            // Without a validator any object, including null or a mismatched wrapper type, is
            // stored unchanged.
            m_val = newValue;
        }
    }

    String getWhere () {
        return m_where;
    }

    String getMessage () {
        return m_msg;
    }

    /**
     * Formats one knob as a labelled block that shows both the default and the current value, so a
     * runtime change is visible, and ends with the help text and a newline. makeString joins these
     * blocks.
     */
    public String toString () {
        // The empty-string pieces contribute no characters: after the Explanation label come a
        // blank line, the help text and a final newline.
        return "JVM property:  " + getProperty() + "\n" +
               "Type:          " + getType() + "\n" +
               "Default:       " + getDefault() + "\n" +
               "Current value: " + getValue() + "\n" +
               "Where:         " + getWhere() + "\n" +
               "Explanation:" + "\n" +
               "" + "\n" +
               "" + getMessage() + "\n" +
               "" + "";
    }
    
    /**
     * Index from property name to knob, filled by the static block at the end of the class. It
     * stays empty while the table entries are being constructed, so findKnob returns null for
     * every name until that block has run.
     */
    private static final Map    s_map    = new HashMap();
    /**
     * All knobs in declaration order, which is also the output order of makeString and state.
     * Six-argument entries have no validator and are fixed after startup; eight-argument entries
     * give validator, documented flag and runtime flag in that order, after the type and before
     * the default and placement.
     */
    private static final Knobs  s_knobs[] = {
        new Knobs (SERVER_POLL,
                   "long",
                   POSITIVELONG_VALIDATOR,
                   new Long(15000L),
                   JMS_CLIENT,
                   true,
                   true,
                   "Control the time interval, in milliseconds, over which a JMS client\n" +
                   "connection polls the OC4J server to see if the server is still alive.\n" +
                   "If a server death is detected, the JMS client connection will attempt\n" +
                   "to invoke its exception listener (if one has been configured).\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients) and remains in effect for all JMS connections within that\n" +
                   "JVM.\n" +
                   "\n" +
                   "Unreasonable values for the server poll interval (i.e. 0 or negative)\n" +
                   "will be ignored and the default used.\n"),
        new Knobs (MESSAGE_POLL,
                   "long",
                   POSITIVELONG_VALIDATOR,
                   new Long(1000L),
                   JMS_CLIENT,
                   true,
                   true,
                   "Control the time interval, in milliseconds, of the maximum amount of\n" +
                   "time a JMS client message consumer will wait during blocking receives\n" +
                   "and message listeners, before polling the OC4J server to see if the\n" +
                   "receive can be satisfied.\n" +
                   "\n" +
                   "This value does not apply to \"receiveNoWait()\".\n" +
                   "\n" +
                   "This value applies to a timed receive only if the wait interval\n" +
                   "specified in the receive call is larger than the poll interval.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients) and remains in effect for all JMS consumers within that\n" +
                   "JVM.\n" +
                   "\n" +
                   "Unreasonable values for the message poll interval (i.e. 0 or negative)\n" +
                   "will be ignored and the default used.\n"),
        new Knobs (EXPIRATION_INTERVAL,
                   "long",
                   POSITIVELONG_VALIDATOR,
                   new Long(60000L),
                   OC4J_SERVER,
                   false,
                   false,
                   "Control the time interval, in milliseconds, at which the OC4J JMS\n" +
                   "server-side message expiration task will run.  A JMS client will never\n" +
                   "see expired messages, regardless of the value of this interval, but the\n" +
                   "expired message objects themselves will be cleaned out of the server\n" +
                   "(and persistence files, if any) only periodically, as controlled by\n" +
                   "this interval.\n" +
                   "\n" +
                   "Excessively frequent expiration can degrade server performance.\n" +
                   "\n" +
                   "The system property should be set when starting the OC4J server, and\n" +
                   "remains in until the server is shutdown.\n" +
                   "\n" +
                   "Unreasonable values for the expiration interval (i.e. 0 or negative)\n" +
                   "will be ignored and the default used.\n"),
        new Knobs (LISTENER_ATTEMPTS,
                   "int",
                   POSITIVEINTEGER_VALIDATOR,
                   new Integer(5),
                   JMS_CLIENT,
                   true,
                   true,
                   "Control the maximum number of times a message will be delivered by a\n" +
                   "JMS session to a message listener before considering the message to\n" +
                   "have been `processed'.\n" +
                   "\n" +
                   "A session does not consider a message to have been successfully\n" +
                   "processed by a listener until the listener returns from the call to\n" +
                   "`onMessage()' without throwing any exceptions (or throwing exceptions\n" +
                   "only after invoking one of `commit()', `rollback()', or `recover()' on\n" +
                   "the session delivering the message, or invoking `acknowledge()' on the\n" +
                   "message itself).\n" +
                   "\n" +
                   "If the listener does throw exceptions (as above), the session will\n" +
                   "attempt to immediately redeliver the original message to the listener\n" +
                   "(no JMS headers in the message will be changed, and all changes made to\n" +
                   "the message by the previous invocation of the listener will be\n" +
                   "discarded).\n" +
                   "\n" +
                   "After the maximum number of attempts has been reached, the session will\n" +
                   "move the message to the OC4J JMS exception queue, and proceed to the\n" +
                   "next message.  When moving the undeliverable message to the exception\n" +
                   "queue, OC4J will use the delivering session for message enqueue---this\n" +
                   "means that if the session is later recovered or rolledback, the\n" +
                   "exception message will be removed from the exception queue, and the\n" +
                   "original message (with appropriate redelivery properties updated) will\n" +
                   "be retained in the original destination.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients) and remains in effect for all JMS consumers within that\n" +
                   "JVM.\n" +
                   "\n" +
                   "Unreasonable values for the listener attempts value (i.e. 0 or negative)\n" +
                   "will be ignored and the default used.\n"),
        new Knobs (MAX_OPEN_FILES,
                   "int",
                   POSITIVEINTEGER_VALIDATOR,
                   new Integer(64),
                   OC4J_SERVER,
                   true,
                   true,
                   "Control the maximum number of persistence files that the OC4J server\n" +
                   "will keep open at any given time.\n" +
                   "\n" +
                   "Persistence files are used to store messages sent to non-temporary\n" +
                   "destinations that have been configured (via `config/jms.xml') to use\n" +
                   "file-based persistence.\n" +
                   "\n" +
                   "In order to limit the number of open files (and open file descriptors),\n" +
                   "the OC4J server will not keep open more than the configured maximum\n" +
                   "number of files.  If more persistent destinations are configured and\n" +
                   "accessed, the OC4J server will use an LRU scheme to close those files\n" +
                   "not in use and (re)open files for use by other destinations as\n" +
                   "necessary.\n" +
                   "\n" +
                   "The maximum number of open files does not limit the total number of\n" +
                   "destinations (persistent or otherwise) that can be configured and used\n" +
                   "in an OC4J server.\n" +
                   "\n" +
                   "This parameter also does not apply to temporary destinations since\n" +
                   "these destinations cannot be persistified.\n" +
                   "\n" +
                   "The system property should be set when starting the OC4J server, and\n" +
                   "remains in until the server is shutdown.\n" +
                   "\n" +
                   "Unreasonable values for the maximum number of open files (i.e. 0 or\n" +
                   "negative) will be ignored and the default used.\n"),
        new Knobs (INTRA_SESSION,
                   "boolean",
                   new Boolean(true),
                   OC4J_SERVER,
                   false,
                   "Control if a message can be sent and subsequently received in the same\n" +
                   "transaction within a transacted session.\n" +
                   "\n" +
                   "By default, sent messages are visible for receives within the same\n" +
                   "transaction/transacted session, even before commit.\n" +
                   "\n" +
                   "The system property should be set when starting the OC4J server, and\n" +
                   "remains in effect for all JMS clients (application, web, and ejb),\n" +
                   "until the server is shutdown.\n" +
                   "\n" +
                   "JMS client-side behavior w.r.t. intra-session visibility of messages is\n" +
                   "controlled by the OC4J server setting.\n"),
        new Knobs (USE_UUID,
                   "boolean",
                   new Boolean(false),
                   JMS_CLIENT,
                   false,
                   "Control whether to use a cryptographically secure, but significantly\n" +
                   "resource/time expensive, universally unique identifier (UUID) generator\n" +
                   "in the OC4J JMS server and all JMS clients.\n" +
                   "\n" +
                   "UUIDs offer better guarantees of uniqueness and do not leak information\n" +
                   "about the system.\n" +
                   "\n" +
                   "If UUIDs are disabled, the OC4J JMS server and all JMS clients assume\n" +
                   "that the value:\n" +
                   "\n" +
                   "hostname.UID\n" +
                   "\n" +
                   "is unique prefix across all JVMs and hosts.  The `UID' is an intra-host\n" +
                   "unique ID as generated by `java.rmi.server.UID'.  The JDK documents the\n" +
                   "conditions under which UID is intra-host unique.  The `hostname.UID'\n" +
                   "prefix is used within each JVM to generate unique IDs.\n" +
                   "\n" +
                   "If the condition of uniqueness does not hold true, very bad things can\n" +
                   "happen at the JMS client and the OC4J server.\n" +
                   "\n" +
                   "Caveat user.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients) and remains in effect for all JMS operations within that\n" +
                   "JVM.\n"),
        new Knobs (LAZY_SYNC,
                   "boolean",
                   new Boolean(false),
                   OC4J_SERVER,
                   false,
                   "Flush data to persistence files only at significant commit/rollback\n" +
                   "points.  Normal data writes will be buffered.\n" +
                   "\n" +
                   "Enabling lazy syncs can significantly improve the performance of\n" +
                   "persistent JMS destinations, but may result in greater corruption of\n" +
                   "messages and transactions, depending on how much data the IO subsystem\n" +
                   "buffers, how much data is partially written to disk (partial writes are\n" +
                   "dangerous since they are equivalent to corrupted writes when a failure\n" +
                   "occurs), and in what order the buffered data is written to files.\n" +
                   "\n" +
                   "Caveat user.\n" +
                   "\n" +
                   "The system property should be set when starting the OC4J server, and\n" +
                   "remains in effect for all JMS clients (application, web, and ejb),\n" +
                   "until the server is shutdown.\n"),
        new Knobs (SAVE_ALL_EXPIRED,
                   "boolean",
                   null,
                   new Boolean(false),
                   OC4J_SERVER,
                   true,
                   true,
                   "Save all expired messages in the OC4J JMS exception queue, even if the\n" +
                   "messages are part of a non-persistent or temporary destination.\n" +
                   "\n" +
                   "By default, only messages on persistent destinations will be saved to\n" +
                   "the exception queue on expiration.\n" +
                   "\n" +
                   "The system property should be set when starting the OC4J server, and\n" +
                   "remains in effect for all JMS clients (application, web, and ejb),\n" +
                   "until the server is shutdown.\n"),
        new Knobs (USE_SOCKETS,
                   "boolean",
                   new Boolean(false),
                   JMS_CLIENT,
                   false,
                   "Control whether to always use TCP/IP sockets to communicate between the\n" +
                   "JMS client and OC4J JMS server.\n" +
                   "\n" +
                   "The default is to use normal procedure calls to communicate between a\n" +
                   "web or ejb client and an OC4J server within the same JVM.\n" +
                   "\n" +
                   "Using TCP/IP or procedures calls are functionally identical, but may\n" +
                   "have different performance characteristics.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients) and remains in effect for all JMS operations within that\n" +
                   "JVM.\n"),
        new Knobs (SOCKET_BUFSIZE,
                   "int",
                   new KnobValidator() {
                  // Enforces only a lower bound, with no upper limit. Because this knob is not
                  // runtime configurable, setValue throws before it ever reaches this validator,
                  // so the check applies only to the property parsed at startup.
                  public Object validate (Object newValue) {
                final int MIN_BUFSIZE = 8 * 1024;
                // Same Integer cast as the shared int validator. A property of 4096 is rejected
                // and the default of 65536 (64 * 1024) stays, while 8192 or 131072 is accepted.
                Integer integer = (Integer)newValue;
                // The accepted range is 8192 or more, since 8 * 1024 = 8192.
                if ( integer < MIN_BUFSIZE ) {
                    throw new IllegalArgumentException(
                                  "Expecting Integer in the range: " +
                                  "bufsize>=" + MIN_BUFSIZE + ", " +
                                  "but got " +
                                  integer);
                }
                return integer;
            }
        },
                   new Integer(64 * 1024),
                   JMS_CLIENT,
                   true,
                   false,
                   "Use the specified buffer size per TCP/IP socket for socket-based\n" +
                   "input/output streams.  This knob is relevant only for remote\n" +
                   "application clients and for OC4J container clients when socket\n" +
                   "communication is forced.\n" +
                   "\n" +
                   "The buffer size per socket is limited to a minimum value of 8kBytes.\n" +
                   "The primary effect of changing buffer size is in the performance of\n" +
                   "message enqueue/dequeue---larger messages will benefit from larger\n" +
                   "buffer sizes.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients) and remains in effect for all JMS operations within that\n" +
                   "JVM.\n"),
        new Knobs (USE_PERSISTENCE,
                   "boolean",
                   new Boolean(false),
                   OC4J_SERVER,
                   false,
                   "Control whether to use file-based persistence for any JMS suitably\n" +
                   "configured destination or for the OC4J JMS exception queue.\n" +
                   "\n" +
                   "By default, file-based persistence is disabled everywhere.  This flag\n" +
                   "must be used to enable file-based persistence in standalone mode, or in\n" +
                   "configurations where there will be no sharing violations of the\n" +
                   "persistence files.\n" +
                   "\n" +
                   "The system property should be set when starting the OC4J server, and\n" +
                   "remains in effect for all JMS clients (application, web, and ejb),\n" +
                   "until the server is shutdown.\n"),
        new Knobs (DO_GC,
                   "boolean",
                   new Boolean(false),
                   JMS_CLIENT,
                   false,
                   "Control whether the JMS libraries and OC4J JMS server will explicitly\n" +
                   "invoke the JVM's garbage collector at specific program points:\n" +
                   "connection creation/termination, and initialization/shutdown.\n" +
                   "\n" +
                   "For well-written JMS programs that clean up their state by calling\n" +
                   "`close()' on all JMS objects they create, this option is not required.\n" +
                   "Badly written JMS programs may need to force garbage collection to\n" +
                   "avoid running out of JVM and operating system resources.\n" +
                   "\n" +
                   "Finally, garbage collection is not a panacea for bad resource\n" +
                   "management, since the JVM never guarantees that finalizers for orphaned\n" +
                   "objects will ever execute.  There is no substiture for well-written\n" +
                   "software.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients) and remains in effect for all JMS operations within that\n" +
                   "JVM.\n"),
        new Knobs (DEBUG,
                   "boolean",
                   null,
                   new Boolean(false),
                   JMS_CLIENT,
                   true,
                   true,
                   "Control whether JMS clients and the OC4J JMS server will log `NORMAL'\n" +
                   "trace events.  By default, NORMAL events are not logged.  Turning on\n" +
                   "tracing will produce copious output useful for debugging, but little\n" +
                   "else.\n" +
                   "\n" +
                   "Other OC4J log events: warnings, errors, and critical errors will\n" +
                   "always be logged regardless of the setting of this knob.\n" +
                   "\n" +
                   "Events are logged to `stderr' always (on remote application clients and\n" +
                   "the OC4J JMS server).  Events generated in the OC4J JMS server are also\n" +
                   "logged to either the `server.log' or `jms.log', depending on when the\n" +
                   "event occurred---events that occur before the JMS server is completely\n" +
                   "initialized may be logged to `server.log'; other events will be logged\n" +
                   "to `jms.log'.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients and the JMS server itself) and remains in effect for all\n" +
                   "operations within that JVM.\n"),
        new Knobs (DEBUG_WAIT,
                   "boolean",
                   null,
                   new Boolean(false),
                   JMS_CLIENT,
                   false,
                   false,
                   ""),
        new Knobs (PRINTSTACKTRACE,
                   "boolean",
                   null,
                   new Boolean(false),
                   JMS_CLIENT,
                   true,
                   true,
                   "Control whether JMS clients and the OC4J JMS server will print, to\n" +
                   "stderr, the stack trace of exceptions thrown, caught internally, and\n" +
                   "logged.\n" +
                   "\n" +
                   "By default, only the exception message is printed to stderr.  Detailed\n" +
                   "exception stack traces are written only to the server-side logs (for\n" +
                   "exceptions thrown on the OC4J JMS server).\n" +
                   "\n" +
                   "This control knob does not affect exceptions that are not logged but\n" +
                   "propagated to the client .\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients and the JMS server itself) and remains in effect for all\n" +
                   "operations within that JVM.\n"),
        new Knobs (J2EE14,
                   "boolean",
                   null,
                   new Boolean(true),
                   JMS_CLIENT,
                   false,
                   true,
                   "Control whether JMS clients and the OC4J JMS server implement the\n" +
                   "restrictions imposed by the J2EE 1.4 specification w.r.t the\n" +
                   "interaction of JMS clients and the J2EE vehicle they execute in\n" +
                   "(section J2EE.6.6 in the specification).\n" +
                   "\n" +
                   "The restrictions imposed by J2EE 1.4 pertain primarily to the use of\n" +
                   "listeners, and to the use of multiple active JMS sessions inside a JMS\n" +
                   "connection inside a J2EE server.\n" +
                   "\n" +
                   "J2EE 1.4 compliance will become the default in future, but is not the\n" +
                   "default for J2EE 1.3.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients and the JMS server itself) and remains in effect for all\n" +
                   "operations within that JVM.\n"),
        new Knobs (PSEUDO_TRANSACTION_ENLISTMENT,
                   "boolean",
                   null,
                   new Boolean(false),
                   JMS_CLIENT,
                   false,
                   true,
                   "WARNING: This feature will not exist in 11g.\n" +
                   "\n" +
                   "When true, all JMS Sessions (XA and non-XA) will be enlisted into\n" +
                   "global transactions, which is in violation of J2EE 1.4 and associated specs.\n" +
                   "\n" +
                   "This knob exists to allow pre-existing applications using unsupported,\n" +
                   "non-compliant JMS semantics to continue to run following the implementation\n" +
                   "of fully JMS-compliant behavior in 10.1.3.1.0.\n" +
                   "\n" +
                   "Users are cautioned that enabling this flag will have uncertain results in other\n" +
                   "JMS applications that expect compliant behavior (i.e. BPEL, ESB, etc.).\n" +
                   "\n" +
                   ""),
        new Knobs (NO_DMS,
                   "boolean",
                   null,
                   new Boolean(false),
                   JMS_CLIENT,
                   true,
                   true,
                   "Control whether JMS clients and the OC4J JMS server collect DMS\n" +
                   "statistics or not.  By default, DMS statistics are collected for all\n" +
                   "relevant objects.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients and the JMS server itself) and remains in effect for all\n" +
                   "operations within that JVM.\n"),
        new Knobs (NO_JMX,
                   "boolean",
                   null,
                   new Boolean(false),
                   JMS_CLIENT,
                   false,
                   true,
                   "Control whether JMS clients and the OC4J JMS server perform JMX\n" +
                   "instrumentation or not.  By default, JMX instrumentation is performed\n" +
                   "for all relevant objects.  The setting of this option does not affect\n" +
                   "JMX management of the OC4J JMS server (which is always enabled and\n" +
                   "available).\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients and the JMS server itself) and remains in effect for all\n" +
                   "operations within that JVM.\n"),
        new Knobs (COMPUTE_MSGSIZE,
                   "boolean",
                   new Boolean(false),
                   JMS_CLIENT,
                   false,
                   "Control whether JMS clients and the OC4J JMS server compute a valid\n" +
                   "size (in bytes) for JMS message objects.  Since the computation of\n" +
                   "message size is an expensive operation, it is disabled by default.  DMS\n" +
                   "statistics pertaining to message sizes (and, indirectly, store sizes)\n" +
                   "will be inaccurate unless this control knob is enabled.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients and the JMS server itself) and remains in effect for all\n" +
                   "operations within that JVM.\n"),
        new Knobs (FORCE_RECOVERY,
                    "boolean",
                    null,
                    new Boolean(false),
                    OC4J_SERVER,
                    true,
                    true,
                    "Control whether the OC4J JMS server forcibly recovers corrupted\n" +
                    "persistence files.\n" +
                    "\n" +
                    "Forcible recovery will almost always enable the OC4J JMS server to\n" +
                    "correctly startup and make the persistence files/destinations available\n" +
                    "for use, but at the cost of losing messages and/or masking user\n" +
                    "misconfiguration.  Therefore, forcible recovery is disabled by\n" +
                    "default.  If the OC4J JMS server is unable to correctly recover from\n" +
                    "corrupted persistence files, enabling this knob may help.\n" +
                    "\n" +
                    "The system property should be set when starting the OC4J server, and\n" +
                    "remains in effect for all JMS clients (application, web, and ejb),\n" +
                    "until the server is shutdown.\n"),
        new Knobs (PAGING_THRESHOLD,
                   "double",
                   new KnobValidator() {
            // Closed-range check from 0.0 to 1.0. A value outside it throws; when the value comes
            // from the startup property, load then keeps the default of 1.0.
            public Object validate (Object o) {
                Double dubble = (Double)o;
                // Both ends are accepted: 0.0 and 1.0 pass, while -0.2 and 1.5 throw
                // IllegalArgumentException.
                if ( dubble < 0.0 || dubble > 1.0 ) {
                    throw new IllegalArgumentException(
                                  "Expecting Double in the range: " +
                                  "0<=threshold<=1.0, " +
                                  "but got " +
                                  dubble);
                }
                // Returns the Double unchanged; no rounding or clamping happens here.
                return dubble;
            }
        },
                   new Double(1.0),
                   OC4J_SERVER,
                   true,
                   true,
                   "Control whether the OC4J JMS server will page out message bodies to\n" +
                   "persistence files when the server JVM runs low on memory.\n" +
                   "\n" +
                   "If the value (1-freeMemory/totalMemory) (i.e. the ratio of allocated to\n" +
                   "total memory in the JVM) goes over the value of this control knob, the\n" +
                   "OC4J JMS server will attempt to page out the message bodies.  If the\n" +
                   "value of allocated to total memory in the JVM falls below specified the\n" +
                   "threshold the OC4J JMS server will retain message bodies in JVM\n" +
                   "memory.\n" +
                   "\n" +
                   "By default, no paging is enabled, i.e. the value of the knob is 1.0.\n" +
                   "Setting it to 0.0 forces paging always.  Only message bodies are\n" +
                   "considered for paging---message headers and properties are never\n" +
                   "paged.  Messages sent to non-persistent destinations or having a\n" +
                   "non-persistent delivery mode are never considered for paging.\n" +
                   "\n" +
                   "The system property should be set when starting the OC4J server, and\n" +
                   "remains in effect for all JMS clients (application, web, and ejb),\n" +
                   "until the server is shutdown.\n" +
                   "\n" +
                   "Unreasonable values for the paging threshold (i.e. outside the range\n" +
                   "[0,1]) will be folded to the nearest value in the valid range, i.e.\n" +
                   "negative values will mean 0, and values greater than 1 will mean 1.\n"),
        new Knobs (FORCE_PERSISTENCE,
                   "boolean",
                   new Boolean(false),
                   OC4J_SERVER,
                   false,
                   "Control whether to force file-based persistence for OC4J JMS.\n" +
                   "\n" +
                   "By default, file-based persistence is disabled everywhere.  If this\n" +
                   "flag is enabled, it overrides all other persistence-related settings\n" +
                   "(including other control knobs and the presence/absence of OPMN and\n" +
                   "other clustering services/environments).\n" +
                   "\n" +
                   "The system property should be set when starting the OC4J server, and\n" +
                   "remains in effect for all JMS clients (application, web, and ejb),\n" +
                   "until the server is shutdown.\n"),
        new Knobs (RECONNECT_ATTEMPTS,
                   "int",
                   POSITIVEINTEGER_VALIDATOR,
                   new Integer(0),
                   JMS_CLIENT,
                   true,
                   false,
                   "Control the number of attempts an application-client (or more\n" +
                   "generally, a remote client) will attempt to reconnect to the OC4J JMS\n" +
                   "server, after network communication failure.\n" +
                   "\n" +
                   "By default, the JMS client does not attempt to reconnect with the\n" +
                   "server, and throws a JMSException to the application code, immediately\n" +
                   "after a network communication failure is detected.  In other words, the\n" +
                   "number of reconnect attempts is \"0\".\n" +
                   "\n" +
                   "A positive value indicates that the JMS client will use a combination\n" +
                   "of exponential backoff and reconnects, until the limit has been\n" +
                   "reached, at which time it will throw a JMSException to the\n" +
                   "application.\n" +
                   "\n" +
                   "If any reconnect attempt succeeds, the remote client attempts to\n" +
                   "recreate its pre-failure state (to the extent possible) on the OC4J JMS\n" +
                   "server, and also resets its internal reconnection attempt counter (so\n" +
                   "that subsequent failures will cause reconnection to start from\n" +
                   "scratch).\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients and the JMS server itself) and remains in effect for all\n" +
                   "operations within that JVM.\n" +
                   "\n" +
                   "Unreasonable values for the reconnect attempts (i.e. negative values)\n" +
                   "will be ignored and the default used.\n"),
        new Knobs (RECONNECT_WAIT,
                   "long",
                   POSITIVELONG_VALIDATOR,
                   new Long(30000L),
                   JMS_CLIENT,
                   true,
                   false,
                   "Control the starting wait time for the exponential backoff algorithm\n" +
                   "used by JMS clients in attempting to reconnect with the OC4J JMS server\n" +
                   "after network communication failure.\n" +
                   "\n" +
                   "The 1st reconnection is attempted after the specified wait time.  The\n" +
                   "2nd reconnection is attempted after 2*the specified wait time.  The 3rd\n" +
                   "reconnection is attempted after 2*2*the specified wait time, and so on,\n" +
                   "until the Nth reconnection is attempted after (2**(N-1))*the specified\n" +
                   "wait time.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program, or when starting the OC4J server (for web and ejb\n" +
                   "clients and the JMS server itself) and remains in effect for all\n" +
                   "operations within that JVM.\n" +
                   "\n" +
                   "Unreasonable values for the reconnect attempts (i.e. 0 or negative\n" +
                   "values) will be ignored and the default used.\n"),
        new Knobs (HTTP_INITIAL_RESEND_INTERVAL,
                   "long",
                   POSITIVELONG_VALIDATOR,
                   new Long(5000L),
                   JMS_CLIENT,
                   true,
                   false,
                   "Control the intitial wait time for the backoff algorithm used by\n" +
                   "JMS clients in attempting to reconnect with the JMS HTTP tunnelling\n" +
                   "Servlet after network communication failure.\n" +
                   "\n" +
                   "The 1st reconnection is attempted after the specified wait time.  The\n" +
                   "2nd reconnection is attempted after 2*the specified wait time.  The 3rd\n" +
                   "reconnection is attempted after 2*2*the specified wait time, and so on,\n" +
                   "until the wait time reaches the value specified by the\n" +
                   "oc4j.jms.httpMaxResendInterval value.  Reconnection attempts will\n" +
                   "eventually stop when the sum of all waits is greater than or equal to\n" +
                   "the value of oc4j.jms.httpResponseTimeout.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program and remains in effect for for all operations within\n" +
                   "that JVM.\n" +
                   "\n" +
                   "Unreasonable values for the reconnect attempts (i.e. 0 or negative\n" +
                   "values) will be ignored and the default used.\n"),
        new Knobs (HTTP_MAX_RESEND_INTERVAL,
                   "long",
                   POSITIVELONG_VALIDATOR,
                   new Long(30000L),
                   JMS_CLIENT,
                   true,
                   false,
                   "Control the maximum wait time interval for the backoff algorithm used\n" +
                   "by JMS clients in attempting to reconnect with the JMS HTTP tunnelling\n" +
                   "Servlet after network communication failure.\n" +
                   "\n" +
                   "The 1st reconnection is attempted after the specified wait time.  The\n" +
                   "2nd reconnection is attempted after 2*the specified wait time.  The 3rd\n" +
                   "reconnection is attempted after 2*2*the specified wait time, and so on,\n" +
                   "until the wait time reaches the value specified by the\n" +
                   "oc4j.jms.httpMaxResendInterval value.  Reconnection attempts will\n" +
                   "eventually stop when the sum of all waits is greater than or equal to\n" +
                   "the value of oc4j.jms.httpResponseTimeout.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program and remains in effect for for all operations within\n" +
                   "that JVM.\n" +
                   "\n" +
                   "Unreasonable values for the reconnect attempts (i.e. 0 or negative\n" +
                   "values) will be ignored and the default used.\n"),
        new Knobs (HTTP_RESPONSE_TIMEOUT,
                   "long",
                   POSITIVELONG_VALIDATOR,
                   new Long(600000L),
                   JMS_CLIENT,
                   true,
                   false,
                   "Control the maximum ammount of nterval for the backoff algorithm used\n" +
                   "by JMS clients in attempting to reconnect with the JMS HTTP tunnelling\n" +
                   "Servlet after network communication failure.\n" +
                   "\n" +
                   "The 1st reconnection is attempted after the specified wait time.  The\n" +
                   "2nd reconnection is attempted after 2*the specified wait time.  The 3rd\n" +
                   "reconnection is attempted after 2*2*the specified wait time, and so on,\n" +
                   "until the wait time reaches the value specified by the\n" +
                   "oc4j.jms.httpMaxResendInterval value.  Reconnection attempts will\n" +
                   "eventually stop when the sum of all waits is greater than or equal to\n" +
                   "the value of oc4j.jms.httpResponseTimeout.\n" +
                   "\n" +
                   "The system property should be set when starting a JMS application\n" +
                   "client program and remains in effect for for all operations within\n" +
                   "that JVM.\n" +
                   "\n" +
                   "Unreasonable values for the reconnect attempts (i.e. 0 or negative\n" +
                   "values) will be ignored and the default used.\n"),
        new Knobs (CHECK_PERMISSIONS,
                   "boolean",
                   null,
                   new Boolean(false),
                   OC4J_SERVER,
                   false,
                   true,
                   "Control whether access/authorization checks are performed on enqueue,\n" +
                   "dequeue, or browse operations on JMS destinations.\n" +
                   "\n" +
                   "Authorization is role/destination/operation based.  In other words, an\n" +
                   "operation succeeds only if the current user for the JMS connection has\n" +
                   "been granted the appropriate com.dorbevel.server.jms.JMSPermission for\n" +
                   "the relevant OC4J JMS destination and for the operation currently being\n" +
                   "attempted.\n" +
                   "\n" +
                   "If any of these 3 checks fails, the entire operation fails with a\n" +
                   "JMSSecurityException.\n" +
                   "\n" +
                   "The system property should be set when starting the OC4J server, and\n" +
                   "remains in until the server is shutdown.\n" +
                   "\n"),
        new Knobs (REMEMBER_ALL_XIDS,
                   "boolean",
                   null,
                   new Boolean(false),
                   OC4J_SERVER,
                   false,
                   true,
                   "Control whether the OC4J JMS server remembers the Xids of prepared\n" +
                   "global transaction branches that do not involve any persistent\n" +
                   "destinations.\n" +
                   "\n" +
                   "By default, OC4J JMS remembers and presents to the transaction manager\n" +
                   "(on XAResource.recover()) only those Xids for transaction branches that\n" +
                   "involve at least one persistent destination.  Xids for transaction\n" +
                   "branches that involve only non-persistent and temporary destinations\n" +
                   "are silently discarded since the changes made to these types of\n" +
                   "destinations are never recoverable.\n" +
                   "\n" +
                   "Enabling this control knob will cause the OC4J JMS server to remember\n" +
                   "and recover all Xids (regardless of the mix of persistent,\n" +
                   "non-persistent, and temporary destinations involved in the transaction\n" +
                   "branches).  The commit/rollback recovery of transaction branches that\n" +
                   "do not involve any persistent destinations is a noop.\n" +
                   "\n" +
                   "This option has no relevance to normal XAResource operation.  It is\n" +
                   "meaningful only for crash recovery.\n" +
                   "\n" +
                   "The system property should be set when starting the OC4J server, and\n" +
                   "remains in until the server is shutdown.\n" +
                   "\n")
    };

    /**
     * Declared after s_knobs, so static initialization assigns it only once the whole table
     * exists. Every load call made by the table constructors therefore sees it as null.
     */
    private final static JMSTraceLogger s_traceLogger  = 
      new JMSTraceLogger (Knobs.class);

    /** Look up a control knob.
    **/
    static Knobs findKnob (String name) {
        // Returns the knob registered under the exact property name, or null when there is none.
        // Matching uses String equality in the HashMap, so a name that differs only in case finds
        // nothing.
        return s_map.containsKey(name) ? (Knobs) s_map.get(name) : null;
    }

    /** Get value of a knob.
    **/
    static Object getKnob (String name) {
        // Unknown names yield null. A known name yields the wrapped object, e.g. a Long of 15000
        // for serverPoll when no property was given, which the caller unboxes according to the
        // knob's type.
        Knobs k = findKnob (name);
        return (k == null) ? null : k.getValue();
    }

    /** Set value of a knob.
    **/
    static void setKnob (String name, Object newValue) {
        // Unknown names are ignored without error. A known but fixed knob throws
        // IllegalStateException from setValue, and a value a validator rejects throws
        // IllegalArgumentException.
        Knobs k = findKnob(name);
        // The early return means a misspelled name changes nothing and raises nothing.
        if (k == null) return;
	k.setValue(newValue);
    }
 
    /** Load the value of a named knob.
    **/
    private static Object load (String prop, String type, KnobValidator kv, Object def) {
        // Starts from the default, which is returned unchanged whenever the property is missing or
        // any step below throws.
        Object ret = def;
        try {
            // Goes through the privileged reader below and yields null when the property is not
            // set.
            String   propVal = getProperty (prop);
            Object   val;

            // Only a property that is present can override the default; otherwise nothing is
            // parsed.
            if (propVal != null) {
                // A parse failure surfaces as ClassCastException from makeWrappedPrimitive. For
                // example, "abc" for a long knob is caught below and the default remains.
                val = makeWrappedPrimitive(type, propVal);
                
                // The boolean knobs carry no validator, so a parsed true or false is stored
                // directly.
                if ( kv != null ) {
                    // The validator's return value, not the parsed value, becomes the result, so a
                    // validator could normalize as well as check. The validators in this table
                    // return their input unchanged.
                    ret = kv.validate(val);
                }
                else {
                    ret = val;
                }
            }
        }
        catch (Throwable ex) {
            // the logger is not yet set while the knob table itself is being built
            if (s_traceLogger != null)
                s_traceLogger.fine ("load", ex);
        }
        // load never throws: every failure path above ends here with the default.
        return ret;
    }

    /**
     * Reads a JVM system property inside doPrivileged. When a security manager is installed, only
     * this class's protection domain needs permission to read the property, not every caller on
     * the stack. The result is null when the property is unset.
     */
    static String getProperty(final String prop) {
        return (String)AccessController.doPrivileged(new PrivilegedAction(){
            public Object run() {
                return System.getProperty(prop);
            }
        });
    }
    
    /** Is a given knob documented?
    **/
    boolean isDocumented () {
        // Fixed at construction and read by makeString, state and getRuntimeConfigKnobs to decide
        // what to show.
        return m_isdocumented;
    }
 
    /** Export current state of the documented knobs.
    **/
    static void state (DummyStats jStats) {
        // Walks the table in declaration order and reports each documented knob's property name
        // and current value to jStats.state, always passing true as the third argument.
        for (int i = 0; i < s_knobs.length; i++)
            if (s_knobs[i].isDocumented())
               jStats.state(s_knobs[i].getProperty(), s_knobs[i].getValue(), true);
    }
       
    /** Return the list of all knobs.
    **/
    static Knobs[] getKnobs() {
        // Returns the table array itself, in declaration order, including undocumented knobs.
        return s_knobs;
    }

    /** Make a paragraph about all documented knobs in OC4J JMS.
     **/
    static String makeString() {
        // Builds the full help text by concatenating strings over the documented knobs only, in
        // table order. Undocumented ones such as debugWait and checkPermissions never appear.
        String ret = "OC4J JMS configuration knobs:\n";        
        for (int i = 0; i < s_knobs.length; i++)
                if (s_knobs[i].isDocumented())
                    ret = ret + s_knobs[i].toString();
                
        return ret;
    }

    /**
     * Contract shared by all validators: return the value to store, or throw to reject it. In load
     * a throw keeps the default; in setValue it keeps the previous value.
     */
    private interface KnobValidator {
        Object validate (Object givenValue);
    }

    /**
     * Turns property text into the wrapper object for a primitive type name. The recognized names
     * are boolean, byte, char, double, float, int, long and short. Any other type, or text that
     * cannot be parsed, ends in a ClassCastException whose message carries both the text and the
     * type.
     */
    static Object makeWrappedPrimitive (String type, String text) {
        // Stays null only when no branch assigned it, and that always coincides with cantCast
        // being set, so a null is never returned.
        Object  wrappedValue = null;
        boolean cantCast     = false;

        // Exceptions thrown by the wrapper constructors, such as NumberFormatException, are caught
        // below and turned into the same rejection.
        try {
               // Boolean text must be exactly lower-case true or false: "TRUE" or "yes" matches
               // neither branch, falls to the final else and is rejected, unlike Boolean.valueOf,
               // which would return false. A char likewise needs exactly one character, so "ab"
               // also ends in the final else. Numbers follow each wrapper's own parsing, so " 5"
               // with a leading space fails for int.
               if ( type.equals("boolean") &&
                    text.equals("true") )     wrappedValue = new Boolean (true);
               else if ( type.equals("boolean") &&
                         text.equals("false") ) wrappedValue = new Boolean (false);
               else if ( type.equals("byte") ) wrappedValue = new Byte (text);
               else if ( type.equals("char") &&
                         text.length() == 1 )  wrappedValue = new Character (text.charAt(0));
               else if ( type.equals("double") ) wrappedValue = new Double (text);
               else if ( type.equals("float") ) wrappedValue = new Float (text);
               else if ( type.equals("int") )   wrappedValue = new Integer (text);
               else if ( type.equals("long") )  wrappedValue = new Long (text);
               else if ( type.equals("short") ) wrappedValue = new Short (text);
               else cantCast = true;
        }
        catch ( Throwable ex ) {
               // Any parse exception is folded into the same flag as an unknown type, so callers
               // see a single exception type for every rejection.
               cantCast = true;
        }

        if ( cantCast ) {
            // ClassCastException is thrown even though nothing was cast; load catches it, since it
            // catches Throwable, and keeps the default.
            throw new ClassCastException ( JMSMessages.getMessage ("J2EE JMS-02608", text, type) );
        }

        return wrappedValue;
    }

    /** Print information about all known OC4J JMS control knobs.
    **/
    public static void main (String argv[]) {
        // Prints a version banner, then the help text of every documented knob, and exits the JVM
        // with status 0.
        System.out.println("OC4J JMS 1.1\n");
        System.out.println(makeString());
        System.exit(0);
    }

    static {
        // Runs last in static initialization because it follows s_knobs textually, so every entry
        // already exists when it is indexed. If two entries shared a property name, the later one
        // would replace the earlier in s_map.
        try {
            // s_map is declared before s_knobs, so it has already been created when this loop
            // fills it.
            for (int i=0; i<s_knobs.length; i++) {
                s_map.put(s_knobs[i].getProperty (), s_knobs[i]);
            }
        }
        catch ( Throwable ex ) {
        }
    }
    
}

//---------------------------------------------------------------------
//   END KNOBS
//---------------------------------------------------------------------
