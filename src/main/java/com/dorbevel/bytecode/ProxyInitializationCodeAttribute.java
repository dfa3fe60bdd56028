/*
 * Generates a code body that, for each position i in the methods list, calls
 * Proxy.__getCurrentMethod(i) and stores the result in the static field METHOD_i of the class
 * being generated, then returns.
 */
package com.dorbevel.bytecode;

import com.dorbevel.util.ByteString;

import java.io.IOException;
import java.util.List;

public class ProxyInitializationCodeAttribute 
extends CodeAttribute
{
  /**
   * Only the list's size is used; element i corresponds to field METHOD_i.
   */
  protected List methods;

  public ProxyInitializationCodeAttribute(List methods)
  {
    this.methods = methods;
  }

  protected void writeCode(CodeOutputStream out)
    throws IOException
  {
    for (int i=0;i<methods.size();i++)
    {
      out.writeIntegerConstant(i);
      out.writeInvokeStaticMethod(new ByteString("com/dorbevel/reflect/Proxy"),
                                new ByteString("__getCurrentMethod"),
                                new ByteString("(I)Ljava/lang/reflect/Method;"),
                                0);

      out.writePutStatic2(out.getSerialization().getType().getName(), 
                         new ByteString("METHOD_"+i), 
                         new ByteString("Ljava/lang/reflect/Method;"),false);
    }
  
    out.writeReturn();
  }
}
