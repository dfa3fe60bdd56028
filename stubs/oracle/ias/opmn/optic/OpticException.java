package oracle.ias.opmn.optic;

/**
 * Stand-in for the process manager client API's failure (outside code, not served): a query
 * that could not be sent, or that the process manager refused.
 */
public class OpticException extends Exception {

  public OpticException(String message) {
    super(message);
  }

  public OpticException(String message, Throwable cause) {
    super(message, cause);
  }
}
