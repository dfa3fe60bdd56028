package com.dorbevel.bytecode;

import com.dorbevel.util.ByteString;
import com.dorbevel.util.ClassUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * A public constructor with the same parameters as a superclass constructor, whose body only
 * passes its arguments on to it: aload_0, the arguments, invokespecial super.&lt;init&gt;, return.
 */
public class ConstructorMethodData extends MethodData
{
  public ConstructorMethodData(Constructor superConstructor)
  {
    // The descriptor uses the superclass parameters with a void return, so it matches the
    // constructor it calls.
    super(CodeOutputStream.INIT,
          new ByteString(ClassUtils.getCodedArguments(superConstructor.getParameterTypes(), Void.TYPE)),
          ACC_PUBLIC);
    add(new SuperCallCodeAttribute(superConstructor));
  }

  /**
   * The body of the constructor.
   */
  private static class SuperCallCodeAttribute extends CodeAttribute
  {
    private Constructor superConstructor;

    SuperCallCodeAttribute(Constructor superConstructor)
    {
      this.superConstructor = superConstructor;
    }

    protected void writeCode(CodeOutputStream out)
      throws IOException
    {
      // Slot 0, this, is the receiver of invokespecial and goes first.
      out.writeLoadObject(0);
      Class[] params = superConstructor.getParameterTypes();
      // Slot 0 holds this; long and double arguments take two slots.
      int pos = 1;
      for (int i = 0; i < params.length; i++)
      {
        Class param = params[i];
        // Any primitive other than long, double and float (boolean, byte, char, short, int) is
        // loaded as an int.
        if (!param.isPrimitive())
          out.writeLoadObject(pos++);
        else if (param == Long.TYPE)
        {
          out.writeLoadLong(pos);
          pos += 2;
        }
        else if (param == Double.TYPE)
        {
          out.writeLoadDouble(pos);
          pos += 2;
        }
        else if (param == Float.TYPE)
          out.writeLoadFloat(pos++);
        else
          out.writeLoadInteger(pos++);
      }
      // pos - 1 is the argument slot count without this; for (long, int) pos ends at 4, giving 3.
      out.writeInvokeSpecialMethod(
          new ByteString(superConstructor.getDeclaringClass().getName().replace('.', '/')),
          CodeOutputStream.INIT,
          new ByteString(ClassUtils.getCodedArguments(params, Void.TYPE)),
          pos - 1);
      out.writeReturn();
    }
  }
}
