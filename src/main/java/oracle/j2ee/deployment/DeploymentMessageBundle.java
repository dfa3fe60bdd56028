package oracle.j2ee.deployment;

import oracle.j2ee.util.LogMessageBundle;

/**
 * Resource bundle that maps each deployment message ID (descriptor reading and annotation parsing)
 * to its English text; the logger formats {n} placeholders from the log call's parameters.
 */
public class
DeploymentMessageBundle extends LogMessageBundle
{
    /**
     * Each key is also the ID shown in the log and needs exactly one row in CONTENTS. In the
     * texts, '' is MessageFormat's escape for one literal quote; a lone quote would stop {1} from
     * being filled.
     */
    public static final String KEY_APPLICATION_CONFIG_NO_MATCHING_ENTRY = "J2EE DEPLOY-00001";
    public static final String KEY_PARSING_CLASS_LEVEL_ANNOTATION = "J2EE DEPLOY-00002";
    public static final String KEY_PARSING_FIELD_LEVEL_ANNOTATION = "J2EE DEPLOY-00003";
    public static final String KEY_PARSING_METHOD_LEVEL_ANNOTATION = "J2EE DEPLOY-00004";

    /**
     * {0} is the mapping element's tag, {1} the name it gives.
     */
    private static final Object [][] CONTENTS =
    {
        {KEY_APPLICATION_CONFIG_NO_MATCHING_ENTRY,
         "<{0}> names ''{1}'', which has no matching entry in the standard descriptor; " +
         "the mapping is ignored."},
        {KEY_PARSING_CLASS_LEVEL_ANNOTATION,
         "Parsing class-level annotation @{0}"},
        {KEY_PARSING_FIELD_LEVEL_ANNOTATION,
         "Parsing annotation @{0} on field {1}"},
        {KEY_PARSING_METHOD_LEVEL_ANNOTATION,
         "Parsing annotation @{0} on method {1}"}
    };

    protected Object [][]
    getContents()
    {
        // The shared array itself is returned, not a copy.
        return CONTENTS;
    }
}
