/*
 * Token for a string literal, fixed to code 55, which PConstant turns into a StringConstant.
 */
package com.dorbevel.server.jms.filter;

class PTokenStringConst extends PToken
{
  String m_c;

  PTokenStringConst(String c, int pos)
  {
    super(55, pos);
    this.m_c = c;
  }

  public String toString()
  {
    return this.m_c;
  }
}
