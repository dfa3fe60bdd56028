/*
 * Static helpers that move bytes between files, URLs and streams, serialize objects, and encode
 * values in a compact binary form. Content readers choose a path by source. A string containing
 * ":/" is treated as a URL, a URL with the file protocol is read as a local file, and any other
 * URL goes through a URLConnection. The compact format rests on writeCompressedInt, a
 * variable-length int of seven bits per byte with the high bit as a continuation flag, and
 * writeLongUTF, writeCompressedLong and writeSimpleObject build on it. Each writer has a matching
 * reader that must consume the same fields in the same order, and the static Class fields are
 * filled lazily by writeSimpleObject and shared by all callers.
 */
package com.dorbevel.io;

import com.dorbevel.util.ObjectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a collection of various <code>I/O</code> related
 * functions. Useful for pumping around <code>I/O</code> a
 * bit more convenient then in <code>java.io</code>.
 *
 */
public class IOUtils {
    /**
     * Carriage-return and line-feed pair encoded with the platform default charset, held in one
     * shared array.
     */
    public final static byte[] CRLF = "\r\n".getBytes();

    /** opens the given <code>url</code> and reads its content into <code>byte[]</code> */
    public static byte[] getContent(URL url) throws IOException {
        // URLs with the file protocol bypass URLConnection and are read through the File overload,
        // using the path part that url.getFile() returns.
        if (url.getProtocol().equals("file"))
            return getContent(new File(url.getFile()));
        else {
            URLConnection connection = url.openConnection();
            // getContentLength returns -1 when no length was reported, and that value selects the
            // growing-buffer stream reader below.
            int contentLength = connection.getContentLength();
            InputStream in = connection.getInputStream();
            try {
                if (contentLength >= 0) {
                    // A known length lets the result be allocated once at its exact size.
                    byte data[] = new byte[contentLength];
                    // read may return fewer bytes than asked, so each pass requests only the bytes
                    // still missing; e.g. a length of 3000 served as 1024, 1024 and 952 ends with
                    // read equal to 3000.
                    for (int read = 0; read < contentLength; ) {
                        int readThisTurn = in.read(data, read, contentLength - read);
                        // A negative count means the stream ended before the announced length
                        // arrived; this is reported as an IOException with no message.
                        if (readThisTurn < 0)
                            throw new IOException();
                        read += readThisTurn;
                    }
                    return data;
                } else
                    return getContent(in);
            } finally {
                // Closing in finally releases the connection stream whether the read completes,
                // throws, or returns through the stream overload.
                in.close();
            }
        }
    }

    /** opens the given <code>source</code> (either path or file) and reads its content into <code>byte[]</code> */
    public static byte[] getContent(String source) throws IOException {
        if (source.indexOf(":/") >= 0)
            return getContent(new URL(source));
        else
            return getContent(new File(source));
    }

    /** reads the given <code>file</code> into <code>byte[]</code> */
    public static byte[] getContent(File file) throws IOException {
        byte b[] = new byte[0];
        InputStream in = null;
        // A null file is rejected up front with a message instead of being passed on to
        // FileInputStream.
        if (file == null) {
            throw (new IOException("Invalid file (null)"));
        }
        // A directory typically reports length 0, so a zero-length directory gets its own message
        // before the open is attempted.
        if (((int)file.length() == 0) && file.isDirectory()) {
            throw (new IOException("The file was a directory"));
        }

        in = new FileInputStream(file);
        try {
            if (in != null) {
                // Reads proceed in chunks of at most 1024 bytes into an array sized from
                // file.length() at the moment of the call.
                int BUFFER_SIZE = 1024;
                int index = 0;
                int bytesRead = 0;

                int bytesToRead = BUFFER_SIZE;
                b = new byte[(int) file.length()];
                // Files shorter than one chunk cap the request at the array length; e.g. a
                // 300-byte file asks for 300.
                if (bytesToRead > (b.length)) {
                    bytesToRead = (b.length);
                }
                // The loop stops when read returns 0 or -1. Because the request shrinks to the
                // remaining room, it reaches 0 once the array is full; e.g. 2500 bytes arrive as
                // 1024, 1024 and 452, and then a request of 0 ends it. An empty file asks for 0 at
                // once.
                while ((bytesRead = in.read(b, index, bytesToRead)) > 0) {
                    index += bytesRead;
                    // After each chunk the request shrinks to the room left, so a read never runs
                    // past the end of the array.
                    if (bytesToRead > ((b.length) - index)) {
                        bytesToRead = ((b.length) - index);
                    }
                }
            }
        }
        catch (Exception e) {
            // Every failure, unchecked ones included, is rethrown as a plain IOException that
            // carries the original message.
            throw (new IOException(e.getMessage()));
        }
        finally {
            try {
                // in is non-null here, because FileInputStream either returns a stream or throws
                // before the try is entered.
                in.close();
            }
            catch (IOException se) {
                throw (new IOException(se.getMessage()));
            }
        }
        return b;
    }

    /** writes <code>byte[] data</code> into <code>URL url</code> */
    public static void writeContent(URL url, byte[] data)
            throws IOException {

        // A file URL becomes a local path: slashes are turned into the platform separator and the
        // path is made absolute before it goes to the String overload, which writes it as a file.
        if (url.getProtocol().equals("file")) {
            writeContent(new File(url.getFile().replace('/', File.separatorChar)).getAbsolutePath(), data);
        } else {
            // Other protocols receive the data in one write through the connection's output
            // stream, which is then closed.
            URLConnection c = url.openConnection();
            OutputStream out = c.getOutputStream();
            out.write(data);
            out.close();
        }
    }

    /** writes <code>byte[] data</code> into <code>path or file destination</code> */
    public static void writeContent(String destination, byte[] data)
            throws IOException {
        // This uses the same ":/" test as getContent(String). URL-like destinations go straight to
        // the connection's output stream, without the file-protocol branch of the URL overload.
        if (destination.indexOf(":/") >= 0) {
            URL url = new URL(destination);
            OutputStream out = url.openConnection().getOutputStream();
            out.write(data);
            out.close();
        } else {
            writeContent(new File(destination), data);
        }
    }

    /**
     * Creates every missing ancestor directory of file, but not file itself.
     */
    public static void makePath(File file) {
        // file must have a parent path, since getParentFile is null for a bare name like "a.txt".
        if (!file.getParentFile().exists()) {
            List files = new ArrayList();
            // Walks upward and collects the missing directories, stopping at the first one that
            // exists or at the root; e.g. for /a/b/c/f.txt with only /a present it collects /a/b/c
            // and then /a/b.
            for (File cur = file.getParentFile(); cur != null && !cur.exists(); cur = cur.getParentFile())
                files.add(cur);

            // Directories are created in reverse, outermost first, because mkdir makes one level
            // only and needs its parent to exist already.
            for (int i = files.size() - 1; i >= 0; i--)
                ((File)files.get(i)).mkdir();
        }
    }

    /** writes the <code>byte[] data</code> into the <code>java.io.File</code> file */
    public static void writeContent(File file, byte[] data) throws IOException {
        // FileOutputStream creates or truncates the file; its parent directory has to exist, which
        // makePath can arrange.
        OutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /** serializes the object using <code>java.io.ObjectOutputStream</code> and returns result as <code>byte[]</code> */
    public static byte[] getSerialized(Object object) throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(object);
        out.flush();
        // Closing the ObjectOutputStream pushes any buffered block data into byteOut before the
        // bytes are copied out.
        out.close();
        return byteOut.toByteArray();
    }

    /** deserializes the object using <code>java.io.ObjectInputStream</code> and returns result as <code>Object</code> */
    public static Object deSerialize(byte[] data)
            throws IOException, ClassNotFoundException {
        return deSerialize(new ByteArrayInputStream(data));
    }

    /** deserializes the object using <code>java.io.ObjectInputStream</code> and returns result as <code>Object</code> */
    public static Object deSerialize(InputStream basicIn)
            throws IOException, ClassNotFoundException {
        // Each call wraps the stream in a new ObjectInputStream, which first reads a serialization
        // header, so the input must start with one, as getSerialized output does.
        ObjectInputStream in = new ObjectInputStream(basicIn);
        return in.readObject();
    }


    /** pumps the contents of the given <code>in</code> stream to the given <code>out</code> stream */
    public static void pipe(InputStream in, OutputStream out)
            throws IOException {
        // A fresh 10 KiB buffer is allocated on every call; frequent callers can pass their own
        // through the three-argument overload.
        IOUtils.pipe(in, out, new byte[10 * 1024]);
    }

    /** pumps the contents of the given <code>in</code> stream to the given <code>out</code> stream.
     * uses <code>buffer</code> to process the pumping.
     * * */
    public static void pipe(InputStream in, OutputStream out, byte[] buffer)
            throws IOException {
        int lengthRead;
        // Copies until read returns -1, and a 0-byte read writes nothing; neither stream is
        // flushed or closed here.
        while ((lengthRead = in.read(buffer)) >= 0) {
            out.write(buffer, 0, lengthRead);
        }
    }

    /** pumps the contents of the given <code>in</code> reader to the given <code>out</code> writer */
    public static void pipe(Reader in, Writer out)
            throws IOException {
        // A fresh 64000-char buffer is allocated on every call.
        IOUtils.pipe(in, out, new char[64000]);
    }

    /** pumps the contents of the given <code>in</code> reader to the given <code>out</code> writer.
     * uses <code>buffer</code> to process the pumping.
     * * */
    public static void pipe(Reader in, Writer out, char[] buffer)
            throws IOException {
        int lengthRead;
        while ((lengthRead = in.read(buffer)) >= 0) {
            out.write(buffer, 0, lengthRead);
        }
    }


    /** reads the list of strings written using <code>writeStringList</code> from
      * <code>ObjectInputStream in</code>.
      * <br> returns <code>java.util.List</code>
      * */

    public static List readStringList(ObjectInputStream in) throws IOException {
        // Mirrors writeStringList: an int count, then that many readUTF strings.
        List strings = new ArrayList();
        // A count of zero or below yields an empty list.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            strings.add(in.readUTF());
        }
        return strings;
    }

    /** writes the list of strings to the passed <code>ObjectOutputStream</code> */
    public static void writeStringList(List strings, ObjectOutputStream out) throws IOException {
        // Writes a 4-byte count, then each element as writeUTF of its toString(). Any element type
        // is therefore stored as text and comes back as a String. An element encoding to more than
        // 65535 bytes throws UTFDataFormatException, and a null element fails on toString.
        out.writeInt(strings.size());
        for (Iterator iterator = strings.iterator(); iterator.hasNext(); ) {
            Object object = iterator.next();

            out.writeUTF(object.toString());
        }
    }

    /** reads all bytes of the received stream into a <code>byte[]</code> */
    public static byte[] getContent(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer starts at 1024 bytes and grows by doubling; bytesRead is its fill level.
        byte[] buffer = new byte[1024];
        int bytesRead = 0;
        do {
            // Each read asks for all the free space left in the buffer.
            int byteReadThisTurn = in.read(buffer, bytesRead, buffer.length - bytesRead);
            if (byteReadThisTurn < 0) {
                // At end of stream the buffer is returned directly only when it is exactly full.
                // Otherwise the first bytesRead bytes are copied into an exact-size array, so an
                // empty stream gives a zero-length array.
                if (buffer.length == bytesRead)
                    return buffer;
                else {
                    byte[] response = new byte[bytesRead];
                    System.arraycopy(buffer, 0, response, 0, bytesRead);
                    return response;
                }
            }

            bytesRead += byteReadThisTurn;

            // The buffer doubles once fewer than 256 bytes of room remain, so reads never ask for
            // tiny slices; e.g. after 800 bytes in 1024 (224 free) it grows to 2048.
            if (bytesRead >= buffer.length - 256) {
                byte[] newBuffer = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, newBuffer, 0, bytesRead);
                buffer = newBuffer;
            }
        } while (true);
    }

    /** reads all bytes of the received reader into a <code>char[]</code> */
    public static char[] getContent(Reader in) throws IOException {
        CharArrayWriter out = new CharArrayWriter();
        // Copies through a 10240-char buffer into a CharArrayWriter, which grows as needed, so the
        // result length equals the number of chars read.
        char[] buffer = new char[10 * 1024];
        int charsRead;
        while ((charsRead = in.read(buffer)) >= 0)
            out.write(buffer, 0, charsRead);
        return out.toCharArray();
    }

    /** reads all bytes of the received stream into the <code>byte[] buffer</code> */
    public static void readFully(InputStream in, byte[] buffer)
            throws IOException {
        // Fills the whole array and blocks until buffer.length bytes have arrived.
        IOUtils.readFully(in, buffer, 0, buffer.length);
    }

    /** reads length bytes from the received stream, starting at <code>offset</code> in the <code>byte[] buffer</code> */
    public static void readFully(InputStream in, byte buffer[], int offset, int length)
            throws IOException {
        int totalRead = 0;
        // Keeps reading until exactly length bytes are stored from buffer[offset] on; a zero
        // length returns at once.
        while (totalRead < length) {
            int thisRead = in.read(buffer, totalRead + offset, length - totalRead);
            if (thisRead < 0) {
                // The stream ending before length bytes is an error, and the bytes already read
                // stay in buffer.
                throw new IOException("Unexpected EOS");
            }
            totalRead += thisRead;
        }
    }

    /**
     * Compresses an <code>int</code> into the given outputstream
     * in a way that it's only as long as needed for the value.
     *
     * <table>
     * <tr><td><code>0.. 127</code></td> <td>take 1 byte </td>
     * <tr><td><code>128..16383</code></td> <td>take 2 byte </td>
     * </table>
     *
     */
    public static void writeCompressedInt(OutputStream out, int command)
            throws IOException {
        // Base-128, lowest seven-bit group first, with 0x80 set on every byte except the last.
        // Values below 0x80 take one byte, below 0x4000 two, below 0x200000 three and below
        // 0x10000000 four; all others, every negative included, take five. Example: 300 is 0x12C,
        // giving 0x2C|0x80 = AC and then 300>>>7 = 02.
        if (command >= 0 && command < 0x80) {
            out.write(command & 0x7f);
        } else if (command >= 0 && command < 0x4000) {
            // OutputStream.write keeps only the low eight bits, so command | 0x80 emits the low
            // seven bits with the continuation flag set.
            out.write(command | 0x80);
            out.write(command >>> 7);
        } else if (command >= 0 && command < 0x200000) {
            out.write(command | 0x80);
            out.write((command >>> 7) | 0x80);
            out.write((command >>> 14));
        } else if (command >= 0 && command < 0x10000000) {
            out.write(command | 0x80);
            out.write((command >>> 7) | 0x80);
            out.write((command >>> 14) | 0x80);
            out.write(command >>> 21);
        } else {
            // Negative values land here. >>> shifts in zeros, so the fifth byte, command >>> 28,
            // holds only the top four bits; e.g. -1 writes FF FF FF FF 0F.
            out.write(command | 0x80);
            out.write((command >>> 7) | 0x80);
            out.write((command >>> 14) | 0x80);
            out.write((command >>> 21) | 0x80);
            out.write(command >>> 28);
        }
    }

    /**
     * reads a compressed int from the given inputstream
     *
     */
    public static int readCompressedInt(InputStream in) throws IOException {
        // Decodes the writeCompressedInt format one byte at a time, and a byte below 0x80 ends the
        // value. A stream that ends in the middle of a value throws EOFException.
        int command = in.read();
        if (command < 0) {
            throw new EOFException();
        }
        if (command < 0x80) {
            return command;
        } else {
            // commandR and then commandRR accumulate the seven-bit groups read so far, each
            // shifted by seven times its position.
            int commandR = command & 0x7f;
            command = in.read();
            if (command < 0) {
                throw new EOFException();
            }
            if (command < 0x80) {
                // Example: bytes AC 02 give commandR = 0x2C and then (2 << 7) + 0x2C = 300.
                return (command << 7) + commandR;
            } else {
                int commandRR = commandR + ((command & 0x7f) << 7);
                command = in.read();
                if (command < 0) {
                    throw new EOFException();
                }
                if (command < 0x80) {
                    return (command << 14) + commandRR;
                } else {
                    commandRR += ((command & 0x7f) << 14);
                    command = in.read();
                    if (command < 0) {
                        throw new EOFException();
                    }
                    if (command < 0x80) {
                        return (command << 21) + commandRR;
                    } else {
                        commandRR += ((command & 0x7f) << 21);
                        command = in.read();
                        if (command < 0) {
                            throw new EOFException();
                        }
                        // The fifth byte is taken whole and shifted by 28, so bits beyond the int
                        // width drop out; FF FF FF FF 0F gives 0x0FFFFFFF + 0xF0000000, which is
                        // -1.
                        return (command << 28) + commandRR;
                    }
                }
            }
        }
    }

    /**
     * reads a compressed int from the given byte array
     *
     */
    public static long readCompressedInt(byte[] data, int pos)
            throws IOException {
        // Returns two values packed in a long. The high 32 bits hold the position just past the
        // value and the low 32 bits hold the decoded int. Callers take (int) result for the value
        // and (int) (result >>> 32) for the next position. Reading past data.length throws
        // EOFException.
        if (pos >= data.length) {
            throw new EOFException();
        }
        int command = (data[pos++]) & 0xff;

        if (command < 0x80) {
            // Example: data {05} at pos 0 returns (1L << 32) + 5.
            return (((long) pos) << 32) + command;
        } else {
            int commandR = command & 0x7f;
            if (pos >= data.length) {
                throw new EOFException();
            }

            command = (data[pos++]) & 0xff;

            if (command < 0x80) {
                return (((long) pos) << 32) + (command << 7) + commandR;
            } else {
                int commandRR = commandR + ((command & 0x7f) << 7);
                if (pos >= data.length) {
                    throw new EOFException();
                }

                command = (data[pos++]) & 0xff;

                if (command < 0x80) {
                    return (((long) pos) << 32) + (command << 14) + commandRR;
                } else {
                    commandRR += ((command & 0x7f) << 14);
                    if (pos >= data.length) {
                        throw new EOFException();
                    }

                    command = (data[pos++]) & 0xff;

                    if (command < 0x80) {
                        return (((long) pos) << 32) + (command << 21) + commandRR;
                    } else {
                        commandRR += ((command & 0x7f) << 21);
                        if (pos >= data.length) {
                            throw new EOFException();
                        }

                        command = (data[pos++]) & 0xff;

                        // The int is masked with 0xffffffffL so that a negative value cannot
                        // borrow from the position in the high half; e.g. -1 in five bytes from
                        // pos 0 gives (5L << 32) + 0xFFFFFFFF.
                        return (((long) pos) << 32) + (((command << 28) + commandRR) & 0xffffffffL);
                    }
                }
            }
        }
    }


    /**
     * Encodes each char as modified UTF-8 with no length prefix. 0x0001 to 0x007F take one byte,
     * 0x0000 and 0x0080 to 0x07FF take two, and higher values take three. Surrogate halves are
     * encoded separately. Example: 0xE9 becomes C3 A9.
     */
    public static void writeUTFBody(OutputStream out, String s) throws IOException {
        int stringLength = s.length();
        for (int i = 0; i < stringLength; i++) {
            int c = s.charAt(i);
            // Zero falls to the two-byte branch as C0 80, so the output never contains a 0x00
            // byte.
            if ((c >= 0x0001) && (c <= 0x007F)) {
                out.write((byte) c);

            } else if (c > 0x07FF) {
                out.write((byte) (0xE0 | ((c >> 12) & 0x0F)));
                out.write((byte) (0x80 | ((c >> 6) & 0x3F)));
                out.write((byte) (0x80 | ((c >> 0) & 0x3F)));
            } else {
                out.write((byte) (0xC0 | ((c >> 6) & 0x1F)));
                out.write((byte) (0x80 | ((c >> 0) & 0x3F)));
            }
        }
    }

    /**
     * Same encoding as the String overload, applied to a char array.
     */
    public static void writeUTFBody(OutputStream out, char[] s) throws IOException {
        int stringLength = s.length;
        for (int i = 0; i < stringLength; i++) {
            int c = s[i];
            if ((c >= 0x0001) && (c <= 0x007F)) {
                out.write((byte) c);

            } else if (c > 0x07FF) {
                out.write((byte) (0xE0 | ((c >> 12) & 0x0F)));
                out.write((byte) (0x80 | ((c >> 6) & 0x3F)));
                out.write((byte) (0x80 | ((c >> 0) & 0x3F)));
            } else {
                out.write((byte) (0xC0 | ((c >> 6) & 0x1F)));
                out.write((byte) (0x80 | ((c >> 0) & 0x3F)));
            }
        }
    }

    /**
     * writes a compressed UTF8 string to an outputstream
     */
    public static void writeLongUTF(OutputStream out, String s)
            throws IOException {
        writeLongUTF(out, s, false);
    }

    /**
     * writes a compressed UTF8 string to an outputstream
     */
    public static void writeLongUTF(OutputStream out, String s, boolean allowNull)
            throws IOException {
        // A null string is written as length -1, five bytes long, but only when allowNull is set.
        if (s == null) {
            if (!allowNull)
                throw new NullPointerException("string was null");
            IOUtils.writeCompressedInt(out, -1);
        } else {
            // The prefix is the char count, not the byte count, because readLongUTF decodes a
            // fixed number of chars.
            IOUtils.writeCompressedInt(out, s.length());
            IOUtils.writeUTFBody(out, s);
        }
    }


    /**
     * reads <code>length</code> UTF8 encoded chars from an inputstream into <code>body</code>
     */
    public static void readUTFBody(InputStream in, char[] body, int offset, int length) throws IOException {
        // Decodes exactly length chars, reading as many bytes as each one needs; the top four bits
        // of the lead byte choose the form.
        int c;
        for (int i = 0; i < length; i++) {
            // in.read() returns -1 at end of stream, and & 0xff turns that into 0xFF, which lands
            // in the default case and throws UTFDataFormatException.
            c = in.read() & 0xff;
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    /* 0xxxxxxx*/
                    body[offset + i] = (char) c;
                    break;
                case 12:
                case 13: {
                    /* 110x xxxx   10xx xxxx*/
                    byte c2 = (byte) in.read();
                    // The continuation byte must match 10xxxxxx. Example: C3 A9 gives (0x03 << 6)
                    // | 0x29 = 0xE9.
                    if ((c2 & 0xC0) != 0x80)
                        throw new UTFDataFormatException();
                    body[offset + i] = (char) (((c & 0x1F) << 6) | ((c2 & 0x3F) << 0));
                    break;
                }
                case 14: {
                    /* 1110 xxxx  10xx xxxx  10xx xxxx */
                    byte c2 = (byte) in.read();
                    byte c3 = (byte) in.read();
                    if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80))
                        throw new UTFDataFormatException();
                    // The three-byte form covers chars above 0x07FF; e.g. E2 82 AC gives (2 << 12)
                    // | (2 << 6) | 0x2C = 0x20AC.
                    body[offset + i] = (char) (((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0));
                    break;
                }
                // Stray continuation bytes 0x80 to 0xBF and lead bytes from 0xF0 upward are
                // rejected.
                default:
                    /* 10xx xxxx,  1111 xxxx */
                    throw new UTFDataFormatException();
            }
        }
    }


    /**
     * reads a compressed UTF8 string from an inputstream
     */
    public static String readLongUTF(InputStream in) throws IOException {
        return readLongUTF(in, false);
    }

    /**
     * reads a compressed UTF8 string from an inputstream
     */
    public static String readLongUTF(InputStream in, boolean allowNull) throws IOException {
        // A negative length marks null, as written by writeLongUTF with allowNull; without
        // allowNull it is an error.
        int size = IOUtils.readCompressedInt(in);
        if (size < 0) {
            if (!allowNull)
                throw new IOException("Read null string");

            return null;
        }

        // The length counts chars, so the array has exactly the right size for readUTFBody to
        // fill.
        char[] data = new char[size];
        IOUtils.readUTFBody(in, data, 0, size);

        return new String(data);
    }

    /**
     * Big-endian, high byte first; write keeps the low eight bits of each argument.
     */
    public static void writeShort(OutputStream out, short i) throws IOException {
        out.write(i >>> 8);
        out.write((byte) (i));
    }

    /**
     * Rebuilds the big-endian value and casts it to short, so the result is signed from -32768 to
     * 32767; e.g. bytes 80 00 give -32768.
     */
    public static int readShort(InputStream in) throws IOException {
        int i1 = in.read();
        if (i1 < 0) throw new EOFException();
        int i0 = in.read();
        if (i0 < 0) throw new EOFException();
        return (short) (i0 + (i1 << 8));
    }

    public static void writeUTF(OutputStream out, String s)
            throws IOException {

        // The char count is cast to 16 bits, and readUTF accepts only lengths from 0 to 32767.
        IOUtils.writeShort(out, (short) s.length());
        IOUtils.writeUTFBody(out, s);
    }

    /**
     * Works like <code>readLongUTF</code>, but reads the length
     * as a short.
     *
     */
    public static String readUTF(InputStream in) throws IOException {

        // readShort is signed, so a header of 0x8000 or above reads as negative and is refused.
        int length = IOUtils.readShort(in);
        if (length < 0) throw new IOException("Invalid UTF length");

        char[] chars = new char[length];
        IOUtils.readUTFBody(in, chars, 0, chars.length);

        return new String(chars);
    }


    /**
     * Serializes a boolean value into the given <code>OutputStream</code>.
     *
     */
    public static void writeBoolean(OutputStream out, boolean b)
            throws IOException {
        // One byte, 1 or 0; readBoolean treats any nonzero byte as true.
        out.write(b ? 1 : 0);
    }

    /**
     * deserializes a boolean value from the given <code>InputStream</code>.
     *
     */
    public static boolean readBoolean(InputStream in) throws IOException {
        int sign = in.read();
        if (sign < 0) throw new EOFException();
        return sign != 0;
    }

    public static void writeCompressedLong(OutputStream out, long l) throws IOException {
        // The low 32 bits go first, then the high 32, each as a compressed int. A low half with
        // bit 31 set is negative as an int and takes five bytes; e.g. 0xFFFFFFFFL writes FF FF FF
        // FF 0F 00.
        writeCompressedInt(out, (int) l);
        writeCompressedInt(out, (int) (l >> 32));
    }

    public static long readCompressedLong(InputStream in) throws IOException {
        // The low half is masked back to unsigned before the high half, shifted by 32, is added;
        // e.g. -1 then 0 gives 0xFFFFFFFFL.
        return (readCompressedInt(in) & 0xffffffffL) + (((long) readCompressedInt(in)) << 32);
    }

    /**
     * Same encoding as the stream version, stored into out from pos. It returns the position after
     * the last byte, and the caller must leave room for up to five bytes.
     */
    public static int writeCompressedInt(byte out[], int pos, int command) {
        if (command >= 0 && command < 0x80) {
            out[pos++] = (byte) command;
        } else if (command >= 0 && command < 0x4000) {
            out[pos++] = (byte) (command | 0x80);
            out[pos++] = (byte) (command >>> 7);
        } else if (command >= 0 && command < 0x200000) {
            out[pos++] = (byte) (command | 0x80);
            out[pos++] = (byte) ((command >>> 7) | 0x80);
            out[pos++] = (byte) (command >>> 14);
        } else if (command >= 0 && command < 0x10000000) {
            out[pos++] = (byte) (command | 0x80);
            out[pos++] = (byte) ((command >>> 7) | 0x80);
            out[pos++] = (byte) ((command >>> 14) | 0x80);
            out[pos++] = (byte) (command >>> 21);
        } else {
            out[pos++] = (byte) (command | 0x80);
            out[pos++] = (byte) ((command >>> 7) | 0x80);
            out[pos++] = (byte) ((command >>> 14) | 0x80);
            out[pos++] = (byte) ((command >>> 21) | 0x80);
            out[pos++] = (byte) (command >>> 28);
        }

        return pos;
    }

    /**
     * Inserts instanceId as a directory just above the file name, unless instanceId is null or
     * already occurs anywhere in path. E.g. "conf/app.xml" with "n1" becomes "conf/n1/app.xml",
     * and "app.xml" becomes "n1/app.xml", with the platform separator.
     */
    public static String getInstancePath(String path, String instanceId, boolean makePath) {
        if (instanceId != null && path.indexOf(instanceId) == -1) {
            File origFile = new File(path);
            String dir = origFile.getParent();

            if (dir == null) {
                dir = instanceId;
            } else {
                dir = dir + File.separator + instanceId;
            }

            File newFile = new File(dir, origFile.getName());
            // With makePath set, the missing parent directories are created, but the file itself
            // is not.
            if (makePath && !newFile.exists())
                makePath(newFile);

            return newFile.getPath();
        }
        return path;
    }

    public static String getInstanceDir(String path, String instanceId, boolean makePath) {
        // Appends instanceId as a last directory, unless it is null or already in path, and keeps
        // a trailing separator if one was there. E.g. "data/" with "n1" gives "data/n1/", while
        // "data" gives "data" plus separator plus "n1".
        if (instanceId != null && path.indexOf(instanceId) == -1) {

            String newPath = null;
            if (path.endsWith(File.separator)) {
                newPath = path + instanceId + File.separator;
            } else if (path.endsWith("/")) {
                newPath = path + instanceId + "/";
            } else {
                newPath = path + File.separator + instanceId;
            }

            // mkdirs creates the whole missing chain.
            if (makePath) {
                File newFile = new File(newPath);
                if (!newFile.exists())
                    newFile.mkdirs();
            }

            return newPath;
        }
        return path;
    }


    /**
     * Wrapper Class objects resolved on first use in writeSimpleObject through findClass, then
     * reused by every later call.
     */
    static Class integerClass;
    static Class floatClass;
    static Class longClass;
    static Class doubleClass;
    static Class byteClass;
    static Class shortClass;
    static Class characterClass;
    static Class booleanClass;

    /**
     * Tries to write the passed object (if it is one of Integer Float Long ...)
     * highly compressed to the <code>out</code> stream. If not it is just
     * let ObjectOutputStream serialize it.
     *
     */
    public static void writeSimpleObject(ObjectOutputStream out, Object object) throws IOException {
        // Writes a one-byte type tag followed by a compact payload. The tests run in order: the
        // six number wrappers, Character, Boolean, String, null, byte[], and finally anything else
        // as L followed by writeObject. Classes must match exactly, so other Number types such as
        // BigDecimal fall through to L.
        if (object instanceof Number) {
            Class type = object.getClass();

            // An Integer uses the compressed int; e.g. 5 becomes 'I' 05, two bytes in all.
            if (type == (integerClass == null ? (integerClass = findClass("java.lang.Integer")) : integerClass)) {
                out.write('I');
                IOUtils.writeCompressedInt(out, ((Integer) object).intValue());
                return;
            }
            if (type == (floatClass == null ? (floatClass = findClass("java.lang.Float")) : floatClass)) {
                out.write('F');
                out.writeFloat(((Float) object).floatValue());
                return;
            }
            if (type == (longClass == null ? (longClass = findClass("java.lang.Long")) : longClass)) {
                out.write('J');
                out.writeLong(((Long) object).longValue());
                return;
            }
            if (type == (doubleClass == null ? (doubleClass = findClass("java.lang.Double")) : doubleClass)) {
                out.write('D');
                out.writeDouble(((Double) object).doubleValue());
                return;
            }
            if (type == (byteClass == null ? (byteClass = findClass("java.lang.Byte")) : byteClass)) {
                out.write('B');
                out.writeByte(((Byte) object).byteValue());
                return;
            }
            if (type == (shortClass == null ? (shortClass = findClass("java.lang.Short")) : shortClass)) {
                out.write('S');
                out.writeShort(((Short) object).shortValue());
                return;
            }
        }
        // The exact class check mirrors the Number case.
        if (object instanceof Character && object.getClass() == (characterClass == null ? (characterClass = findClass("java.lang.Character")) : characterClass)) {
            out.write('C');
            out.writeChar(((Character) object).charValue());
            return;
        }
        if (object instanceof Boolean && object.getClass() == (booleanClass == null ? (booleanClass = findClass("java.lang.Boolean")) : booleanClass)) {
            // The value is folded into the tag, Z for true and z for false, with no payload.
            out.write(((Boolean) object).booleanValue() ? 'Z' : 'z');
            return;
        }
        // Strings use ObjectOutputStream.writeUTF, which is limited to 65535 encoded bytes and
        // throws UTFDataFormatException beyond that.
        if (object instanceof String) {
            out.write('s');
            out.writeUTF((String) object);
            return;
        }
        // null fails every instanceof test above, so it reaches this point and takes only the tag
        // byte.
        if (object == null) {
            out.write('N');
            return;
        }

        if (object instanceof byte[]) {
            out.write('b');
            // A byte[] is stored as its compressed length followed by the raw bytes.
            IOUtils.writeCompressedInt(out, ((byte[]) object).length);
            out.write((byte[]) object);
            return;
        }

        // Everything else gets full Java serialization and must therefore be Serializable.
        out.write('L');
        out.writeObject(object);
    }

    /**
     * Reads the stuff which written by writeSimpleObject (or let ObjectOutputStream write it)
     *
     */
    public static Object readSimpleObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads the tag written by writeSimpleObject and decodes the matching payload, so the tags
        // must stay in step with the writer. At end of stream read returns -1, which reaches the
        // default branch.
        int type = in.read();
        switch (type) {
            case 'I':
                // ObjectUtils.getInteger turns the decoded int into the returned Integer.
                return ObjectUtils.getInteger(IOUtils.readCompressedInt(in));
            case 'S':
                return new Short(in.readShort());
            case 'J':
                return new Long(in.readLong());
            case 'B':
                return new Byte(in.readByte());
            case 'D':
                return new Double(in.readDouble());
            case 'F':
                return new Float(in.readFloat());
            case 'C':
                return new Character(in.readChar());
            case 'Z':
                return Boolean.TRUE;
            case 'z':
                return Boolean.FALSE;
            case 's':
                return in.readUTF();
            case 'L':
                return in.readObject();
            case 'N':
                return null;
            case 'b':
                int length = IOUtils.readCompressedInt(in);
                byte[] data = new byte[length];
                // readFully blocks until all length bytes arrive, or throws EOFException.
                in.readFully(data);
                return data;
            default:
                throw new IOException("Expected a type signal, got '" + ((char) type) + "'");
        }
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause, so callers need not handle a checked exception.
     */
    static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
