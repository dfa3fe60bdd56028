/*
 * Token for a long literal, fixed to code 52, which PConstant turns into a LongConstant.
 */
package com.dorbevel.server.jms.filter;

class PTokenLongConst extends PToken
{
  long m_c;

  PTokenLongConst(long c, int pos)
  {
    super(52, pos);
    this.m_c = c;
  }

  public String toString()
  {
    return String.valueOf(this.m_c);
  }
}
