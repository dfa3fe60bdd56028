/*
 * Token for an int literal, fixed to code 51, which PConstant turns into an IntegerConstant.
 */
package com.dorbevel.server.jms.filter;

class PTokenIntConst extends PToken
{
  int m_c;

  PTokenIntConst(int c, int pos)
  {
    super(51, pos);
    this.m_c = c;
  }

  public String toString()
  {
    return String.valueOf(this.m_c);
  }
}
