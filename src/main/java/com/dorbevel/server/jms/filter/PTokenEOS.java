/*
 * End-of-input token with code 0. It prints as "<EOS>: " followed by its position.
 */
package com.dorbevel.server.jms.filter;

class PTokenEOS extends PToken
{
  PTokenEOS(int pos)
  {
    super(0, pos);
  }

  public String toString()
  {
    return new StringBuffer().append("<EOS>: ").append(this.m_position).toString();
  }
}
