/*
 * Constant-pool entry that refers to a field through a class entry index and a name-and-type entry
 * index. write emits tag byte 9 followed by both indexes, and verify resolves each index through
 * the serialization.
 */
package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;

import java.io.IOException;

public class FieldPoolEntry extends PoolEntry
{
  public short classDataIndex;
  public short nameAndTypeIndex;

  public FieldPoolEntry()
  {
  }

  public FieldPoolEntry(short classDataIndex, short nameAndTypeIndex)
  {
    this.classDataIndex = classDataIndex;
    this.nameAndTypeIndex = nameAndTypeIndex;
  }

  public void write(InteractiveByteArrayOutputStream out)
      throws IOException
  {
    out.write(9);
    out.writeShort(classDataIndex);
    out.writeShort(nameAndTypeIndex);
  }

  public String toString()
  {
    return "field " + classDataIndex + " " + nameAndTypeIndex;
  }

  public void verify(ClassSerialization serialization)
      throws ClassFormatException
  {
    // The lookup results are discarded; any ClassFormatException from verify comes from these two
    // lookups.
    serialization.getClassEntry(classDataIndex);
    serialization.getNameAndTypeEntry(nameAndTypeIndex);
  }
}
