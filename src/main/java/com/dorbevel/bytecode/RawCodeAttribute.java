/*
 * Holds a Code attribute read from a class file and writes it back. The constructor parses
 * max_stack, max_locals, the bytecode, the exception table and nested attributes. write emits the
 * same layout and backpatches the attribute length. An empty exception table or attribute list
 * leaves its array null, and write then emits a zero count.
 */
package com.dorbevel.bytecode;

import com.dorbevel.compiler.CompilationException;
import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public class RawCodeAttribute 
implements Attribute
{
  protected ByteString code;
  protected Attribute[] attributes;
  protected short maxLocals;
  protected short maxStack;
  protected ExceptionRegion[] exceptions;

  /**
   * The stream must be positioned at max_stack, just past the attribute's name index and length.
   */
  public RawCodeAttribute(ClassSerialization type, DataInputStream in)
    throws IOException
  {
    maxStack = in.readShort();
    maxLocals = in.readShort(); 
    int codeLength = in.readInt();
    byte[] data = new byte[codeLength];
    in.readFully(data);
    code = new ByteString(data);
    
    int exceptionsLength = in.readShort();
    if (exceptionsLength>0)
    {
      exceptions = new ExceptionRegion[exceptionsLength];
      for (int i=0;i<exceptions.length;i++)
      {
        int from = in.readShort();
        int to = in.readShort();
        int handler = in.readShort();
        int typeID = in.readShort();
        // A catch type of 0 means the region catches everything and is kept as null; otherwise the
        // pool entry must be a ClassPoolEntry, whose class name is looked up as UTF8.
        ByteString typeName = typeID>0 ? type.getUTF8Entry(((ClassPoolEntry)type.getPoolEntry(typeID)).classNameIndex) : null;
        exceptions[i] = new ExceptionRegion(from,to,handler,typeName);
      }
    }

    int attributesLength = in.readShort();
    if (attributesLength>0)
    {
      attributes = new Attribute[attributesLength];
      for (int i=0;i<attributes.length;i++)
        attributes[i] = type.readAttribute(in);
    }
  }

  public ByteString getName()
  {
    return ClassSerialization.CODE;
  }

  public void write(ClassSerialization type, InteractiveByteArrayOutputStream out)
    throws IOException, CompilationException
  {
    out.writeShort(type.getPoolIndex(ClassSerialization.CODE));
    // The length is written as 0 first and patched once the body size is known: a 40-byte body
    // gives newPos = lengthPos+4+40, so 40 is stored.
    int lengthPos = out.getPos();
    out.writeInt(0);
    out.writeShort(maxStack);
    out.writeShort(maxLocals);
    out.writeInt(code.length);
    out.write(code.data,code.offset,code.length);

    if (exceptions==null)
    {
      out.writeShort(0);
    }
    else
    {
      CodeAttribute.writeExceptions(type,Arrays.asList(exceptions),out);
    }

    if (attributes==null)
    {
      out.writeShort(0);
    }
    else
    {
      ClassData.writeAttributes(type,attributes,attributes.length,out);
    }
    int newPos = out.getPos();
    out.setPos(lengthPos);
    out.writeInt(newPos-(lengthPos+4));
    out.setPos(newPos);
  }

  public ByteString getCode()
  {
    return code;
  }

  public ExceptionRegion[] getExceptionRegions()
  {
    return exceptions;
  }

  public short getMaxLocals()
  {
    return maxLocals;
  }

  public short getMaxStack()
  {
    return maxStack;
  }

  public Attribute[] getAttributes()
  {
    return attributes;
  }
}
