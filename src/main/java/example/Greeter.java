package example;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * The remote interface of the example application's greeter, a plain remote object the stand-in
 * server binds as example/Greeter (its implementation is GreeterBean). Its methods take and
 * return each kind of value a remote call carries: strings, every primitive type, arrays and
 * serializable objects; one throws an application exception, one a runtime error, and one calls
 * back a remote object it is given.
 */
public interface Greeter extends Remote
{
    String greet(String name) throws RemoteException;

    int add(int a, int b) throws RemoteException;

    /** The values as text, one of each primitive type. */
    String describe(boolean z, byte b, char c, short s, long j, float f, double d) throws RemoteException;

    /**
     * An empty array gives NaN (0.0 / 0) instead of an error.
     */
    double average(double[] values) throws RemoteException;

    /**
     * Returns a new sorted array in natural, case-sensitive order: "B" comes before "a".
     */
    String[] sort(String[] words) throws RemoteException;

    /**
     * The Greeting is serializable and reaches the caller as a copy.
     */
    Greeting compose(String name, Date when) throws RemoteException;

    /** Refuses every name: throws the application's own exception. */
    void refuse(String name) throws GreetingRefusedException, RemoteException;

    /** Integer division: dividing by 0 ends in a runtime error on the server. */
    int divide(int a, int b) throws RemoteException;

    /** Greets the name, counting the visit on the counter given (a call back to it). */
    String greetCounted(Counter counter, String name) throws RemoteException;
}
