package com.dorbevel.bytecode;

import com.dorbevel.compiler.CompilationException;
import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;

import java.io.IOException;

/**
 * A class as held between reading and writing a class file: its flags, internal name, superclass,
 * interfaces, fields, methods and attributes. The arrays grow by doubling; only the first
 * ...Count slots are used.
 */
public class ClassData
{
  public int modifiers;
  public ByteString name;
  public ByteString superClassName;
  public ByteString sourceFile;

  /**
   * Null until the first addInterface; only the first interfaceCount slots hold names.
   */
  public ByteString[] interfaces;
  public int interfaceCount;

  public FieldData[] fields;
  public int fieldCount;

  public MethodData[] methods;
  public int methodCount;

  public Attribute[] attributes;
  public int attributeCount;

  public ClassData()
  {
  }

  /**
   * A public class; 0x21 is ACC_PUBLIC with ACC_SUPER, so invokespecial calls superclass methods.
   */
  public ClassData(ByteString name, ByteString superClassName)
  {
    this.name = name;
    this.superClassName = superClassName;
    this.modifiers = 0x21;
  }

  public ByteString getName()
  {
    return name;
  }

  public void addInterface(ByteString name)
  {
    // The first add allocates four slots and each overflow doubles them, so capacity runs 4, 8,
    // 16; only the used slots are copied.
    if (interfaces == null)
      interfaces = new ByteString[4];
    else if (interfaceCount >= interfaces.length)
    {
      ByteString[] newarr = new ByteString[interfaces.length * 2];
      System.arraycopy(interfaces, 0, newarr, 0, interfaceCount);
      interfaces = newarr;
    }
    interfaces[interfaceCount++] = name;
  }

  public void addField(FieldData field)
  {
    if (fields == null)
      fields = new FieldData[4];
    else if (fieldCount >= fields.length)
    {
      FieldData[] newarr = new FieldData[fields.length * 2];
      System.arraycopy(fields, 0, newarr, 0, fieldCount);
      fields = newarr;
    }
    fields[fieldCount++] = field;
  }

  /**
   * Methods are kept and later written in the order they were added.
   */
  public void addMethod(MethodData method)
  {
    if (methods == null)
      methods = new MethodData[4];
    else if (methodCount >= methods.length)
    {
      MethodData[] newarr = new MethodData[methods.length * 2];
      System.arraycopy(methods, 0, newarr, 0, methodCount);
      methods = newarr;
    }
    methods[methodCount++] = method;
  }

  public void add(Attribute attribute)
  {
    if (attributes == null)
      attributes = new Attribute[4];
    else if (attributeCount >= attributes.length)
    {
      Attribute[] newarr = new Attribute[attributes.length * 2];
      System.arraycopy(attributes, 0, newarr, 0, attributeCount);
      attributes = newarr;
    }
    attributes[attributeCount++] = attribute;
  }

  /**
   * Serializes this class into a new class file through the given serialization, which is reset
   * for it first.
   */
  public ByteString getBinary(ClassSerialization serialization)
      throws CompilationException
  {
    // init comes before write so the serialization works on this class and not on what it held
    // before.
    serialization.init(this);
    InteractiveByteArrayOutputStream out = new InteractiveByteArrayOutputStream();
    try
    {
      serialization.write(out);
    }
    catch (IOException e)
    {
      // The class name goes into the message so a failed write can be traced to its class.
      throw new CompilationException("Unable to write class " + name, e);
    }
    return out.toByteString();
  }

  /**
   * Writes a u2 count followed by the first count attributes.
   */
  public static void writeAttributes(ClassSerialization type, Attribute[] attributes, int count,
                                     InteractiveByteArrayOutputStream out)
      throws IOException, CompilationException
  {
    // count is written, not attributes.length, since slots past count are unused; with count 0 the
    // array may be null.
    out.writeShort(count);
    for (int i = 0; i < count; i++)
      attributes[i].write(type, out);
  }
}
