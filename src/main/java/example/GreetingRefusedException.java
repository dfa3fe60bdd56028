package example;

/**
 * The example application's own exception: Greeter.refuse throws it.
 */
public class GreetingRefusedException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Checked and declared on refuse, so it reaches the client as itself.
     */
    public GreetingRefusedException(String message)
    {
        super(message);
    }
}
