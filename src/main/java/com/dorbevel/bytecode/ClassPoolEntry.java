package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;

import java.io.IOException;

/**
 * Constant pool Class entry, tag 7, holding the index of the UTF8 entry with the internal name.
 */
public class ClassPoolEntry extends PoolEntry
{
  /**
   * Held as a short: an index above 32767 reads negative here but writeShort sends the same two
   * bytes.
   */
  public short classNameIndex;

  public ClassPoolEntry(short classNameIndex)
  {
    this.classNameIndex = classNameIndex;
  }

  public void write(InteractiveByteArrayOutputStream out)
      throws IOException
  {
    out.write(7);
    out.writeShort(classNameIndex);
  }

  public String toString()
  {
    return "class " + classNameIndex;
  }

  public void verify(ClassSerialization serialization)
      throws ClassFormatException
  {
    // Called only for its check; the returned entry is discarded.
    serialization.getUTF8Entry(classNameIndex);
  }
}
