package oracle.oc4j.naming;

/**
 * Something (a naming context) that knows the user name and password it was created with.
 */
public interface ContextCredentialProvider
{
    /**
     * Together with getPassword, the credentials this context was created with.
     */
    public String getUserName();

    public String getPassword();
}
