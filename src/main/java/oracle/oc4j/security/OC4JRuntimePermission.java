package oracle.oc4j.security;

import java.security.BasicPermission;

/**
 * A named permission guarding the container's internal operations, for example
 * "oracle.oc4j.OC4JOnly".
 */
public class OC4JRuntimePermission extends BasicPermission
{
    public OC4JRuntimePermission(String name)
    {
        // BasicPermission names allow a trailing "*" wildcard, e.g. "oracle.oc4j.*".
        super(name);
    }
}
