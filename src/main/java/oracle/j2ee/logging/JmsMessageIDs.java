package oracle.j2ee.logging;

/**
 * The message ids of the JMS log bundles; the bundles use the id strings themselves.
 */
public interface JmsMessageIDs
{
}
