package oracle.j2ee.security;

import oracle.j2ee.util.LogMessageBundle;

/**
 * Resource bundle of the security logger "oracle.j2ee.security.oc4j" that SSLUtils sets up; the
 * client logs no security message through it, so it has no rows.
 */
public class
SecurityMessageBundle extends LogMessageBundle
{
    /**
     * Empty, so any key logged through this bundle finds no text.
     */
    private static final Object [][] CONTENTS = {};

    public Object[][] getContents()
    {
        return CONTENTS;
    }
}
