/*
 * Constant-pool String entry that refers to its text through the index of a UTF8 entry; write
 * emits tag 8 and that index, and verify only looks the index up through getUTF8Entry.
 */
package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;

import java.io.IOException;

public class StringPoolEntry 
extends PoolEntry
{
  public short index;

  public StringPoolEntry(short index)
  {
    this.index = index;
  }

  public short getIndex()
  {
    return index;
  }

  public void write(InteractiveByteArrayOutputStream out)
    throws IOException
  {
    // CONSTANT_String tag
    out.write(8);
    out.writeShort(index);
  }

  public String toString()
  {
    return "string "+index;
  }

  public void verify(ClassSerialization serialization)
    throws ClassFormatException
  {
    serialization.getUTF8Entry(index);
  }
}
