package oracle.oc4j.util;

import com.dorbevel.util.Base64Utils;

import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of an HTTP authentication header (a challenge or an authorization), in the form
 * name="value", name="value", ... after the scheme. Binary values travel base64-encoded. parse
 * reads the parameters of a header (skipping its scheme; values may be quoted or plain tokens),
 * create starts an empty list, and toString gives the parameters as header text.
 */
public class NamedParameterList
{
    /**
     * Keeps insertion order for toString. A repeated name keeps its first position but takes the
     * last value.
     */
    private final Map m_parameters = new LinkedHashMap();

    private NamedParameterList()
    {
    }

    public static NamedParameterList create()
    {
        return new NamedParameterList();
    }

    /**
     * Reads the parameters of a header value such as {@code KeyExchange key="..."}; a leading word
     * with no '=' after it (the scheme) is skipped.
     */
    public static NamedParameterList parse(String header)
    {
        NamedParameterList list = new NamedParameterList();
        int length = header.length();
        int pos = 0;
        while (pos < length)
        {
            // Each pass either advances pos or ends the loop, so a stray '=' or separator cannot
            // loop forever.
            pos = skip(header, pos, " \t,");
            int nameStart = pos;
            while (pos < length && " \t,=".indexOf(header.charAt(pos)) < 0)
                pos++;
            String name = header.substring(nameStart, pos);
            pos = skip(header, pos, " \t");
            if (pos >= length || header.charAt(pos) != '=')
                continue; // the scheme, or a word without a value
            pos = skip(header, pos + 1, " \t");
            StringBuffer value = new StringBuffer();
            if (pos < length && header.charAt(pos) == '"')
            {
                for (pos++; pos < length && header.charAt(pos) != '"'; pos++)
                {
                    // A backslash escapes the next character, matching toString. A lone trailing
                    // backslash is kept as is.
                    if (header.charAt(pos) == '\\' && pos + 1 < length)
                        pos++;
                    value.append(header.charAt(pos));
                }
                // Past the end when the quote is unclosed; the outer loop then stops.
                pos++; // the closing quote
            }
            else
            {
                for (; pos < length && " \t,".indexOf(header.charAt(pos)) < 0; pos++)
                    value.append(header.charAt(pos));
            }
            // A value with no name, e.g. "=x", is read and then dropped.
            if (name.length() > 0)
                list.m_parameters.put(name, value.toString());
        }
        return list;
    }

    private static int skip(String s, int pos, String chars)
    {
        while (pos < s.length() && chars.indexOf(s.charAt(pos)) >= 0)
            pos++;
        return pos;
    }

    /** The value of a parameter, or null if there is no such parameter. */
    public String get(String name)
    {
        return (String) m_parameters.get(name);
    }

    /** The bytes of a base64-encoded parameter, or null if there is no such parameter. */
    public byte[] getBase64Decoded(String name)
    {
        String value = (String) m_parameters.get(name);
        // The MIME decoder ignores characters outside the base64 alphabet, such as line breaks.
        return value == null ? null : Base64.getMimeDecoder().decode(value);
    }

    public void put(String name, String value)
    {
        m_parameters.put(name, value);
    }

    /** Puts the bytes base64-encoded. */
    public void put(String name, byte[] value)
    {
        m_parameters.put(name, new String(Base64Utils.encode(value, -1)));
    }

    /** The parameters as header text: name="value" pairs separated by ", ". */
    public String toString()
    {
        StringBuffer text = new StringBuffer();
        for (Iterator i = m_parameters.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            text.append(entry.getKey()).append("=\"");
            String value = (String) entry.getValue();
            for (int c = 0; c < value.length(); c++)
            {
                char ch = value.charAt(c);
                // Matches the unescaping in parse, so a value survives a toString followed by a
                // parse.
                if (ch == '"' || ch == '\\')
                    text.append('\\');
                text.append(ch);
            }
            text.append('"');
            // No separator after the last pair; an empty list gives an empty string.
            if (i.hasNext())
                text.append(", ");
        }
        return text.toString();
    }
}
