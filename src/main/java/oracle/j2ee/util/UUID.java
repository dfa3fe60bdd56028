package oracle.j2ee.util;

/**
 * A universally unique identifier, made afresh by each instance.
 */
public class UUID
{
    /**
     * Random (version 4) and fixed per instance, so toString gives the same text every time.
     */
    private final java.util.UUID m_uuid = java.util.UUID.randomUUID();

    public String toString()
    {
        return m_uuid.toString();
    }
}
