/*
 * Describes one method: its modifiers, name, descriptor, attributes and declared exception class
 * names, and writes it in class-file form. write emits the header and every attribute, then adds
 * an Exceptions attribute built from the exceptions array. add grows the attribute array that
 * write and getCodeAttribute read. getReadableForm rebuilds a Java-like signature from the
 * descriptor.
 */
package com.dorbevel.bytecode;

import com.dorbevel.compiler.CompilationException;
import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;
import com.dorbevel.util.ClassUtils;

import java.io.IOException;
import java.lang.reflect.Modifier;

public class MethodData
{
  final static ByteString EXCEPTIONS = new ByteString("Exceptions");

  /**
   * These bit values match java.lang.reflect.Modifier, which getReadableForm uses to test
   * modifiers.
   */
  public final static short ACC_PUBLIC = 1;
  public final static short ACC_PRIVATE = 2;
  public final static short ACC_PROTECTED = 4;
  public final static short ACC_STATIC = 8;
  public final static short ACC_FINAL = 16;
  public final static short ACC_SYNCHRONIZED = 32;
  public final static short ACC_NATIVE = 256;
  public final static short ACC_ABSTRACT = 1024;

  public ByteString name;
  public ByteString descriptor;

  protected int modifiers;

  public Attribute[] attributes;
  /**
   * Declared exception class names in slash form. They are not stored in attributes; write emits
   * them as one extra Exceptions attribute.
   */
  public ByteString[] exceptions;

  public short flags;

  public MethodData(ByteString name, ByteString descriptor, int modifiers)
  {
    this.name = name;
    this.descriptor = descriptor;
    this.modifiers = modifiers;
  }

  public void write(ClassSerialization type, InteractiveByteArrayOutputStream out)
      throws IOException, CompilationException
  {
    out.writeShort(modifiers);
    out.writeShort(type.getPoolIndex(name));
    out.writeShort(type.getPoolIndex(descriptor));

    out.getPos();

    // The written count includes the Exceptions attribute appended after the regular ones, so two
    // attributes plus exceptions give 3.
    int attributeCount = (attributes == null ? 0 : (short) attributes.length);
    if (exceptions != null)
      attributeCount++;

    out.writeShort(attributeCount);

    if (attributes != null)
      for (int i = 0; i < attributes.length; i++)
        attributes[i].write(type, out);

    if (exceptions != null)
      ExceptionsAttribute.writeExceptionsAttribute(type, out, exceptions);
  }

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

  public int getModifiers()
  {
    return modifiers;
  }

  public Attribute[] getAttributes()
  {
    return attributes;
  }

  /**
   * Returns the first RawCodeAttribute in insertion order, or null when there is none.
   */
  public RawCodeAttribute getCodeAttribute()
  {
    if (attributes != null)
      for (int i = 0; i < attributes.length; i++)
      {
        Attribute attribute = attributes[i];
        if (attribute instanceof RawCodeAttribute)
          return (RawCodeAttribute) attribute;
      }
    return null;
  }

  public void setModifiers(short modifiers)
  {
    this.modifiers = modifiers;
  }

  public String toString()
  {
    return name.toString() + descriptor;
  }

  public String getReadableForm()
  {
    // Names beginning with "<c" or "<C", such as <clinit>, get a fixed label instead of a
    // signature.
    if (name.charAt(0) == '<' && ((name.charAt(1) == 'c') || (name.charAt(1) == 'C')))
        return "Static initializer";
    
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

    // Other names beginning with '<', such as <init>, skip the return type and the name, leaving
    // the modifiers, a space and the parameter list.
    if (name.charAt(0) != '<')
      response.append(ClassUtils.getStandaloneParams(descriptor.substring(descriptor.lastIndexOf(')') + 1).toString()));

    response.append(" ");

    if (name.charAt(0) != '<')
      response.append(name.toString());
      
    response.append("(");
    response.append(ClassUtils.getStandaloneParams(descriptor.substring(1,descriptor.lastIndexOf(')')).toString()));
    response.append(")");

    if(exceptions != null && exceptions.length > 0)
    {
      response.append(" throws ");

      for(int i = 0 ;  i < exceptions.length ; i++)
      {
        if(i > 0)
          response.append(", ");

        // Slash-separated names become dotted, so java/io/IOException prints as
        // java.io.IOException; names are joined by ", ".
        response.append(exceptions[i].toString().replace('/','.'));
      }
    }

    return response.toString();
  }

}
