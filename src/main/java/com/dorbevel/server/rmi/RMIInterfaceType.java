/*
 * Computes the remote interfaces of an application object class by walking the class and its
 * superclasses up to java.lang.Object. It keeps only interfaces that extend java.rmi.Remote, are
 * not Remote itself and are not assignable to ClusterOnly, and of related interfaces only the
 * most-derived. initInterfaceTypes fills the inherited interfaces field, and does so only while
 * getInterfaces() returns null. toString reads that field afterwards, and matchesType compares
 * against the object type given to the one-argument constructor.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.reflect.InterfaceType;

import java.lang.reflect.Constructor;

public class RMIInterfaceType
    extends com.dorbevel.reflect.InterfaceType
{

  /**
   * Resolved once through the cached static fields; classForName turns a missing class into
   * NoClassDefFoundError during class initialization.
   */
  final static Class JAVA_RMI_REMOTE = (RMIInterfaceType.javaRmiRemoteClass==null?(RMIInterfaceType.javaRmiRemoteClass=classForName("java.rmi.Remote")):RMIInterfaceType.javaRmiRemoteClass);
  final static Class CLUSTER_ONLY = (RMIInterfaceType.clusterOnlyClass==null?(RMIInterfaceType.clusterOnlyClass=classForName("com.dorbevel.server.rmi.ClusterOnly")):RMIInterfaceType.clusterOnlyClass);
  private Class m_objectType;

  public RMIInterfaceType (Class objectType)
  {
    m_objectType = objectType;
  }

  public RMIInterfaceType (Class[] interfaces, Constructor proxyConstructor)
  {
    super (interfaces,proxyConstructor);
  }

  public Class getObjectType ()
  {
    return m_objectType;
  }

  /**
   * Fetch the interfaces implemented by application object
   */
  public void initInterfaceTypes ()
  {
    if (getInterfaces() != null)
      return;

    // Starts with room for three entries and grows by one slot each time it fills.
    Class[] tempInterfaces = new Class[3];
    int count = 0;
    // Interfaces declared on superclasses count too, but the walk stops before java.lang.Object.
    for (Class current = m_objectType;
         current != (objectClass == null
	               ? (objectClass = classForName("java.lang.Object"))
		       : objectClass);
         current = current.getSuperclass ())
    {
      Class[] objectInterfaces = current.getInterfaces ();
      for (int i=0;i < objectInterfaces.length;i++)
      {
        /*
          Only when implementing "java.rmi.Remote" or subinterfaces of it
          can the object be exported via RMI and has a remote interface
          automatically generated. We only take "the most-defining"
          implemented "remote-interfaces". That is, if the object implements
          two interfaces and one of them extends the other, only the
          most-extending one is taken.
        */
        if (objectInterfaces[i] != (JAVA_RMI_REMOTE) && (JAVA_RMI_REMOTE).isAssignableFrom (objectInterfaces[i]) && !(
            CLUSTER_ONLY).isAssignableFrom (objectInterfaces[i]))
        {
          boolean contains = false;

          // An earlier entry that is a superinterface of the new one is replaced by it; a new one
          // that is a superinterface of an entry is dropped. For example, with A extends B extends
          // Remote and a class implementing B then A, B is stored first and A then replaces it.
          for (int y = 0; y < count; y++)
          {
            if ((tempInterfaces[y]).
                isAssignableFrom (objectInterfaces[i]))
            {
              contains = true;
              tempInterfaces[y] = objectInterfaces[i];
              break;
            }
            else if (objectInterfaces[i].
                     isAssignableFrom (tempInterfaces[y]))
            {
              contains = true;
              break;
            }
          }

          if (! contains)
          {
            if (count >= tempInterfaces.length)
            {
              Class[] oldInterfaces = tempInterfaces;
              tempInterfaces = new Class[oldInterfaces.length + 1];
              System.arraycopy (oldInterfaces, 0, tempInterfaces, 0,
                                oldInterfaces.length);
            }

            tempInterfaces[count++] = objectInterfaces[i];
          }
        }
      }
    }

    // Trimmed to the number found, so a class with no qualifying interfaces gets an empty array.
    interfaces = new Class[count];
    System.arraycopy (tempInterfaces, 0, interfaces, 0, count);
  }

  /**
   * Reads the interfaces field directly, so it relies on the interfaces having been set.
   */
  public String toString()
  {
    StringBuffer sb  = new StringBuffer("RMIInterfaceType[ ");
    sb.append( "proxyConstructor=" ).append( getProxyConstructor() );
    sb.append( "  interfaces={" );
    for ( int i=0; i<interfaces.length; i++ ) {
      if ( i != 0 )
        sb.append( ',' );
      sb.append( interfaces[i].getName() );
    }
    sb.append('}');
    sb.append(']');

    return sb.toString();
  }

  /**
   * Identity comparison of Class objects, not an assignability check.
   */
  boolean matchesType (Class type)
  {
    return m_objectType == type;
  }

  static Class javaRmiRemoteClass;
  static Class clusterOnlyClass;
  static Class objectClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
    }
  }


}
