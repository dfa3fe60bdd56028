/*
 * Holds one field's modifiers, name, descriptor and attributes, and converts it to and from
 * class-file bytes. write emits the field header and then each attribute through the
 * ClassSerialization's pool indexes. readAcknowledgedAttributes reads an attribute table from a
 * stream; it keeps only a ConstantValue, resolved through getValueFromIndex into initialValue, and
 * skips all other attributes. add grows the attribute array that write emits in order.
 */
package com.dorbevel.bytecode;

import com.dorbevel.compiler.CompilationException;
import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;
import com.dorbevel.util.ClassUtils;
import com.dorbevel.util.ObjectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;

public class FieldData
{
  /**
   * Compared against each attribute name read in readAcknowledgedAttributes to find the field's
   * constant initializer.
   */
  public final static ByteString CONSTANTVALUE = new ByteString("ConstantValue");

  public int modifiers;
  public ByteString name;
  public ByteString descriptor;

  public short flags;
  public Attribute[] attributes;

  /**
   * Set only by readAcknowledgedAttributes to an Integer, Float, Long, Double or ByteString; stays
   * null when no ConstantValue attribute was read.
   */
  public Object initialValue;

  public FieldData(ByteString name, ByteString descriptor, int modifiers)
  {
    this.modifiers = modifiers;
    this.name = name;
    this.descriptor = descriptor;
  }

  public void write(ClassSerialization type, InteractiveByteArrayOutputStream out)
      throws IOException, CompilationException
  {
    out.writeShort(modifiers);
    out.writeShort(type.getPoolIndex(name));
    out.writeShort(type.getPoolIndex(descriptor));

    out.writeShort(attributes == null ? 0 : (short) attributes.length);

    if (attributes != null)
      for (int i = 0; i < attributes.length; i++)
        attributes[i].write(type, out);
  }

  /**
   * Grows the array by one slot per call and copies the old entries, so attributes keep insertion
   * order, which is the order write emits them in.
   */
  public void add(Attribute attribute)
  {
    if (attributes == null)
      attributes = new Attribute[1];
    else
    {
      Attribute[] newAttributes = new Attribute[attributes.length + 1];
      System.arraycopy(attributes, 0, newAttributes, 0, attributes.length);
      attributes = newAttributes;
    }
    attributes[attributes.length - 1] = attribute;
  }

  public void readAcknowledgedAttributes(DataInputStream in, ClassSerialization type)
      throws IOException
  {
    int attributeCount = in.readShort();

    try
    {
      for (int i = 0; i < attributeCount; i++)
      {
        int nameIndex = in.readShort();
        ByteString attributeName = type.getUTF8Entry(nameIndex);
        int length = in.readInt();
        // Only the two-byte pool index is read and length is ignored; if several ConstantValue
        // attributes appear, the last one wins.
        if (attributeName.equals(CONSTANTVALUE))
        {
          int valueIndex = in.readShort();
          initialValue = getValueFromIndex(type, valueIndex);
        }
        else
        {
          // Any other attribute is skipped by discarding exactly length body bytes, so the next
          // name index lines up.
          in.readFully(new byte[length]);
        }
      }
    }
    catch (Throwable t)
    {
      // Read and lookup failures are printed rather than thrown, so attributes read before the
      // failure stay applied.
      t.printStackTrace();
    }
  }

  /**
   * A string entry yields the ByteString of the UTF8 entry it points to, not a java.lang.String.
   * Any other entry kind raises ClassFormatError naming the index.
   */
  public static Object getValueFromIndex(ClassSerialization type, int index)
  {
    PoolEntry entry = type.getPoolEntry(index);
    if (entry instanceof IntegerPoolEntry)
      return ObjectUtils.getInteger(((IntegerPoolEntry) entry).value);
    else if (entry instanceof FloatPoolEntry)
      return new Float(((FloatPoolEntry) entry).value);
    else if (entry instanceof LongPoolEntry)
      return new Long(((LongPoolEntry) entry).value);
    else if (entry instanceof DoublePoolEntry)
      return new Double(((DoublePoolEntry) entry).value);
    else if (entry instanceof StringPoolEntry)
      return type.getUTF8Entry(((StringPoolEntry) entry).index);
    else
      throw new ClassFormatError("Expected constant pool entry at " + index + " (not " + entry + ")");
  }

  /**
   * Modifiers appear in a fixed order. For example, modifiers 9 (public and static) with name x
   * give "public static ", then the descriptor as rendered by ClassUtils.getStandaloneParams, a
   * space, and "x".
   */
  public String getReadableForm()
  {
    StringBuffer response = new StringBuffer();
    if (Modifier.isPublic(modifiers))
      response.append("public ");
    if (Modifier.isPrivate(modifiers))
      response.append("private ");
    if (Modifier.isProtected(modifiers))
      response.append("protected ");
    if (Modifier.isAbstract(modifiers))
      response.append("abstract ");
    if (Modifier.isSynchronized(modifiers))
      response.append("synchronized ");
    if (Modifier.isStatic(modifiers))
      response.append("static ");
    if (Modifier.isFinal(modifiers))
      response.append("final ");
    if (Modifier.isNative(modifiers))
      response.append("native ");

    response.append(ClassUtils.getStandaloneParams(descriptor.toString()));

    response.append(" ");
    response.append(name.toString());

    return response.toString();
  }
}
