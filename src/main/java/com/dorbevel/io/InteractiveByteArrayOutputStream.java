package com.dorbevel.io;

import com.dorbevel.util.ByteString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Extends <code>java.io.OutputStream</code>. Seamless bytearray
 * which exposes its byte array via <code>getData()</code> method.
 * Also the current writing position can be set via <code>setPos</code>
 * and read via <code>getPos()</code>.
 *
 */
public class InteractiveByteArrayOutputStream extends OutputStream {

  public InteractiveByteArrayOutputStream() {
  }

  /**
   * Returns the data array behind this streaming buffer.
   *
   */
  public byte[] getData() {
    // This is the live backing array: only bytes 0..getPos() are meaningful, and expand() replaces
    // it, so earlier references stop seeing new writes.
    return data;
  }

  private byte[] data=new byte[1000];
  private int pos;


  /**
   * Writes a byte to the OutputStream.
   *
   */
  public void write(int i) throws IOException {
    // Expands while one slot is still free, so at least one spare byte always follows pos.
    if(pos>=data.length-1) expand(1);
    data[pos++]=(byte)i;
  }

  /**
   * Writes a byte[] to the OutputStream.
   *
   */
  public void write(byte data[], int start, int length) throws IOException {
    while(pos + length > this.data.length)
      expand(length);

    // The parameter data shadows the field, so the target is this.data.
    System.arraycopy(data,start,this.data,pos,length);
    pos+=length;
  }

  /**
   * Writes a float to the OutputStream.
   *
   */
  public void writeFloat(float f) throws IOException {
    writeInt(Float.floatToIntBits(f));
  }

  /**
   * expands the target buffer. When using this, be sure you
   * know what you are doing, since it is normally not
   * wished to externally expand this buffer.
   *
   */
  public void expand(int roomNeeded) {
    // Doubles until pos + roomNeeded fits, e.g. 1000 with pos 990 and roomNeeded 3000 gives 2000,
    // then 4000. The whole old array is copied, not just up to pos, so bytes past a position moved
    // back by setPos survive.
    int newSize=data.length*2;
    while(newSize < pos+roomNeeded) newSize*=2;
    byte b[]=new byte[newSize];
    System.arraycopy(data,0,b,0,data.length);
    data=b;
  }

  /**
   * sets the currents stream position in the byte array.
   *
   */
  public void setPos(int pos) {
    // No bounds check. Moving back lets later writes overwrite earlier bytes and shortens what
    // toByteString returns.
    this.pos=pos;
  }

  /**
   * get the currents stream position in the byte array.
   *
   */
  public int getPos() {
    return pos;
  }

  /**
   * Writes a int to the OutputStream. (Which is always 4 bytes).
   *
   */
  public void writeInt(int i) throws IOException {
    // Big-endian, the same byte order as DataOutput.writeInt.
    if(pos>=data.length-4) expand(4);
    data[pos++]=(byte)((i>>>24)&0xFF);
    data[pos++]=(byte)((i>>>16)&0xFF);
    data[pos++]=(byte)((i>>>8)&0xFF);
    data[pos++]=(byte)((i>>>0)&0xFF);
  }

  /**
   * Writes a short to the OutputStream. (Which is always 2 bytes).
   *
   */
  public void writeShort(int i) throws IOException {
    if(pos>=data.length-2) expand(2);
    data[pos++]=(byte)((i>>>8)&0xFF);
    data[pos++]=(byte)((i>>>0)&0xFF);
  }

  public ByteString toByteString() {
    // Covers bytes 0..pos only, regardless of what lies beyond pos in the array.
    return new ByteString(data, 0, pos);
  }
}
