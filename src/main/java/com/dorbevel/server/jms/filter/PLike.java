/*
 * Builds a LIKE test of a field against a literal pattern, with or without an escape character.
 */
package com.dorbevel.server.jms.filter;

class PLike extends PNode
{
  PFieldName m_ident;
  boolean m_invert;
  /**
   * Set to true only by the four-argument constructor. m_escapeChar has meaning only when this is
   * true, and both convert and toString branch on it.
   */
  boolean useEscape;
  char m_escapeChar;
  String m_pattern;

  PLike(PFieldName ident, boolean invert, String pattern)
  {
    this.m_ident = ident;
    this.m_invert = invert;
    this.m_pattern = pattern;
    this.useEscape = false;
  }

  PLike(PFieldName ident, boolean invert, String pattern, char escapeChar)
  {
    this.m_ident = ident;
    this.m_invert = invert;
    this.m_pattern = pattern;
    this.m_escapeChar = escapeChar;
    this.useEscape = true;
  }

  IExpression convert(Query q)
    throws QuerySemanticException
  {
    IExpression id = this.m_ident.convert(q);
    // The check uses instanceof on the converted node, not its type code, so any node class that
    // implements IStringExpression passes.
    if (!(id instanceof IStringExpression))
    {
      throw new QuerySemanticException(new StringBuffer().append(this.m_ident).append(" does not evaluate to a string ").append("for ").append(this).toString());
    }

    IStringExpression ise = (IStringExpression)id;
    if (this.useEscape) {
      return new LikeExpression(ise, this.m_invert, this.m_pattern, this.m_escapeChar);
    }

    return new LikeExpression(ise, this.m_invert, this.m_pattern);
  }

  public String toString()
  {
    String func;
    if (this.m_invert) func = " not like "; else
      func = " like ";
    // For example, field a, inverted, with pattern x% and escape '!' renders as: a not like 'x%'
    // escape '!'.
    return new StringBuffer().append(this.m_ident.toString()).append(func).append('\'').append(this.m_pattern).append('\'').append(this.useEscape ? new StringBuffer().append(" escape '").append(this.m_escapeChar).append('\'').toString() : "").toString();
  }
}
