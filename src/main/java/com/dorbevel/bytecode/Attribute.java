package com.dorbevel.bytecode;

import com.dorbevel.compiler.CompilationException;
import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;

import java.io.IOException;

/**
 * An attribute of a class, field, method or Code attribute. write emits the whole attribute_info:
 * name index, u4 length and body.
 */
public interface Attribute
{
  /**
   * The attribute's name, whose UTF8 pool index begins the written attribute_info.
   */
  public ByteString getName();

  /**
   * Each implementation writes its own name index and u4 length; writeAttributes adds only the
   * count.
   */
  public void write(ClassSerialization type, InteractiveByteArrayOutputStream out)
      throws IOException, CompilationException;
}
