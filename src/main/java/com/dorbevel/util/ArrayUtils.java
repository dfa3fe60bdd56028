/*
 * Helpers for raw byte and char buffers: comparing two byte ranges, writing an int's decimal
 * digits in place and returning the next free position, narrowing chars into bytes, and matching
 * an etag against a list of etags. ifMatchEtag splits its buffer into entries and tests each one
 * with compare.
 */
package com.dorbevel.util;

public class ArrayUtils
{
  /**
   * Ranges of different lengths never match, and two empty ranges always do. Offsets are not
   * checked, so out-of-range indexes throw.
   */
  public static boolean compare (byte array1 [], int offset1, int length1, byte array2 [], int offset2, int length2)
  {
    if (length1!=length2)
      return false;

    for (int i=0;i<length1;i++)
      if (array1[offset1+i]!=array2 [offset2+i])
  return false;

    return true;
  }

  /**
   * Will print that integer to the array. To improve performance.
   * 
   * Will return the new insertion position.
   */
  public static int writeInt (byte [] array, int offset, int number)
  {
    // Single-digit fast path: 7 writes '7' and returns offset+1, and -3 writes "-3" and returns
    // offset+2. Values of -10 or below fall through to the general code.
    if (number<10)
    {
      // MAGIC PERFORMANCE
      if (number>=0)
      {
        array [offset]=(byte) ('0'+number);
        return offset+1;
      } else if (number>-10)
      {
        array [offset]=(byte) '-';
  array [offset+1]=(byte) ('0'-number);
  return offset+2;
      }
    }
    
    // MAGIC PERFORMANCE. We want a -Integer.MIN_VALUE value
  
    if (number == Integer.MIN_VALUE) {
      // MIN_VALUE cannot be negated in an int, so its digits are copied from its string form.
      byte [] a = String.valueOf(Integer.MIN_VALUE).getBytes();
      System.arraycopy (a, 0, array, offset, a.length);
      return offset + a.length;
    }

    int o=0;

    // Sets o to the digit count minus one: for 345, test goes 34, 3, 0, so o=2 and ro=3.
    for (int test=number;(test/=10)!=0;o++) ;
    int ro=o+1;

    if (number<0)
    {
      number=-number;
      // The sign goes first and offset moves past it, so the digits and the returned offset+ro
      // both come after the '-'.
      array [offset++]='-';
    }

    do
    {
      // Digits are written from the rightmost slot backwards, so 345 puts 5 at offset+2, then 4,
      // then 3. The caller must leave room, since nothing checks the array's bounds.
      array [offset+o]=(byte) (number%10+'0');
      number/=10;
    } while ((--o)>=0);

    return offset+ro;
  }

  /**
   * Will print that integer to the array. To improve performance.
   * 
   * Will return the new insertion position.
   */
  public static int writeInt (char [] array, int offset, int number)
  {
    // Same steps as the byte version, writing chars instead.
    if (number<10)
    {
      // MAGIC PERFORMANCE
      if (number>=0)
      {
        array [offset]=(char) ('0'+number);
        return offset+1;
      }
      else if (number>-10)
      {
        array [offset]='-';
  array [offset+1]=(char) ('0'-number);
        return offset+2;
      }
    }

    // MAGIC PERFORMANCE. We want a -Integer.MIN_VALUE value
    if (number == Integer.MIN_VALUE) {
      char [] a = String.valueOf(Integer.MIN_VALUE).toCharArray();
      System.arraycopy (a, 0, array, offset, a.length);
      return offset + a.length;
    }

    int o=0;

    for (int test=number;(test/=10)!=0;o++) ;
    int ro=o+1;

    if (number<0)
    {
      number=-number;
      array [offset++]='-';
    }

    do
    {
      array [offset+o]=(char) (number%10+'0');
      number/=10;
    } while ((--o)>=0);

    return offset+ro;
  }

  /*
   * Copies chars into bytes, unrolled by eight.
   */
  public static final void copyArray( char []source, int si,
                byte []target, int ti,
                int len
                 ) {
    // Converts eight chars per pass through ObjectUtils.toByte, and the loop after it copies the
    // last len%8.
    for (;len>=8; len-=8) {
      target [ti]=ObjectUtils.toByte (source [si]);
      target [ti+1]=ObjectUtils.toByte (source [si+1]);
      target [ti+2]=ObjectUtils.toByte (source [si+2]);
      target [ti+3]=ObjectUtils.toByte (source [si+3]);
            target [ti+4]=ObjectUtils.toByte (source [si+4]);
      target [ti+5]=ObjectUtils.toByte (source [si+5]);
      target [ti+6]=ObjectUtils.toByte (source [si+6]);
      target [ti+7]=ObjectUtils.toByte (source [si+7]);
      ti+=8;
      si+=8;
    }
    for (;len>0; len--)
      target [ti++]=ObjectUtils.toByte (source [si++]);
  }

  /**
   * Scans entries split by commas or spaces: leading spaces are skipped, a "W/" prefix is dropped,
   * and "*" matches any etag. For "x, W/y" and etag "y", entry x fails, the space is skipped, and
   * W/y is cut to y, which matches.
   */
  public static boolean ifMatchEtag (byte[] _matchBuf, int _matchBufSta, int _matchBufLen, byte[] _etag, int _etagSta, int _etagLen) {

    int _beginIdx = _matchBufSta;
    int _endIdx = _beginIdx;

    // Runs up to and including the end index, so the last entry is closed without reading past the
    // buffer.
    while (_endIdx <= _matchBufSta + _matchBufLen)
    {
      if (_endIdx != _matchBufSta + _matchBufLen && _matchBuf[_endIdx] != ',' && !(_matchBuf[_endIdx] == ' ' && _beginIdx != _endIdx)) {
        if(_matchBuf[_beginIdx] == ' ' && _beginIdx == _endIdx) {
          _endIdx = ++_beginIdx;
        } else {
          ++_endIdx;
        }

      } else {
        // found end of one etag
        int _length = _endIdx - _beginIdx;
        // The prefix is dropped only when at least one byte follows it.
        if(_length > 2 && _matchBuf[_beginIdx] == 'W' && _matchBuf[_beginIdx + 1] == '/') {
          _length -= 2;
          _beginIdx += 2;
        }

        if(_length == 1 && _matchBuf[_beginIdx] == '*') {
          return true;
        }

        if(ArrayUtils.compare (_matchBuf, _beginIdx, _length, _etag, _etagSta, _etagLen)) {
          return true;
        }
        // Steps past the delimiter to start the next entry.
        _beginIdx = ++_endIdx;
      }
    }
    return false;
  }

}
