package oracle.oc4j.rmi.tunnelling;

import java.io.IOException;

/**
 * The tunnelling server asked for credentials: the message is its WWW-Authenticate challenge,
 * from which RmiHttpClient builds the Authorization header of the retry.
 */
public class AuthenticationRequiredException extends IOException {

    /**
     * challenge is the raw WWW-Authenticate value, kept as the message text.
     */
    public AuthenticationRequiredException(String challenge) {
	super(challenge);
    }
}
