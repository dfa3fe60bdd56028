package standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * The stand-in server's side of the ORMI encodings, written from what the client sends and
 * reads: compressed ints (7-bit groups, low group first, high bit set while more follow), the
 * protocol's own strings (a 2-byte count of characters, then the characters in modified UTF-8),
 * 2-byte shorts (high byte first) and the 9-byte version header.
 */
public final class Wire
{
    /** First byte of an ORMI connection and of its version header. */
    public static final int ORMI_CONNECTION = 227;

    private Wire()
    {
    }

    public static void writeCompressedInt(OutputStream out, int value) throws IOException
    {
        int v = value;
        for (int i = 0; i < 4 && (v & ~0x7f) != 0; i++)
        {
            out.write((v & 0x7f) | 0x80);
            v >>>= 7;
        }
        out.write(v);
    }

    public static int readCompressedInt(InputStream in) throws IOException
    {
        int result = 0;
        for (int shift = 0; ; shift += 7)
        {
            int b = read(in);
            if (shift == 28)
                return result | (b << 28);
            result |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0)
                return result;
        }
    }

    public static void writeShort(OutputStream out, int value) throws IOException
    {
        out.write((value >>> 8) & 0xff);
        out.write(value & 0xff);
    }

    public static int readShort(InputStream in) throws IOException
    {
        int high = read(in);
        return (short) ((high << 8) | read(in));
    }

    public static void writeUTF(OutputStream out, String s) throws IOException
    {
        writeShort(out, s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c >= 0x0001 && c <= 0x007f)
                out.write(c);
            else if (c > 0x07ff)
            {
                out.write(0xe0 | ((c >> 12) & 0x0f));
                out.write(0x80 | ((c >> 6) & 0x3f));
                out.write(0x80 | (c & 0x3f));
            }
            else
            {
                out.write(0xc0 | ((c >> 6) & 0x1f));
                out.write(0x80 | (c & 0x3f));
            }
        }
    }

    public static String readUTF(InputStream in) throws IOException
    {
        int length = readShort(in);
        if (length < 0)
            throw new UTFDataFormatException("negative length " + length);
        char[] chars = new char[length];
        for (int i = 0; i < length; i++)
        {
            int c = read(in);
            if (c < 0x80)
                chars[i] = (char) c;
            else if ((c & 0xe0) == 0xc0)
                chars[i] = (char) (((c & 0x1f) << 6) | continuation(in));
            else if ((c & 0xf0) == 0xe0)
                chars[i] = (char) (((c & 0x0f) << 12) | (continuation(in) << 6) | continuation(in));
            else
                throw new UTFDataFormatException("bad byte " + c);
        }
        return new String(chars);
    }

    /** Writes the version header: 227, CR LF CR LF, major and minor as shorts. */
    public static void writeVersionHeader(OutputStream out, int major, int minor) throws IOException
    {
        out.write(ORMI_CONNECTION);
        out.write(new byte[] {13, 10, 13, 10});
        writeShort(out, major);
        writeShort(out, minor);
    }

    /** Reads what follows the first byte of a version header; returns {major, minor}. */
    public static int[] readVersionHeaderBody(InputStream in) throws IOException
    {
        for (int expected : new int[] {13, 10, 13, 10})
        {
            if (read(in) != expected)
                throw new IOException("Bad ORMI version header");
        }
        int major = readShort(in);
        return new int[] {major, readShort(in)};
    }

    public static byte[] readFully(InputStream in, int length) throws IOException
    {
        byte[] bytes = new byte[length];
        int done = 0;
        while (done < length)
        {
            int n = in.read(bytes, done, length - done);
            if (n < 0)
                throw new EOFException("Stream ended after " + done + " of " + length + " bytes");
            done += n;
        }
        return bytes;
    }

    private static int continuation(InputStream in) throws IOException
    {
        int c = read(in);
        if ((c & 0xc0) != 0x80)
            throw new UTFDataFormatException("bad continuation byte " + c);
        return c & 0x3f;
    }

    private static int read(InputStream in) throws IOException
    {
        int b = in.read();
        if (b < 0)
            throw new EOFException();
        return b;
    }
}
