/*
 * Declares one proxy method with the given method's name and descriptor, whose body is a
 * ProxyCodeAttribute reading the METHOD_ field numbered by index.
 */
package com.dorbevel.bytecode;

import com.dorbevel.util.ByteString;
import com.dorbevel.util.ClassUtils;

import java.lang.reflect.Method;

public class ProxyMethodData extends MethodData
{
  public ProxyMethodData(Method method, int index)
  {
    // access flags: public final
    super(new ByteString(method.getName()),
          new ByteString(ClassUtils.getCodedArguments(method)),
          17);
    add(new ProxyCodeAttribute(method,index));
  }
}
