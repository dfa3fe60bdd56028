package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;

import java.io.IOException;

/**
 * One entry of a class file's constant pool. pos is the entry's 1-based pool index, set when the
 * entry is added to a ClassSerialization; long and double entries keep the first of their two.
 */
public abstract class PoolEntry
{
  /**
   * Stays 0 until the entry is added; index 0 is never a valid pool entry, so 0 means not yet
   * placed.
   */
  public short pos;

  /**
   * Writes the tag byte and the entry's body.
   */
  public abstract void write(InteractiveByteArrayOutputStream out)
      throws IOException;

  /**
   * Checks the indexes the entry refers to. Entries without references have nothing to check.
   */
  public void verify(ClassSerialization serialization)
      throws ClassFormatException
  {
  }
}
