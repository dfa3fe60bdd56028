/*
 * Builds one shared configuration on the first call and returns it afterwards; any setting other
 * than "true", in any case, disables propagation. The public constructor makes separate instances
 * with a fixed flag.
 */
package com.dorbevel.server;

import com.dorbevel.util.SecurityProperties;

/**
 * Whether the caller's Subject travels with remote invocations, from the subject.propagation
 * setting ("true" by default).
 */
public class SubjectPropagationConfiguration
{
    private static SubjectPropagationConfiguration s_configuration;

    private final boolean m_enabled;

    public SubjectPropagationConfiguration(boolean enabled)
    {
        m_enabled = enabled;
    }

    public static synchronized SubjectPropagationConfiguration getConfiguration()
    {
        // Synchronized so concurrent first calls create one instance; later changes to the setting
        // are not seen.
        if (null == s_configuration)
            s_configuration = new SubjectPropagationConfiguration(
                    "true".equalsIgnoreCase(SecurityProperties.getSubjectPropagation()));
        return s_configuration;
    }

    public boolean isSubjectPropagationEnabled()
    {
        return m_enabled;
    }
}
