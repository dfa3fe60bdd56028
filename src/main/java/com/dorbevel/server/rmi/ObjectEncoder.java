/*
 * Converts objects to and from Java serialization byte arrays, reading them back through a
 * ClassLoaderObjectInputStream bound to a chosen class loader. clone chains the two directions, so
 * it makes a deep copy through a full serialize and deserialize round trip. When the
 * alternate-marshall debug property is on, each conversion logs the byte count and the object.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.util.RMIProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectEncoder
{
  private static Logger m_logger =
    Logger.getLogger(ObjectEncoder.class.getName());

  public static byte[] objectToBytes(Object obj) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(out);
    oos.writeObject(obj);
    // Flushing before toByteArray pushes any buffered serialization data into the array.
    oos.flush();

    byte[] buf = out.toByteArray();
    out.close();

    if (RMIProperties.getRmiAltMarshallDebug())
    {
      m_logger.log(Level.ALL,"objectToBytes"+buf.length+" obj"+obj);
    }
    return buf;
  }

  public static Object bytesToObject(byte[] buf)
    throws IOException, ClassNotFoundException
  {
    // Passes the class loader reported for the byte array's own class.
    return bytesToObject(buf, buf.getClass().getClassLoader());
  }
  public static Object bytesToObject(byte[] buf, ClassLoader classLoader)
    throws IOException, ClassNotFoundException
  {
    ByteArrayInputStream in = new ByteArrayInputStream(buf);
    ObjectInputStream ois = new ClassLoaderObjectInputStream(in, classLoader);

    Object obj = ois.readObject();
    in.close();

    if (RMIProperties.getRmiAltMarshallDebug())
    {
      m_logger.log(Level.ALL,"bytesToObject "+buf.length+" obj"+obj);
    }

    return obj;
  }


  public static Object clone(Object obj)
    throws ClassNotFoundException, IOException
  {
    byte[] ba = objectToBytes(obj);
    return bytesToObject(ba);
  }
}
