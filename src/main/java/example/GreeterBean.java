/*
 * Carries out each Greeter operation as local computation on its arguments and keeps no state
 * between calls. compose and greetCounted build their text with greet.
 */
package example;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;

/**
 * The example application's greeter (see Greeter), as the server runs it: the stand-in server
 * makes one with the no-argument constructor and binds it as example/Greeter.
 */
public class GreeterBean implements Greeter
{
    public String greet(String name)
    {
        return "Hello, " + name;
    }

    public int add(int a, int b)
    {
        return a + b;
    }

    public String describe(boolean z, byte b, char c, short s, long j, float f, double d)
    {
        return z + " " + b + " " + c + " " + s + " " + j + " " + f + " " + d;
    }

    public double average(double[] values)
    {
        double sum = 0;
        for (int i = 0; i < values.length; i++)
            sum += values[i];
        // An empty array gives 0.0 / 0, which is NaN in double arithmetic, not an exception.
        return sum / values.length;
    }

    public String[] sort(String[] words)
    {
        // Sorts a copy, so the caller's array keeps its order.
        String[] sorted = words.clone();
        Arrays.sort(sorted);
        return sorted;
    }

    public Greeting compose(String name, Date when)
    {
        return new Greeting(greet(name), when);
    }

    public void refuse(String name) throws GreetingRefusedException
    {
        throw new GreetingRefusedException("No greeting for " + name);
    }

    public int divide(int a, int b)
    {
        // Integer division truncates toward zero, so 7 / -2 gives -3. A b of 0 throws
        // ArithmeticException.
        return a / b;
    }

    public String greetCounted(Counter counter, String name) throws RemoteException
    {
        // A RemoteException from increment reaches the caller unchanged.
        return greet(name) + ", visitor " + counter.increment();
    }
}
