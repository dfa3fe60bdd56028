/*
 * Describes a remote object by id, checksum, type and interface names, and creates the client-side
 * invocation handler for it. It is externalized in a fixed order that readExternal mirrors:
 * interface count, names, type, id, then checksum. Hashing and equality rest on id, type and
 * names, never on checksum.
 */
package com.dorbevel.server.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ObjectInfo
  implements java.io.Serializable, java.io.Externalizable
{
  long id;
  long checksum;
  int type;
  String[] interfaceNames;
  public static final long serialVersionUID = 2676799332747648088L;


  public ObjectInfo ()
  {
  }

  public RemoteInvocationHandler createRemoteInvocationHandler (RMIClientConnection connection, RMIContext context)
  {
    return new RemoteInvocationHandler(connection, context);
  }

  @Override
  public void writeExternal (ObjectOutput out) throws IOException
  {
    // The count goes out as a single byte. A null array is written as zero, so it comes back as an
    // empty array rather than null.
    out.write((interfaceNames == null) ? 0 : interfaceNames.length);

    if (interfaceNames != null)
    {
      for (int i = 0; i < interfaceNames.length; i++)
      {
        out.writeUTF(interfaceNames[i]);
      }
    }

    out.writeInt(type);
    out.writeLong(id);
    out.writeLong(checksum);
  }

  @Override
  public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException
  {
    int numbers = in.read();

    // Rejects a negative count, which read returns at end of stream, and any count above 200,
    // before the array is allocated.
    if (numbers < 0 || numbers > 200)
    {
      throw new IOException("Invalid interface count");
    }

    interfaceNames = new String[numbers];

    for (int i = 0; i < interfaceNames.length; i++)
    {
      interfaceNames[i] = in.readUTF();
    }

    type = in.readInt();
    id = in.readLong();
    checksum = in.readLong();
  }

  @Override
  public int hashCode ()
  {
    // Example: type 3 and id 10 give 13.
    return type + (int)id;
  }

  @Override
  public boolean equals (Object obj)
  {
    if (obj == null || !getClass().equals(obj.getClass()))
    {
      return false;
    }

    ObjectInfo other = (ObjectInfo)obj;

    if (this.id != other.id || this.type != other.type || (this.interfaceNames == null) != (other.interfaceNames == null)
        || (this.interfaceNames != null && this.interfaceNames.length != other.interfaceNames.length))
    {
      return false;
    }

    for (int i = 0; interfaceNames != null && i < interfaceNames.length; i++)
    {
      if (!interfaceNames[i].equals(other.interfaceNames[i]))
      {
        return false;
      }
    }

    return true;
  }

  @Override
  public String toString ()
  {
    return "ObjectInfo [" + getContentString() + "]";
  }

  protected String getContentString ()
  {
    StringBuffer sb = new StringBuffer("type=");
    sb.append(type).append(", id=").append(id).append(", checksum=").append(checksum);
    sb.append(", interfaces=").append(java.util.Arrays.asList(interfaceNames));
    return sb.toString();
  }

  public void initObjectInfo (long id, long checksum, int typeID, RMIInterfaceType type)
  {
    this.type = typeID;
    this.checksum = checksum;
    this.id = id;

    // Only a negative type id fills in interface names, taken from the interface type after it is
    // initialised. The parameter named type shadows the field, so this.type is the int.
    if (this.type < 0)
    {
      type.initInterfaceTypes();
      interfaceNames = new String[type.getInterfaces().length];

      for (int i = 0; i < interfaceNames.length; i++)
      {
        interfaceNames[i] = type.getInterfaces()[i].getName();
      }
    }
  }

}
