package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The Exceptions attribute of a method: the internal names of the checked exceptions it declares.
 */
public class ExceptionsAttribute
implements Attribute
{
  private ByteString[] exceptions;

  /**
   * The stream must be positioned just after the attribute length: a u2 count follows, then one
   * Class entry index per exception.
   */
  public ExceptionsAttribute(ClassSerialization type, DataInputStream in)
    throws IOException
  {
    // Each index is turned into its class name at once, so the attribute holds names, not indexes
    // into the pool it was read from.
    int count = in.readShort();
    exceptions = new ByteString[count];
    for (int i = 0; i < count; i++)
      exceptions[i] = type.getClassEntry(in.readShort());
  }

  public ByteString getName()
  {
    return MethodData.EXCEPTIONS;
  }

  public ByteString[] getExceptions()
  {
    return exceptions;
  }

  public void write(ClassSerialization type, InteractiveByteArrayOutputStream out)
    throws IOException
  {
    writeExceptionsAttribute(type, out, exceptions);
  }

  /**
   * Writes the whole attribute; its length is the u2 count plus two bytes per exception.
   */
  public static void writeExceptionsAttribute(ClassSerialization type,
                                              InteractiveByteArrayOutputStream out,
                                              ByteString[] exceptions)
    throws IOException
  {
    // Names are looked up again in the pool being written, which need not match the one read from.
    out.writeShort(type.getPoolIndex(MethodData.EXCEPTIONS));
    // The length leaves out the six-byte name and length header: three exceptions give 2 + 3 * 2 =
    // 8.
    out.writeInt(2 + (exceptions.length * 2));
    out.writeShort(exceptions.length);
    for (int i = 0; i < exceptions.length; i++)
      out.writeShort(type.getClassPoolIndex(exceptions[i]));
  }
}
