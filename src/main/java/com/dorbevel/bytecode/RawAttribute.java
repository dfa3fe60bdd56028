/*
 * Keeps an attribute as a name and an uninterpreted byte array, and writes it back unchanged in
 * class-file form: the name's constant-pool index in two bytes, the data length in four, then the
 * data.
 */
package com.dorbevel.bytecode;

import com.dorbevel.compiler.CompilationException;
import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;

import java.io.IOException;

public class RawAttribute
implements Attribute
{
  private ByteString name;
  private byte[] data;

  public RawAttribute(ByteString name, byte[] data)
  {
    this.name = name;
    this.data = data;
  }

  public ByteString getName()
  {
    return name;
  }

  public void write(ClassSerialization type, InteractiveByteArrayOutputStream out)
    throws IOException, CompilationException
  {
    out.writeShort(type.getPoolIndex(name));
    out.writeInt(data.length);
    out.write(data);
  }

  public byte[] getData()
  {
    return data;
  }
}
