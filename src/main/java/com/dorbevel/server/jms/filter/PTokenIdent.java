/*
 * Identifier token with code 50 that checks its text against Java identifier rules when it is
 * constructed.
 */
package com.dorbevel.server.jms.filter;

class PTokenIdent extends PToken
{
  String m_ident;

  PTokenIdent(String ident, int pos)
    throws QuerySyntaxException
  {
    super(50, pos);
    this.m_ident = ident;

    // The length check comes first, so charAt(0) is never called on an empty string. For example,
    // "9x" fails at the first character and "a-b" fails at '-' inside the loop.
    int len = ident.length();
    if (len < 1)
    {
      throw new QuerySyntaxException(new StringBuffer().append("identifiers cannot be zero length at position ").append(pos).toString());
    }
    char ch = ident.charAt(0);
    if (!Character.isJavaIdentifierStart(ch)) {
      throw new QuerySyntaxException(new StringBuffer().append("identifiers cannot start with '").append(ch).append("'").toString());
    }
    for (int i = 1; i < len; i++) {
      ch = ident.charAt(i);
      if (!Character.isJavaIdentifierPart(ch))
        throw new QuerySyntaxException(new StringBuffer().append("identifiers cannot contain with '").append(ch).append("'").toString());
    }
  }

  public String toString()
  {
    return this.m_ident;
  }
}
