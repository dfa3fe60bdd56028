package com.dorbevel.util;

import com.dorbevel.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class ByteString implements Serializable, Comparable, Cloneable {
  private static final int DEFAULT_SIZE = 100;

  public byte[] data;
  public int offset;
  public int length;

  public static final String DEFAULT_ENCODING = "UTF-8";

  public ByteString() {
    this(DEFAULT_SIZE);
  }

  public ByteString(int size) {
    this.data = new byte[size];
  }

  public ByteString(char[] data) {
    this(new String(data));
  }

  public void reset() {
    this.data = new byte[DEFAULT_SIZE];
    this.offset = this.length = 0;
  }

  public ByteString(byte data) {
    this.data = new byte[1];
    this.data[0] = data;
    this.length = 1;
  }

  public byte[] getBytes () {
    if (this.offset == 0 && this.length == this.data.length)
      return this.data;
    else
      return getBytes (false);
  }

  public byte[] getBytes (boolean forceNewArray) {
    if (offset == 0 && length == data.length && !forceNewArray)
      return data;

    byte[] tmp = new byte[length];
    System.arraycopy(data, offset, tmp, 0, length);
    return tmp;
  }

  public ByteString(byte[] data) {
    this.data = data;
    this.length = data.length;
  }

  public ByteString(byte[] data, int offset, int length) {
    if (offset < 0 || length < 0 || offset + length > data.length) {
      if (offset < 0)
        throw new StringIndexOutOfBoundsException("offset was below zero: " + offset);
      if (length < 0)
        throw new StringIndexOutOfBoundsException("length was below zero: " + length);
      if (offset + length < 0)
        throw new StringIndexOutOfBoundsException(String.valueOf(offset + length));
    }

    this.data = data;
    this.offset = offset;
    this.length = length;
  }

  public ByteString(String string) {
    this.data = string2byte(string);
    this.length = data.length;
  }

  private final static byte[] string2byte(String string) {
    try {
      return string.getBytes(DEFAULT_ENCODING);
    } catch (UnsupportedEncodingException e) {
      System.err.println(DEFAULT_ENCODING + " is not supported. " + e.getMessage());
      return string.getBytes();
    }
  }

  public int compareTo(ByteString string) {

    int t = (string.length > length)
      ? length
      : string.length;

    for (int i = 0; i < t; i++) {
      if (data[offset + i] != string.data[string.offset + i])
        return data[offset + i] - string.data[string.offset + i];
    }

    if (length == string.length)
      return 0;

    return this.length - string.length;
  }

  public int compareTo(Object b) {

    if (b instanceof ByteString)
      return compareTo((ByteString) b);

    return compareTo(new ByteString((String) b));
  }

  public ByteString substring(int beginIndex) {
    if (beginIndex == 0)
      return this;

    if (beginIndex > length)
      throw new StringIndexOutOfBoundsException();

    return new ByteString(data, offset + beginIndex, length - beginIndex);
  }

  public ByteString substring(int beginIndex, int endIndex) {
    if (beginIndex == 0 && endIndex == length)
      return this;

    if (beginIndex > length || endIndex > length || beginIndex > endIndex)
      throw new StringIndexOutOfBoundsException();

    return new ByteString(data, offset + beginIndex, endIndex - beginIndex);
  }

  public ByteString concat(ByteString b) {
    byte[] data = new byte[length + b.length];
    System.arraycopy(this.data, offset, data, 0, length);
    System.arraycopy(b.data, b.offset, data, length, b.length);

    return new ByteString(data);
  }

  public boolean equals(String string) {
  
    byte[] data = string2byte(string);
  
    if (data.length != length)
      return false;
  
    for (int i = 0; i < length; i++) {
      if (this.data[offset + i] != data[i])
        return false;
    }
  
    return true;
  }

  public boolean equals(Object dataObject) {
    if (!(dataObject instanceof ByteString))
      return false;

    // for performance reasons we use a certain type of code here:

    ByteString string = (ByteString) dataObject;

    int i = length;    // temporary length
    if (i != string.length)
      return false;

    byte d1[] = data;
    byte d2[] = string.data;
    int diff = string.offset - offset;

    int start = offset;
    i += start;

    for (int itest = start; itest < i; itest++) {
      if (d1[itest] != d2[itest + diff])
        return false;
    }

    return true;
  }
  
   public boolean equalsIgnoreCase(Object dataObject)
  {
    if (! (dataObject instanceof ByteString))
      return false;
    
    // for performance reasons we use a certain type of code here:
    
    ByteString string = (ByteString) dataObject;
  
    int i = length;    // temporary length
    if (i != string.length)
      return false;
    
    for (int itest =0; itest < i; itest++) 
    {
  if (data[offset + itest] != string.data[string.offset +itest])
         {
           byte l1 = data[offset + itest];
           byte l2 = string.data[string.offset+itest];
           
           if (l1 >= 'A' && l1 <= 'Z') l1+=32;
           if (l2 >= 'A' && l2 <= 'Z') l2+=32;
           
           if (l1!=l2)
            return false;
         }
    }
    
    return true;
  }

  public Object clone() {
    byte data[] = new byte[length];
    System.arraycopy(this.data, offset, data, 0, length);

    return new ByteString(data);
  }

  /**
   * Normally clone() doesn't copy the entire byte buffer.
   */
  public ByteString trueClone()
  {
    ByteString cloneString = new ByteString (data.length);
    cloneString.length = this.length;
    System.arraycopy (data, 0, cloneString.data, 0, data.length);
    cloneString.offset = this.offset;
    return cloneString;
  }

  public int hashCode() {
    int hashcode = 0;
    int offset = this.offset;
    byte data[] = this.data;
    int end = this.length;

    for (int i = 0; i < end; i+=3)
      hashcode = hashcode * 31 + data[offset++];

    return hashcode;
  }

  public int indexOf(char c) {
    for (int i = 0; i < length; i++) {
      if ((char) data[offset + i] == c)
        return i;
    }

    return -1;
  }

  public int indexOf(char c, int fromIndex) {
    for (int i = fromIndex; i < length; i++) {
      if ((char) data[offset + i] == c)
        return i;
    }

    return -1;
  }

  public int lastIndexOf(char c) {
    for (int i = length - 1; i >= 0; i--) {
      if ((char) data[offset + i] == c)
        return i;
    }

    return -1;
  }

  public int lastIndexOf(char c, int fromIndex) {
    for (int i = fromIndex; i >= 0; i--) {
      if ((char) data[offset + i] == c)
        return i;
    }

    return -1;
  }

  public int indexOf(ByteString string) {
    int _length = length - string.length;
    if (_length < 0)
      return -1;

    if (string.length == 0)
      return 0;

    loop:
    for (int i = 0; i <= _length; i++) { // For all positions in the source buffer

      byte first = string.data[string.offset];
      if (first == data[offset + i]) {
        int x = 1;
        while (x < string.length) {
          if (data[offset + i + x] != string.data[string.offset + x])
            continue loop;

          x++;
        }
        return i;
      }
    }

    return -1;
  }

  public int indexOf(ByteString string, int fromIndex) {
    // FIXME: Optimize this.

    int _length = length - string.length;
    if (_length < 0)
      return -1;

    if (string.length == 0)
      return 0;

    loop:
    for (int i = fromIndex; i <= _length; i++) { // For all positions in the source buffer

      for (int x = 0; x < string.length; x++) {
        if (data[offset + i + x] != string.data[string.offset + x])
          continue loop;
      }
      return i;
    }

    return -1;
  }

   public int lastIndexOf(ByteString string)
  {
    // FIXME: Optimize this.
    
    int _length = length - string.length;
    if (_length <0) 
      return -1;
    
    if (string.length == 0)
      return length -1;
    
    loop:
    for (int i = _length; i >=0; i--)
    {
      for (int x = 0; x < string.length; x++)
        if (data [offset + i + x] != string.data [string.offset + x])
          continue loop;
      return i;
    }
    
    return -1;
  }

  public int lastIndexOf(ByteString string, int fromIndex) {
    // FIXME: Optimize this.

    int _length = length - string.length;
    if (_length < 0)
      return -1;

    if (string.length == 0)
      return fromIndex;

    loop:
    for (int i = Math.min(fromIndex, _length); i >= 0; i--) {
      for (int x = 0; x < string.length; x++)
        if (data[offset + i + x] != string.data[string.offset + x])
          continue loop;
      return i;
    }

    return -1;
  }

  public ByteString replace(char oldChar, char newChar) {
    if (oldChar == newChar)
      return this;

    int length = this.length;
    byte data[] = this.data;
    byte newData[] = new byte[length];
    int k = offset;

    for (int i = 0; i < length; i++, k++) {
      if ((char) data[k] == oldChar)
        newData[i] = (byte) newChar;
      else
        newData[i] = data[k];
    }

    return new ByteString(newData);
  }

  public ByteString replaceInInstance(char oldChar, char newChar) {
    if (oldChar == newChar)
      return this;

    int length = this.length;
    int k = offset;

    for (int i = 0; i < length; i++, k++) {
      if ((char) data[k] == oldChar)
        data[k] = (byte) newChar;
    }

    return this;
  }

  public int length() {
    return length;
  }

  public ByteString toLowerCase() {
    return ((ByteString) clone()).makeLowerCase();
  }

  public ByteString makeLowerCase() {
    int t = offset + length;
    for (int i = offset; i < t; i++) {
      if (data[i] >= 'A' && data[i] <= 'Z')
        data[i] += 32;
    }

    return this;
  }

  public ByteString toUpperCase() {
    return ((ByteString) clone()).makeUpperCase();
  }

  public ByteString makeUpperCase() {
    int t = offset + length;
    for (int i = offset; i < t; i++) {
      if (data[i] >= 'a' && data[i] <= 'z')
        data[i] -= 32;
    }

    return this;
  }

  public char charAt(int pos) {
    if (pos < 0 || pos >= length)
      throw new StringIndexOutOfBoundsException(pos);

    return (char) ((char) data[offset + pos] & 0xff);
  }

  public boolean startsWith(ByteString START) {
    if (START.length > length)
      return false;

    for (int i = 0; i < START.length; i++) {
      if (data[offset + i] != START.data[START.offset + i])
        return false;
    }

    return true;
  }

  public boolean endsWith(ByteString END) {
    if (END.length > length)
      return false;

    int PRELENGTH = length - END.length + offset;
    for (int i = 0; i < END.length; i++) {
      if (data[PRELENGTH + i] != END.data[END.offset + i])
        return false;
    }

    return true;
  }

  public ByteString concat(char c) {
    return this.concat(new ByteString(Character.toString(c)));
  }

  public ByteString trim() {
    int pos = offset;
    int len;

    for (len = length; len > 0; len--) {
      byte c = data[pos];

      if (c != ' ' && c != '\r' && c != '\n' && c != '\t')
        break;

      pos++;
    }

    for (; len > 0; len--) {
      byte c = data[pos + len - 1];

      if (c != ' ' && c != '\r' && c != '\n' && c != '\t')
        break;
    }

    if (pos == offset && len == length)
      return this;
    else
      return new ByteString(data, pos, len);
  }

  public String toString() {
    try {
      return new String(data, offset, length, DEFAULT_ENCODING);
    } catch (UnsupportedEncodingException ex) {
      System.err.println(DEFAULT_ENCODING + " is not supported " + ex.getMessage());
      return new String(data, offset, length);
    }
  }

  public String toString(String encoding) throws UnsupportedEncodingException {
    if (encoding == null)
      return toString();

    return new String(data, offset, length, encoding);
  }

  public int getOffset() {
    return this.offset;
  }

  public int getEnd() {
    return this.offset + this.length;
  }

  public void append(ByteString s) {
    assureSize(offset + length + s.length);
    System.arraycopy(s.data, s.offset, data, offset + length, s.length);
    length += s.length;
  }

  public void append(String s) {
    byte[] newData = string2byte(s);
    assureSize(offset + length + newData.length);
    System.arraycopy(newData, 0, data, offset + length, newData.length);
    length += newData.length;
  }

  public void append(String string, String encoding) {
    if (encoding == null) {
      append(string);
    } else {
      byte[] newData = null;
      try {
        newData = string.getBytes(encoding);
      } catch (UnsupportedEncodingException e) {
        newData = string2byte(string);
      }

      append(new ByteString(newData));
    }

  }

  public void append(String encodedValue, boolean escapeNonAscii) {
    if (escapeNonAscii)
      encodedValue = escapeNonAsciiCharacters(encodedValue);

    append(encodedValue);
  }

  public String escapeNonAsciiCharacters(String s) {
    StringBuffer sb = new StringBuffer(s.length() * 4);

    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);

      if (c < 127)
        sb.append(c); // all ok no normalization needed
      else {
        String hexTemp = Long.toHexString(c);

        switch (hexTemp.length()) {
          case 1: {
            sb.append("\\u000" + hexTemp);
            break;
          }

          case 2: {
            sb.append("\\u00" + hexTemp);
            break;
          }

          case 3: {
            sb.append("\\u0" + hexTemp);
            break;
          }

          default: {
            sb.append("\\u" + hexTemp);
            break;
          }
        }
      }
    }

    return sb.toString();
  }

  public void append(char[] data, int offset, int length) {
    append(new String(data, offset, length));
  }

  public void append(byte[] data, int offset, int length) {
    int newLength = this.offset + this.length + length;
    assureSize(newLength);

    int newPos = this.offset + this.length;
    System.arraycopy(data, offset, this.data, newPos, length);

    this.length += length;
  }

  public void append(char[] data, int offset, int len, String encoding) throws UnsupportedEncodingException {

    if (encoding == null) {
      append(data, offset, len);
    } else {
      String s = new String(data, offset, len);
      byte[] rawData = s.getBytes(encoding);
      append(new ByteString(rawData));
    }
  }

  public void append(char c) {
    append(Character.toString(c));
  }

  public void append(int i) {
    assureSize(offset + length + 20);
    length = ArrayUtils.writeInt(data, offset + length, i) - offset;
  }

  public void assureSize(int size) {
    while (data.length < size) {
      byte[] newData = new byte[(int) ((size + 1) * 1.1)];
      System.arraycopy(data, offset, newData, 0, length);

      data = newData;
      offset = 0;
    }
  }

  public void replace(int pos, int pos2, ByteString newValue) {
    int diff = newValue.length - (pos2 - pos);
    if (diff > 0)
      assureSize(offset + length + diff);

    System.arraycopy(data, offset + pos2, data, offset + pos + newValue.length, length - pos2);
    System.arraycopy(newValue.data, newValue.offset, data, offset + pos, newValue.length);

    length += diff;
  }

  public void insert(int pos, ByteString value) {
    assureSize(offset + length + value.length);
    System.arraycopy(data, offset + pos, data, offset + pos + value.length, length - pos);
    System.arraycopy(value.data, value.offset, data, offset + pos, value.length);

    length += value.length;
  }

  public boolean startsWith(char c) {
    return (length > 0) && (data[offset] == (byte) c);
  }

  public int getInt() {
    byte[] data = this.data;
    int pos = offset;
    int len = offset + length;
    byte t;

    // skip leading whitespace
    while (pos < len) {
      t = data[pos];
      if (t != ' ' && t != '\t' && t != '\n' && t != '\r')
        break;
      pos++;
    }

    int counter = 0;
    while (pos < len) {
      t = data[pos];
      if (t >= '0' && t <= '9') {
        counter *= 10;
        counter += t - '0';
        pos++;
      } else
        return counter;
    }

    return counter;
  }

  /**
   * Write the string to the stream with the length (compressed).
   */
  public void write (OutputStream out) throws IOException {
    IOUtils.writeCompressedInt (out, this.length);
    out.write (data, offset, length);
  }

  /**
   * Reads a string written with its compressed length from the stream
   * into a new ByteString.
   */
  public static ByteString read (InputStream in) throws IOException {
    return readData (in, IOUtils.readCompressedInt (in));
  }

  public static ByteString read (InputStream in, int maxSize) throws IOException {
    int length = IOUtils.readCompressedInt (in);
    if (length > maxSize)
      throw new IOException ("Buffer size too large, Length = " + length + ", Max Size = " + maxSize);

    return readData (in, length);
  }

  /**
   * Reads length bytes from the stream, growing the buffer as the data
   * arrives rather than allocating the announced length up front.
   */
  private static ByteString readData (InputStream in, int length) throws IOException {
    if (length < 0)
      throw new IOException ("Invalid length: " + length);

    byte[] buffer = new byte[Math.min (length, DEFAULT_SIZE)];
    int read = 0;
    while (read < length) {
      if (read == buffer.length) {
        byte[] grown = new byte[(int) Math.min ((long) length, (long) buffer.length * 2)];
        System.arraycopy (buffer, 0, grown, 0, read);
        buffer = grown;
      }
      IOUtils.readFully (in, buffer, read, buffer.length - read);
      read = buffer.length;
    }

    return new ByteString (buffer);
  }
}
