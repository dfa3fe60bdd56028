package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.dorbevel.io.IOUtils;

/**
 * The stand-in server's side of the ORMI encodings that the project's IOUtils does not have: the
 * 9-byte version header (its shorts, like the compressed ints and the protocol's strings, written
 * and read through IOUtils) and reading a counted run of bytes, where the end of the stream is an
 * EOFException (the connections take that as the client going away).
 */
public final class Wire
{
    /** First byte of an ORMI connection and of its version header. */
    public static final int ORMI_CONNECTION = 227;

    private Wire()
    {
    }

    /** Writes the version header: 227, CR LF CR LF, major and minor as shorts. */
    public static void writeVersionHeader(OutputStream out, int major, int minor) throws IOException
    {
        out.write(ORMI_CONNECTION);
        out.write(new byte[] {13, 10, 13, 10});
        IOUtils.writeShort(out, (short) major);
        IOUtils.writeShort(out, (short) minor);
    }

    /** Reads what follows the first byte of a version header; returns {major, minor}. */
    public static int[] readVersionHeaderBody(InputStream in) throws IOException
    {
        for (int expected : new int[] {13, 10, 13, 10})
        {
            int b = in.read();
            if (b < 0)
                throw new EOFException();
            if (b != expected)
                throw new IOException("Bad ORMI version header");
        }
        int major = IOUtils.readShort(in);
        return new int[] {major, IOUtils.readShort(in)};
    }

    public static byte[] readFully(InputStream in, int length) throws IOException
    {
        byte[] bytes = new byte[length];
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }
}
