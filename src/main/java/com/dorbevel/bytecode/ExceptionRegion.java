package com.dorbevel.bytecode;

import com.dorbevel.util.ByteString;

/**
 * One entry of a Code attribute's exception table: the code range start to end, the handler
 * position and the internal name of the caught class, or null for a handler that catches all.
 */
public class ExceptionRegion
{
  public int start;
  /**
   * end is exclusive, as in the class file exception table; handler is a code position like start.
   */
  public int end;
  public int handler;
  public ByteString type;

  public ExceptionRegion(int start, int end, int handler, ByteString type)
  {
    this.start = start;
    this.end = end;
    this.handler = handler;
    this.type = type;
  }
}
