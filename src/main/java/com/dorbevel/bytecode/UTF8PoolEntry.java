/*
 * Constant-pool UTF8 entry whose value is written as tag 1, a two-byte byte count and the raw
 * bytes of the ByteString, with no re-encoding here.
 */
package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;

import java.io.IOException;

public class UTF8PoolEntry 
extends PoolEntry
{
  public ByteString value;
  public int hashCode;
  public short stringEntryPos;
  public short classEntryPos;
  public UTF8PoolEntry next;

  public UTF8PoolEntry()
  {
  }

  public UTF8PoolEntry(ByteString value, int hashCode)
  {
    this.value = value;
    this.hashCode = hashCode;
  }

  public ByteString getValue()
  {
    return value;
  }
  
  public void write(InteractiveByteArrayOutputStream out)
    throws IOException
  {
    // CONSTANT_Utf8 tag
    out.write(1);
    out.writeShort(value.length);
    out.write(value.data,value.offset,value.length);
  }

  public String toString()
  {
    // Values longer than 40 are shown as their first 38 characters followed by "...", so a
    // 50-character value prints 38 of them.
    if (value.length()>40)
      return "utf 8 \""+value.substring(0,38)+"...\"";
	
    return "utf8 \""+value+'"';
  }
}
