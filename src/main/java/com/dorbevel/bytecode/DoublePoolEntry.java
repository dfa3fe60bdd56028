package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;

import java.io.IOException;

/**
 * Constant pool Double entry, tag 6, followed by the eight bytes of the IEEE value, high word
 * first. It takes two pool slots.
 */
public class DoublePoolEntry extends PoolEntry
{
  public double value;

  public DoublePoolEntry(double value)
  {
    this.value = value;
  }

  public void write(InteractiveByteArrayOutputStream out)
      throws IOException
  {
    // Raw bits keep each NaN's exact pattern instead of folding all NaNs into one.
    long bits = Double.doubleToRawLongBits(value);
    out.write(6);
    // The unsigned shift moves the high word down whole, so no sign bits are mixed in.
    out.writeInt((int) (bits >>> 32));
    out.writeInt((int) bits);
  }

  public String toString()
  {
    return "double " + value;
  }
}
