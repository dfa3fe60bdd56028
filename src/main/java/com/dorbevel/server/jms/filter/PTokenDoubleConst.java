/*
 * Token for a double literal, fixed to code 54, which PConstant turns into a DoubleConstant.
 */
package com.dorbevel.server.jms.filter;

class PTokenDoubleConst extends PToken
{
  double m_c;

  PTokenDoubleConst(double c, int pos)
  {
    super(54, pos);
    this.m_c = c;
  }

  public String toString()
  {
    return String.valueOf(this.m_c);
  }
}
