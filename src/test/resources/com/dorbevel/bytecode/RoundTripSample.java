import java.util.concurrent.Callable;

/**
 * Input for the class-file round trip test, compiled with javac --release 8 (constant pool tags
 * up to 12): constants of every pool kind, a loop, a switch, a try/catch and a declared exception.
 */
public class RoundTripSample implements Callable<String> {
    static final long BIG = 123456789012345L;
    /**
     * 70000 is above the 32767 sipush range, so it needs an Integer constant pool entry.
     */
    static int counter = 70000;
    private double scale = 2.75;

    int square(int n) {
        int sum = 0;
        for (int i = 0; i < n; i++)
            sum += n;
        return sum;
    }

    String kind(int n) throws Exception {
        switch (n) {
            case 1: return "one";
            case 2: return "two";
            default: throw new Exception("bad " + n);
        }
    }

    public String call() {
        String k;
        try {
            k = kind(3);
        } catch (Exception e) {
            k = e.getMessage();
        }
        // With these constants this returns "49 123456789082345 4.125 two bad 3", because kind(3)
        // throws and k takes its message.
        return square(7) + " " + (BIG + counter) + " " + (scale * 1.5f) + " " + kind2() + " " + k;
    }

    private String kind2() {
        try {
            return kind(2);
        } catch (Exception e) {
            return null;
        }
    }
}
