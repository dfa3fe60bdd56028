/*
 * Holds a token's numeric code and its position in the filter text. toString shows the code as
 * text.
 */
package com.dorbevel.server.jms.filter;

class PToken
{
  int m_token;
  int m_position;

  PToken(int token, int pos)
  {
    this.m_token = token;
    this.m_position = pos;
  }

  public String toString()
  {
    return Query.tokenToString(this.m_token);
  }
}
