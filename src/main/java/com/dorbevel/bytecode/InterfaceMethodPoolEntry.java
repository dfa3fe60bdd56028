/*
 * Constant-pool entry that refers to an interface method through a class entry index and a
 * name-and-type entry index. write emits tag byte 11 followed by both indexes, and verify resolves
 * each index.
 */
package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;

import java.io.IOException;

public class InterfaceMethodPoolEntry extends PoolEntry
{
  public short classDataIndex;
  public short nameAndTypeIndex;

  public InterfaceMethodPoolEntry(short classDataIndex, short nameAndTypeIndex)
  {
    this.classDataIndex = classDataIndex;
    this.nameAndTypeIndex = nameAndTypeIndex;
  }

  public void write(InteractiveByteArrayOutputStream out)
      throws IOException
  {
    out.write(11);
    out.writeShort(classDataIndex);
    out.writeShort(nameAndTypeIndex);
  }

  public String toString()
  {
    return "interfacemethod " + classDataIndex + " " + nameAndTypeIndex;
  }

  public void verify(ClassSerialization serialization)
      throws ClassFormatException
  {
    // The results are discarded; any ClassFormatException from verify comes from these two
    // lookups.
    serialization.getClassEntry(classDataIndex);
    serialization.getNameAndTypeEntry(nameAndTypeIndex);
  }
}
