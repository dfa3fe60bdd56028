/*
 * Token for a float literal, fixed to code 53, which PConstant turns into a FloatConstant.
 */
package com.dorbevel.server.jms.filter;

class PTokenFloatConst extends PToken
{
  float m_c;

  PTokenFloatConst(float c, int pos)
  {
    super(53, pos);
    this.m_c = c;
  }

  public String toString()
  {
    return String.valueOf(this.m_c);
  }
}
