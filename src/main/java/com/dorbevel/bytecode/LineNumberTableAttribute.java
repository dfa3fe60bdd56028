/*
 * Line-number table read from a stream, where each int packs a code offset in its high 16 bits and
 * a line in its low 16 bits. getLineNumber maps an offset to a line, and write re-emits the table.
 */
package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;

import java.io.DataInputStream;
import java.io.IOException;

public class LineNumberTableAttribute implements Attribute
{
  int[] lineData;
  int count;

  public LineNumberTableAttribute(DataInputStream in)
      throws IOException
  {
    count = in.readShort();
    lineData = new int[count];
    for (int i = 0; i < count; i++)
      lineData[i] = in.readInt();
  }

  public int getLineNumber(int pos)
  {
    // Entries must be sorted by offset. With (0,10) and (5,12), offset 3 stops at the second entry
    // and returns 10, while offset 7 passes every entry and returns the last line, 12.
    for (int i = 0; i < count; i++)
      if (lineData[i] >>> 16 > pos)
        return lineData[i - 1] & 0xffff;
    return lineData[count - 1] & 0xffff;

  }

  public ByteString getName()
  {
    return new ByteString("LineNumberTable");
  }

  public void write(ClassSerialization type, InteractiveByteArrayOutputStream out)
      throws IOException
  {
    out.writeShort(type.getPoolIndex(getName()));
    // The length is a 2-byte count plus 4 bytes per entry, so 3 entries give 14.
    out.writeInt(2 + (count * 4));
    out.writeShort(count);
    for (int i = 0; i < count; i++)
      out.writeInt(lineData[i]);
  }
}
