/*
 * MethodData that also keeps a reference to the linked class it belongs to, given at construction.
 */
package com.dorbevel.bytecode;

import com.dorbevel.util.ByteString;

public class LinkedMethodData extends MethodData
{
  public LinkedClassData type;

  public LinkedMethodData(ByteString name, ByteString descriptor, int modifiers,
                          LinkedClassData type)
  {
    super(name, descriptor, modifiers);
    this.type = type;
  }
}
