/*
 * Supplies the texts of the JMS server's log and error messages as a table that pairs each message
 * key with a message pattern. The class's own behavior is getContents, which builds that table on
 * every call and hands it to the inherited LogMessageBundle code, so lookup by key is not done
 * here. Each key is "J2EE JMS-" followed by a five-digit number. Each pattern refers to its
 * runtime values through numbered placeholders such as {0}, {1} and {2}. No state is kept between
 * calls.
 */
package com.dorbevel.server.jms;

import oracle.j2ee.logging.JmsMessageIDs;
import oracle.j2ee.util.LogMessageBundle;

/**
 * Implementing JmsMessageIDs brings that interface's constants into scope, but the table below
 * does not use them: every key is written out as a string literal. Renaming a key here without the
 * same change wherever that key is looked up leaves the lookup without a match.
 */
public class JMSMessageBundle_ko extends LogMessageBundle
  implements JmsMessageIDs
{
  /**
   * Each row holds exactly two elements, with the key at index 0 and the pattern at index 1. The
   * protected Object[][] signature has the same shape as java.util.ListResourceBundle.getContents.
   * Suppose a caller formats "J2EE JMS-01701" with java.text.MessageFormat and the arguments
   * "QueueReceiver" and -5. Then {0} becomes QueueReceiver and {1} becomes -5, and the result is:
   * QueueReceiver: invalid receive timeout "-5", should be >= 0.
   */
  protected Object[][] getContents()
  {
    // The array is created inside the method, so each call builds a new outer array. Rows are
    // grouped by the hundreds of the key number. For example, 01200s cover connection and session
    // creation, 01800s cover producer send checks, 01900s cover session acknowledge and XA
    // transaction states, 02500s cover server startup and authentication, 03000s cover persistence
    // file pages, 03200s cover configuration, and 03300s cover http-tunnelling. Within a group,
    // rows are not strictly in key order: 03314 comes before 03313. Prefixes such as [INTERNAL
    // ERROR] or [CONFIGURATION ERROR] are literal text within the pattern. If the patterns are
    // formatted with MessageFormat, a single apostrophe acts as a quote character, so any new text
    // that contains one must double it. None of the current patterns contain an apostrophe. The
    // "\n" escapes in the 02511 pattern split that message across several lines, with {1} and {2}
    // each on its own line.
    Object[][] arrayOfContents = { 
      { "J2EE JMS-01000", 
      "[INTERNAL ERROR] {0}: non-durable consumer found in persistence file." }, 
      { "J2EE JMS-01001", 
      "{0}: cannot recreate consumer that exists as {1}." }, 
      { "J2EE JMS-01100", 
      "[INTERNAL ERROR] {0}: error preparing to read a byte/stream message." }, 
      { "J2EE JMS-01101", 
      "{0}: {1}: invalid length specified for buffer of length \"{2}\"." }, 
      { "J2EE JMS-01102", 
      "[INTERNAL ERROR] {0}: error preparing to write a byte/stream message." }, 
      { "J2EE JMS-01200", 
      "Unable to create a connection to \"{0}:{1}\" as user \"{2}\"." }, 
      { "J2EE JMS-01201", 
      "{0}: durable consumer name cannot be null or empty." }, 
      { "J2EE JMS-01202", 
      "{0}: setClientID(\"{1}\") must be the first method invoked on a JMS connection, and must not be invoked more than once." },

      { "J2EE JMS-01203", 
      "{0}: setClientID(\"{1}\") cannot be called on connection with administratively configured clientID \"{2}\"." },

      { "J2EE JMS-01204", 
      "{0}: cannot call blocking method \"{1}()\" inside a listener." }, 
      { "J2EE JMS-01205", 
      "{0}: cannot create new session inside J2EE container when {1} is currently active." },

      { "J2EE JMS-01206", 
      "[INTERNAL ERROR] {0}: connection is already registered." }, 
      { "J2EE JMS-01207", 
      "{0}: cannot create a consumer with maxMessages \"{1}\", should be > 0." },

      { "J2EE JMS-01300", 
      "{0}: cannot be used with JMS session of type \"{1}\"." }, 
      { "J2EE JMS-01301", 
      "{0}: created from {1}, cannot be used with {2} created from {3}." }, 
      { "J2EE JMS-01302", 
      "{0}: cannot load messages into {1} with null listener." }, 
      { "J2EE JMS-01303", 
      "Failed to load messages from consumer \"{0}\" and session \"{1}\"." },

      { "J2EE JMS-01304", 
      "Failed to get session from server session: {0}." }, 
      { "J2EE JMS-01305", 
      "Failed to create consumer for destination \"{0}\" with selector \"{1}\"." },

      { "J2EE JMS-01306", 
      "{0}: unknown failure while running." }, 
      { "J2EE JMS-01400", 
      "Destination \"{0}\" has invalid type \"{1}\" and cannot be used with OC4J JMS." },

      { "J2EE JMS-01401", 
      "[CONFIGURATION ERROR] {0}: cannot be merged with name \"{1}\"." },

      { "J2EE JMS-01402", 
      "[CONFIGURATION ERROR] {0}: persistence file \"{1}\" cannot be merged with \"{2}\"." },

      { "J2EE JMS-01500", 
      "{0}: cannot acknowledge message with no receive session." }, 
      { "J2EE JMS-01501", 
      "{0}: body is not readable." }, 
      { "J2EE JMS-01502", 
      "{0}: body is not writeable." }, 
      { "J2EE JMS-01503", 
      "{0}: properties are not writeable." }, 
      { "J2EE JMS-01600", 
      "Destination cannot be null." }, 
      { "J2EE JMS-01601", 
      "Topic browsers must specify a valid durable subscriber name." },

      { "J2EE JMS-01602", 
      "{0}: cannot use a closed object." }, 
      { "J2EE JMS-01603", 
      "{0}: enumeration has no more elements." }, 
      { "J2EE JMS-01700", 
      "{0} cannot be used with durable subscription \"{1}\"." }, 
      { "J2EE JMS-01701", 
      "{0}: invalid receive timeout \"{1}\", should be >= 0." }, 
      { "J2EE JMS-01702", 
      "{0}: has listener \"{1}\", cannot invoke synchronous receive()." },

      { "J2EE JMS-01800", 
      "{0}: cannot create a message producer on special destination." },

      { "J2EE JMS-01801", 
      "{0}: delivery mode \"{1}\" is invalid." }, 
      { "J2EE JMS-01802", 
      "{0}: priority \"{1}\" is invalid." }, 
      { "J2EE JMS-01803", 
      "{0}: time-to-live \"{1}\" is invalid." }, 
      { "J2EE JMS-01804", 
      "{0}: cannot send message to {1}, sender has default destination." },

      { "J2EE JMS-01805", 
      "{0}: cannot send message without explicit, non-null destination." }, 
      { "J2EE JMS-01806", 
      "{0}: cannot send null message." }, 
      { "J2EE JMS-01900", 
      "{0}: cannot create destination with null/empty name." }, 
      { "J2EE JMS-01901", 
      "{0}: has \"{1}\" unprocessed messages, cannot disable listener or close session." },

      { "J2EE JMS-01902", 
      "{0}: {1}: recovery scan has not been started." }, 
      { "J2EE JMS-01903", 
      "{0}: {1}: XA flags are invalid for this operation." }, 
      { "J2EE JMS-01904", 
      "{0}: {1}: invalid transaction timeout value." }, 
      { "J2EE JMS-01905", 
      "{0}: {1}: transaction \"{2}\" is active, cannot nest transactions." },

      { "J2EE JMS-01906", 
      "{0}: {1}: cannot specify duplicate xid." }, 
      { "J2EE JMS-01907", 
      "{0}: has \"{1}\" message listeners and cannot be used for synchronous message receives." },

      { "J2EE JMS-01908", 
      "{0}: has \"{1}\" asynchronous consumers, cannot add new listener until {2} is stopped." },

      { "J2EE JMS-01909", 
      "Acknowledge mode \"{0}\" is invalid." }, 
      { "J2EE JMS-01910", 
      "{0}: cannot invoke \"{1}()\" on non-transacted session." }, 
      { "J2EE JMS-01911", 
      "{0}: cannot invoke \"{1}()\" on XASession." }, 
      { "J2EE JMS-01912", 
      "{0}: cannot invoke \"{1}()\", global transaction \"{2}\" is active." },

      { "J2EE JMS-01913", 
      "{0}: cannot invoke \"{1}()\" on transacted session." }, 
      { "J2EE JMS-01914", 
      "{0}: listener \"{1}\" failed to process {2} after \"{3}\" attempts; sending message to exception queue." },

      { "J2EE JMS-01915", 
      "{0}: cannot start \"{1}\", local transction \"{2}\" is active." },

      { "J2EE JMS-01916", 
      "Transaction \"{0}\" in state \"{1}\" cannot state transition according to flags \"{2}\"." },

      { "J2EE JMS-01917", 
      "{0}: cannot forget \"{1}\" since heuristic completions are not supported." },

      { "J2EE JMS-01918", 
      "{0}: cannot send message object {1} to internal OC4J JMS exception queue." },

      { "J2EE JMS-01919", 
      "{0}: unexpected error during session run." }, 
      { "J2EE JMS-01920", 
      "{0}: {1}: cannot enlist non XA-backed session into global transaction.  In order to participate in a global transaction, an XA session must be used" },

      { "J2EE JMS-01921", 
      "{0}: An attempt was made to perform work in a XA-backed session without being enlisted.  Either the session must be enlisted (using the JMS Connector or JMS Adapter) to participate in the global transaction, or a non-XA connection and a non-XA session should be used to not participate in the global transaction." },

      { "J2EE JMS-02000", 
      "[INTERNAL ERROR] {0}: corrupted stream, found object \"{1}\" of invalid type \"{2}\"." },

      { "J2EE JMS-02001", 
      "{0}: readBytes() has not completed reading byte[] field in full." },

      { "J2EE JMS-02100", 
      "{0}: cannot delete since connection is remote." }, 
      { "J2EE JMS-02101", 
      "{0}: cannot delete, still in use by message readers." }, 
      { "J2EE JMS-02102", 
      "{0}: originating connection already closed." }, 
      { "J2EE JMS-02103", 
      "{0}: cannot consume via {1}." }, 
      { "J2EE JMS-02200", 
      "[INTERNAL ERROR] {0}: attach called from \"{1}\" without proper lock." },

      { "J2EE JMS-02201", 
      "[INTERNAL ERROR] {0}: cannot invoke \"{1}()\"." }, 
      { "J2EE JMS-02202", 
      "[INTERNAL ERROR] {0}: cannot unlock \"{1}\" via \"{2}\" without a lock." },

      { "J2EE JMS-02203", 
      "[INTERNAL ERROR] {0}: cannot invoke \"{1}\" via \"{2}\", invalid reference count \"{3}\"." },

      { "J2EE JMS-02250", 
      "JMSPermission: destination name \"{0}\" is invalid." }, 
      { "J2EE JMS-02251", 
      "JMSPermission: actions \"{0}\" specifies an invalid operation \"{1}\"." },

      { "J2EE JMS-02300", 
      "[INTERNAL ERROR] {0}: connection \"{1}\" already active in clientID \"{2}\"." },

      { "J2EE JMS-02301", 
      "[INTERNAL ERROR] {0}: temporary destination \"{1}\" already exists in connection \"{2}\"." },

      { "J2EE JMS-02302", 
      "{0}: temporary destination \"{1}\" does not exist in connection \"{2}\"." },

      { "J2EE JMS-02303", 
      "{0}: cannot recreate or unsubscribe active {1}." }, 
      { "J2EE JMS-02304", 
      "[INTERNAL ERROR] {0}: cannot remove unknown consumer ID \"{1}\"." },

      { "J2EE JMS-02305", 
      "{0}: durable subscriber \"{1}\" unknown in clientID \"{2}\"." },

      { "J2EE JMS-02306", 
      "{0}: destination \"{1}\" is unknown in connection \"{2}\"." }, 
      { "J2EE JMS-02307", 
      "{0}: user \"{1}\" is not authorized for operation \"{2}\" on destination \"{3}\"." },

      { "J2EE JMS-02400", "{0}: remote server is closed." }, 
      { "J2EE JMS-02401", 
      "[INTERNAL ERROR] {0}: is not yet registered." }, 
      { "J2EE JMS-02402", 
      "[PROTOCOL ERROR] {0}: \"{1}\" error, \"{2}\" is unexpected." }, 
      { "J2EE JMS-02403", 
      "{0}: unable to authenticate user \"{1}\"." }, 
      { "J2EE JMS-02404", 
      "[COMMUNICATION ERROR] {0}: {1}: communication error, received invalid command/response code \"{2}\"." },

      { "J2EE JMS-02405", 
      "{0}: transaction on {1} was rolled back by the OC4J JMS server due to an earlier communication error." },

      { "J2EE JMS-02500", 
      "[CONFIGURATION ERROR] {0}: No server socket available to query bind address." },

      { "J2EE JMS-02501", 
      "{0}: failed to authenticate \"{1}/{2}\", no anonymous user." }, 
      { "J2EE JMS-02502", 
      "{0}: failed to authenticate \"{1}/{2}\", no such user." }, 
      { "J2EE JMS-02503", 
      "{0}: failed to authenticate \"{1}/{2}\" via \"{3}\"." }, 
      { "J2EE JMS-02504", 
      "{0}: \"{1}\" is not a valid administrative user authorized for operation \"{2}\"." },

      { "J2EE JMS-02505", 
      "Server shutdown in progress, cached object \"{0}\" does not match \"{1}\"." },

      { "J2EE JMS-02506", 
      "[CONFIGURATION ERROR] {0}: destination \"{1}\" already defined." },

      { "J2EE JMS-02507", 
      "[CONFIGURATION ERROR] {0}: persistence file \"{1}\" already in use by \"{2}\"." },

      { "J2EE JMS-02508", 
      "{0}: \"{1}\" destination(s) specify persistence files, but persistence is disabled.  Restart OC4J with the JVM system property setting -Doc4j.jms.usePersistence=true to enable persistence.  Leave OC4J running as is to not use persistence." },

      { "J2EE JMS-02509", 
      "[CONFIGURATION ERROR] {0}: \"{1}\" already bound to {2}, cannot bind to {3}." },

      { "J2EE JMS-02510", 
      "[INTERNAL ERROR] {0}: cannot allocate a new transaction for session \"{1}\"." },

      { "J2EE JMS-02511", 
      "[CONFIGURATION ERROR] {0}: cannot start OC4J JMS with pending XA transactions and a modified configuration.  The original configuration is:\n{1}\nand the new configuration is:\n{2}\nAll persistent destinations in the original configuration must be present in the new configuration.  Each persistent destination in the original configuration must have an identical definition in the new configuration.  Restart OC4J JMS with the original configuration and complete XA recovery before modifying its configuration." },

      { "J2EE JMS-02512", "jms.xml: port {0} already in use." }, 
      { "J2EE JMS-02513", 
      "Cannot remove the OC4J JMS Exception Queue." }, 
      { "J2EE JMS-02515", 
      "{0}: cannot remove the destination \"{1}\" because it is in use." },

      { "J2EE JMS-02516", 
      "{0}: failed to delete the persistence file \"{1}\" for the destination \"{2}\"." },

      { "J2EE JMS-02517", 
      "Failed to instantiate the JMS Server with ApplicationServer context: {0}" },

      { "J2EE JMS-02518", 
      "Failed to set the internal configuration of the OC4J JMS Server with: {0}" },

      { "J2EE JMS-02519", 
      "Failed to write the configuration of the OC4J JMS Server: {0}" },

      { "J2EE JMS-02520", 
      "Unable to bind the map {0} to the server context {1}" },

      { "J2EE JMS-02521", 
      "{0}: OC4J JMS server not listening for requests: disabled." }, 
      { "J2EE JMS-02522", 
      "{0}: OC4J JMS server recovering local transactions {1}." }, 
      { "J2EE JMS-02523", 
      "{0}: OC4J JMS server recovering transactions (commit {1}) (rollback {2}) (prepared {3})." },

      { "J2EE JMS-02600", 
      "{0}: parameter \"{1}\" cannot be null." }, 
      { "J2EE JMS-02601", 
      "Invalid foreign {0}Message \"{1}\", forcing conversion." },

      { "J2EE JMS-02602", 
      "{0}: invalid object \"{1}\" of type \"{2}\" found in message." },

      { "J2EE JMS-02603", 
      "{0}: cannot invoke method \"{1}\" within the J2EE container." },

      { "J2EE JMS-02604", 
      "{0}: JMS domain error, expected \"{1}\", found \"{2}\"." }, 
      { "J2EE JMS-02605", 
      "OC4J instance JMS port \"{0}\" is invalid." }, 
      { "J2EE JMS-02606", 
      "{0}: object \"{1}\" is not serializable." }, 
      { "J2EE JMS-02607", 
      "{0}: cannot modify \"{1}\" via {2}({3})." }, 
      { "J2EE JMS-02608", 
      "[CONFIGURATION ERROR] Cannot assign \"{0}\" to type {1}." },

      { "J2EE JMS-02609", 
      "Loop detected, source=\"{0}\", sink=\"{1}\"." }, 
      { "J2EE JMS-02610", 
      "Unable to locate durable subscription \"{0}\" in clientID \"{1}\"." },

      { "J2EE JMS-02611", 
      "Unable to get state for the key \"{0}\"." }, 
      { "J2EE JMS-02612", 
      "Unable to set state for client ID \"{0}\" and connection ID \"{1}\"." },

      { "J2EE JMS-02620", 
      "[CONFIGURATION ERROR] The configuration property \"{0}\" cannot be modified while the OC4J server is running." },

      { "J2EE JMS-02630", 
      "[INTERNAL ERROR] An error was encountered when updating Knob value for {0}." },

      { "J2EE JMS-02631", 
      "[INTERNAL ERROR] Not all KnobListeners were successfully updated for property \"{0}\" with value \"{1}\"." },

      { "J2EE JMS-02632", 
      "[CONFIGURATION ERROR] No Knobs exist for the property \"{0}\"." },

      { "J2EE JMS-02650", 
      "[INTERNAL ERROR] An invalid pool size \"{0}\" was specified, should be > 0." },

      { "J2EE JMS-02651", 
      "[INTERNAL ERROR] {0}: object \"{1}\" already added to pool." },

      { "J2EE JMS-02652", 
      "[INTERNAL ERROR] {0}: object \"{1}\" not in pool." }, 
      { "J2EE JMS-02653", 
      "[INTERNAL ERROR] {0}: object \"{1}\" is active, cannot remove from pool." },

      { "J2EE JMS-02654", 
      "[INTERNAL ERROR] {0}: object \"{1}\" is active, cannot get from pool." },

      { "J2EE JMS-02655", 
      "[INTERNAL ERROR] {0}: object \"{1}\" is inactive, cannot put into pool." },

      { "J2EE JMS-02656", 
      "[INTERNAL ERROR] {0}: cannot find a victim for eviction while attempting to activate \"{1}\"." },

      { "J2EE JMS-02700", 
      "[INTERNAL ERROR] Deserialization of message selector \"{0}\" failed due to {1}." },

      { "J2EE JMS-02800", 
      "[INTERNAL ERROR] {0}: invalid message type \"{1}\"." }, 
      { "J2EE JMS-02900", 
      "[INTERNAL ERROR] {0}: corrupted message header, {1} returned object \"{2}\" of invalid type \"{3}\"." },

      { "J2EE JMS-02901", 
      "{0}: message property key cannot be null/empty." }, 
      { "J2EE JMS-02902", 
      "{0}: message property key \"{1}\" is a JMS header." }, 
      { "J2EE JMS-02903", 
      "{0}: message property key \"{1}\" is a selector reserved word." },

      { "J2EE JMS-02904", 
      "{0}: message property key \"{1}\" is not a valid Java identifier." },

      { "J2EE JMS-03000", 
      "{0}: cannot remove invalid object id \"{1}\"." }, 
      { "J2EE JMS-03001", 
      "{0}: persistence file \"{1}\" is locked.  Verify that there is no sharing violation and manually remove \"{2}\"." },

      { "J2EE JMS-03002", 
      "[CONFIGURATION ERROR] {0}: queue/topic mismatch, require \"{1}\", found \"{2}\"." },

      { "J2EE JMS-03003", 
      "[CONFIGURATION ERROR] {0}: pagesize mismatch, require \"{1}\", found \"{2}\"." },

      { "J2EE JMS-03004", 
      "{0}: invalid destination name length \"{1}\" found." }, 
      { "J2EE JMS-03005", 
      "[CONFIGURATION ERROR] {0}: destination mismatch, require \"{1}\", found \"{2}\"." },

      { "J2EE JMS-03006", 
      "{0}: invalid pagesize \"{1}\" on page \"{2}\", freeing page." },

      { "J2EE JMS-03007", 
      "{0}: invalid datasize \"{1}\" on page \"{2}\", freeing page." },

      { "J2EE JMS-03008", 
      "{0}: invalid magic \"{1}\" on page \"{2}\", freeing page." },

      { "J2EE JMS-03009", 
      "{0}: unable to recover object \"{1}\", freeing page." }, 
      { "J2EE JMS-03010", 
      "[INTERNAL ERROR] {0}: object \"{1}\" already present, cannot add." },

      { "J2EE JMS-03011", 
      "{0}: persistence file could not be locked.  Resolve the sharing violation by ending the process currently holding the file lock or by using a different persistence directory for one or both processes." },

      { "J2EE JMS-03100", 
      "{0}: cannot remove {1} which is being used by transacted sessions and/or has unacknowledged messages." },

      { "J2EE JMS-03101", 
      "[INTERNAL ERROR] {0}: invalid consumer \"{1}\" name found in persistence file \"{2}\" in {3}." },

      { "J2EE JMS-03102", 
      "{0}: cannot use or remove unknown {1}." }, 
      { "J2EE JMS-03180", 
      "The MBean referred to by the ObjectName \"{0}\" could not be found in the MBeanServer." },

      { "J2EE JMS-03181", 
      "Listener {0} is already registered for element \"{1}\"" }, 
      { "J2EE JMS-03182", 
      "Listener {0} is not registered for element \"{1}\"" }, 
      { "J2EE JMS-03200", 
      "[CONFIGURATION ERROR] {0}: configuration contains \"{1}\" as root node, expected \"jms\"." },

      { "J2EE JMS-03201", 
      "[CONFIGURATION ERROR] {0}: location \"{1}\" already in use for \"{2}\", cannot be used to create \"{3}\"." },

      { "J2EE JMS-03202", 
      "[CONFIGURATION ERROR] {0}: JMS domain \"{1}\" is unknown." },
      { "J2EE JMS-03203", 
      "[CONFIGURATION ERROR] {0}: cannot remove unknown connection factory \"{1}\"." },

      { "J2EE JMS-03204", 
      "[CONFIGURATION ERROR] {0}: cannot remove unknown destination \"{1}\"." },

      { "J2EE JMS-03205", 
      "[CONFIGURATION ERROR] {0}: {1} name \"{2}\" already in use for {3}." },

      { "J2EE JMS-03206", 
      "The OC4J JMS configuration read was formatted based on a deprecated schema.  The configuration has been updated to the standard of the new schema." },

      { "J2EE JMS-03280", 
      "Attempt to enlist OC4J JMS in a transaction directly.  In order to participate in a recoverable transaction OC4J JMS must be accessed via the JMS Resource Adapter" },

      { "J2EE JMS-03300", 
      "[CONFIGURATION ERROR] http-tunnelling authentication must be \"required\" or \"none\".  Found authentication set to \"{1}\"." },

      { "J2EE JMS-03301", 
      "[CONFIGURATION ERROR] http-tunnelling authorization must be \"required\" or \"none\".  Found authorization set to \"{1}\"." },

      { "J2EE JMS-03302", 
      "[CONFIGURATION ERROR] authorization cannot be \"required\" when authentication is not \"required\".  Found authentication set to \"{1}\"." },

      { "J2EE JMS-03303", 
      "[CONFIGURATION ERROR] expected <tcp-relay> subnode for <http-tunnelling>, found <\"{1}\"> instead." },

      { "J2EE JMS-03304", 
      "[CONFIGURATION ERROR] http-tunnelling tcp-relay filter must be \"auto\" or \"list\".  Found filter set to \"{1}\"." },

      { "J2EE JMS-03305", 
      "[CONFIGURATION ERROR] http-tunnelling tcp-relay filter must be a non-negative integer.  Found timeout set to \"{1}\"." },

      { "J2EE JMS-03306", 
      "[CONFIGURATION ERROR] expected <target> subnode for <tcp-target>, found <\"{1}\"> instead." },

      { "J2EE JMS-03307", 
      "[CONFIGURATION ERROR] http-tunnelling tcp-relay target port must be an integer, found target port set to \"{1}\"." },

      { "J2EE JMS-03308", 
      "[CONFIGURATION ERROR] http-tunnelling tcp-relay target host \"{1}\" not found." },

      { "J2EE JMS-03309", 
      "[HTTP_COMMUNICATION ERROR] {0}: {1}: communication error, could not complete request." },

      { "J2EE JMS-03310", 
      "[CONFIGURATION ERROR] only one instance of <tcp-relay> can be defined for http-tunnel." },

      { "J2EE JMS-03311", 
      "[CONFIGURATION ERROR] only one instance of <http-relay> can be defined for jms-server." },

      { "J2EE JMS-03312", 
      "[CONFIGURATION ERROR] {0}: Connection Factory \"{1}\" must have tunnel set to either \"http://<host>:<port>/jms\" or \"https://<host>:<port>/jms\"." },

      { "J2EE JMS-03314", 
      "[CONFIGURATION ERROR] {0}: Connection Factory \"{1}\" must have both keystore and keystorePassword defined to use \"https\".  If using truststore, both truststore and truststore-password must be defined." },

      { "J2EE JMS-03313", 
      "[CONFIGURATION ERROR] {0}: Connection Factory \"{1}\" must not have keystore, keystore-password, truststore, truststore-password or provider defined when not using an SSL \"http://\" tunnel." },

      { "J2EE JMS-03315", 
      "[INTERNAL ERROR] Error Reference {0} occured while processing an HTTP client request." } };

    // The freshly built array is returned as is, without a copy. Any change a caller makes to the
    // rows touches only this call's array, because the next call builds a new one from the
    // literals above.
    return arrayOfContents;
  }
}
