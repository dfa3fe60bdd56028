/*
 * Builds a null test on a single field. The field is converted through PFieldName and wrapped in
 * an IsNullExpression, and m_invert selects the negated form.
 */
package com.dorbevel.server.jms.filter;

class PIsNull extends PNode
{
  PFieldName m_operand;
  boolean m_invert;

  PIsNull(PFieldName operand, boolean invert)
  {
    this.m_operand = operand;
    this.m_invert = invert;
  }

  IExpression convert(Query q)
    throws QuerySemanticException
  {
    IExpression op = this.m_operand.convert(q);

    return new IsNullExpression(op, this.m_invert);
  }

  /**
   * For example, a field named price with m_invert set renders as "price is not null".
   */
  public String toString()
  {
    String func;
    if (this.m_invert) func = "is not null"; else
      func = "is null";
    return new StringBuffer().append(this.m_operand.toString()).append(" ").append(func).toString();
  }
}
