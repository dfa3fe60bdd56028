/*
 * Generates the bytecode body of a proxy method that forwards each call to an InvocationHandler.
 * It pushes the handler field, this, the static METHOD_<methodID> field and an Object array of the
 * arguments, then calls invoke. The returned Object is converted to the return type and returned.
 * Handlers over that code rethrow declared exceptions, RuntimeException and Error unchanged, and
 * wrap any other Throwable in UndeclaredExceptionTypeException.
 */
package com.dorbevel.bytecode;

import com.dorbevel.util.ByteString;

import java.io.IOException;
import java.lang.reflect.Method;

public class ProxyCodeAttribute 
extends CodeAttribute
{
  protected Method method;
  /**
   * Suffix of the static METHOD_ field that holds this method's Method object at run time.
   */
  protected int methodID;


  public ProxyCodeAttribute(Method method, int methodID)
  {
    this.method = method;
    this.methodID = methodID;
  }

  protected void writeCode(CodeOutputStream out)
    throws IOException
  {
    // Push this
    // Stack: this
    out.writeLoadObject(0);
    // Upper bound on locals: two slots per parameter covers long and double, and the extra 6 leave
    // room for this and the Throwable stored later at index arguments.length+1; 3 parameters give
    // 12.
    out.setMaxLocals(method.getParameterTypes().length*2 + 6);
    
    // Get the handler
    // Stack: handler
    out.writeGetField2(new ByteString("com/dorbevel/reflect/Proxy"),
                       new ByteString("handler"),
                       new ByteString("Lcom/dorbevel/reflect/InvocationHandler;"),
                       false);
    
    // Push this
    // Stack: handler this 
    out.writeLoadObject(0);
    
    // Push the Method
    // Stack: handler this Method
    out.writeGetStatic2(out.getSerialization().getType().getName(), 
                        new ByteString("METHOD_"+methodID), 
                        new ByteString("Ljava/lang/reflect/Method;"),
                        false);
      
    // Push the parameters
    // Stack: handler this Method arguments

    Class[] arguments = method.getParameterTypes();

    // A method with no parameters passes null to invoke rather than an empty array.
    if (arguments.length==0)
      out.writeLoadNull();
    else
    {
      out.writeIntegerConstant(arguments.length);
      out.writeNewObjectArray(CodeOutputStream.JAVA_LANG_OBJECT);
    }

    // Slot 0 holds this, so parameters start at slot 1.
    int pos = 1;
    for (int i=0;i<arguments.length;i++)
    {
      // Each array store consumes the array reference, so it is duplicated to keep one for the
      // next element and for invoke.
      out.writeDuplicate();
      out.writeIntegerConstant(i);
      // Parameter slots advance by type: for (int, long, String) the loads use slots 1, 2 and 4,
      // since the long also takes slot 3.
      out.writeLoadObject(pos++,arguments[i]);
      // long and double occupy two local variable slots
      if ((arguments[i]==long.class) || (arguments[i]==double.class))
        pos++; 
      out.writeObjectArrayStore();
    }
    
    // Invoke the method
    // Stack: value 
    out.writeInvokeInterfaceMethod(new ByteString("com/dorbevel/reflect/InvocationHandler"),
                                   new ByteString("invoke"),
                                   new ByteString("(Ljava/lang/Object;Ljava/lang/reflect/Method;[Ljava/lang/Object;)Ljava/lang/Object;"),
                                   4,
                                   2);

    Class returnType = method.getReturnType();
    // The Object from invoke is converted before the matching return; byte, char, boolean and
    // short all return through the int instruction.
    out.writeConvertToType(returnType);
    if (returnType==void.class)
      out.writeReturn();
    else if (returnType==int.class)
      out.writeReturnInteger();
    else if (returnType==byte.class)
      out.writeReturnInteger();
    else if (returnType==char.class)
      out.writeReturnInteger();
    else if (returnType==boolean.class)
      out.writeReturnInteger();
    else if (returnType==short.class)
      out.writeReturnInteger();
    else if (returnType==long.class)
      out.writeReturnLong();
    else if (returnType==double.class)
      out.writeReturnDouble();
    else if (returnType==float.class)
      out.writeReturnFloat();
    else
     out.writeReturnObject();


    // Exception handling
    // Stack: Throwable

    int endPos = out.getPosition()-1;

    // Each declared exception gets a handler that just rethrows; a handler starts with only the
    // caught Throwable on the stack, hence the depth of 1.
    Class[] exceptions = method.getExceptionTypes();
    for (int i=0;i<exceptions.length;i++)
    {
      out.setCurrentStackDepth(1);
      out.addException(
        new ExceptionRegion(0,
                            endPos,
                            out.getPosition(),
                            new ByteString(exceptions[i].getName().replace('.','/'))));
      out.writeThrow();
    }

    // Rethrow RuntimeException and Error, wrap anything else
    // RuntimeException
    out.setCurrentStackDepth(1);
    out.addException(new ExceptionRegion(0,
                                         endPos,
                                         out.getPosition(),
                                         new ByteString("java/lang/RuntimeException")));
    out.writeThrow();
      
    // Error
    out.setCurrentStackDepth(1);
    out.addException(new ExceptionRegion(0,
                                         endPos,
                                         out.getPosition(),
                                         new ByteString("java/lang/Error")));
    out.writeThrow();

    // Other
    out.setCurrentStackDepth(1);
    // A null type catches any Throwable; added last, it only gets what the earlier entries did not
    // match, and the Throwable is then kept in a local so it can be loaded twice.
    out.addException(new ExceptionRegion(0,
                                         endPos,
                                         out.getPosition(),
                                         null));

    // Stack: Throwable
    out.writeStoreObject(arguments.length+1);

    // Create the UndeclaredExceptionTypeException
    // Stack: 
    out.writeNew(new ByteString("com/dorbevel/reflect/UndeclaredExceptionTypeException"));
    // One copy of the new object goes to the constructor, the other stays to be thrown.
    out.writeDuplicate();
    // The message is the caught Throwable's class name, and the Throwable itself is passed again
    // as the cause.
    out.writeLoadObject(arguments.length+1);
    out.writeInvokeMethod(CodeOutputStream.JAVA_LANG_OBJECT,
                          new ByteString("getClass"),
                          new ByteString("()Ljava/lang/Class;"),
                          -1);
    out.writeInvokeMethod(CodeOutputStream.JAVA_LANG_CLASS,
                          CodeOutputStream.GETNAME,
                          CodeOutputStream.JAVA_LANG_STRING_RETURN,
                          -1);
    out.writeLoadObject(arguments.length+1);
    out.writeInvokeSpecialMethod(new ByteString("com/dorbevel/reflect/UndeclaredExceptionTypeException"),
                                 CodeOutputStream.INIT,
                                 new ByteString("(Ljava/lang/String;Ljava/lang/Throwable;)V"),
                                 2);
    out.writeThrow();
  }
}
