/*
 * Constant-pool entry holding a long; write emits tag byte 5 followed by the value's eight bytes,
 * most significant first.
 */
package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;

import java.io.IOException;

public class LongPoolEntry extends PoolEntry
{
  public long value;

  public LongPoolEntry(long value)
  {
    this.value = value;
  }

  public void write(InteractiveByteArrayOutputStream out)
      throws IOException
  {
    out.write(5);
    // For example, 258 (0x102) writes 00 00 00 00 00 00 01 02 after the tag.
    out.write((int) ((value >> 56) & 0xff));
    out.write((int) ((value >> 48) & 0xff));
    out.write((int) ((value >> 40) & 0xff));
    out.write((int) ((value >> 32) & 0xff));
    out.write((int) ((value >> 24) & 0xff));
    out.write((int) ((value >> 16) & 0xff));
    out.write((int) ((value >> 8) & 0xff));
    out.write((int) (value & 0xff));
  }

  public String toString()
  {
    return "long " + value;
  }
}
