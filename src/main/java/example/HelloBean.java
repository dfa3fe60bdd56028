package example;

/**
 * The example application's stateless session bean: the business method of Hello. The server
 * makes an instance for each HelloHome.create().
 */
public class HelloBean
{
    public void ejbCreate()
    {
    }

    public String sayHello(String name)
    {
        // String concatenation turns a null name into the text "null" rather than failing.
        return "Hello from a stateless bean, " + name;
    }
}
