package example.appclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * The example application client's callback handler, named in its application-client.xml: it
 * answers the login's questions for a user name and a password from the system properties
 * example.user and example.password, and asks on the console (one line from standard input each)
 * where they are not set.
 */
public class ExampleCallbackHandler implements CallbackHandler
{
    /**
     * Created once and reused, because a fresh BufferedReader for each question could read ahead
     * and lose lines meant for the next one.
     */
    private BufferedReader m_in;

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
    {
        for (int i = 0; i < callbacks.length; i++)
        {
            if (callbacks[i] instanceof NameCallback)
            {
                NameCallback name = (NameCallback) callbacks[i];
                name.setName(answer("example.user", name.getPrompt()));
            }
            else if (callbacks[i] instanceof PasswordCallback)
            {
                PasswordCallback password = (PasswordCallback) callbacks[i];
                String value = answer("example.password", password.getPrompt());
                // readLine gives null at end of input, and that is passed on as a null password
                // rather than failing here.
                password.setPassword(value == null ? null : value.toCharArray());
            }
            else
            {
                // Any other callback type stops the loop, so callbacks after it stay unanswered.
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }

    private String answer(String property, String prompt) throws IOException
    {
        // A set property always wins, and then the console is never read.
        String value = System.getProperty(property);
        if (value != null)
            return value;

        if (m_in == null)
            m_in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print(prompt);
        System.out.flush();
        // Null when standard input has reached its end.
        return m_in.readLine();
    }
}
