package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;

import java.io.IOException;

/**
 * Constant pool Integer entry, tag 3, followed by the four-byte value.
 */
public class IntegerPoolEntry extends PoolEntry
{
  public int value;

  public IntegerPoolEntry(int value)
  {
    this.value = value;
  }

  public void write(InteractiveByteArrayOutputStream out)
      throws IOException
  {
    out.write(3);
    // Any int fits in the four bytes, negatives included, so no range check is needed.
    out.writeInt(value);
  }

  public String toString()
  {
    return "integer " + value;
  }
}
