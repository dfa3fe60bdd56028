package oracle.oc4j.util;

/**
 * Formats bytes as a hex dump for trace output: per line an offset, sixteen bytes in hex and
 * the same bytes as printable ASCII ('.' for the others).
 */
public class HexDisplay
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String format(byte[] data)
    {
        StringBuffer out = new StringBuffer();
        // Empty input gives an empty string.
        for (int offset = 0; offset < data.length; offset += 16)
        {
            String position = Integer.toHexString(offset);
            // Pads the offset to 8 hex digits, e.g. 0x10 becomes 00000010.
            for (int i = position.length(); i < 8; i++)
                out.append('0');
            out.append(position).append(' ');

            StringBuffer ascii = new StringBuffer();
            for (int i = offset; i < offset + 16; i++)
            {
                if (i < data.length)
                {
                    int b = data[i] & 0xff;
                    // b is 0-255 after masking, so both indexes stay within 0-15.
                    out.append(' ').append(HEX[b >> 4]).append(HEX[b & 0x0f]);
                    ascii.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
                }
                else
                    out.append("   ");
            }
            out.append("  ").append(ascii).append('\n');
        }
        return out.toString();
    }
}
