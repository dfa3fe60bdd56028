/*
 * Converts a literal token into a constant expression node, choosing the node class from the token
 * code that each PToken subclass sets in its constructor.
 */
package com.dorbevel.server.jms.filter;

class PConstant extends PNode
{
  PToken m_const;

  PConstant(PToken c)
  {
    this.m_const = c;
  }

  IExpression convert(Query q)
    throws QuerySemanticException
  {
    Expression expression;
    // Codes 4 and 5 both build a BooleanConstant whose value is whether the code is 4, so 4 yields
    // true and 5 yields false. Codes 51 to 55 cast the token to the int, long, float, double or
    // string subclass to read its m_c. Any other code, such as an identifier (50), is a semantic
    // error.
    switch (this.m_const.m_token) {
    case 4:
      expression = new BooleanConstant(this.m_const.m_token == 4);
      break;
    case 5:
      expression = new BooleanConstant(this.m_const.m_token == 4);
      break;
    case 51:
      expression = new IntegerConstant(((PTokenIntConst)this.m_const).m_c);
      break;
    case 52:
      expression = new LongConstant(((PTokenLongConst)this.m_const).m_c);
      break;
    case 53:
      expression = new FloatConstant(((PTokenFloatConst)this.m_const).m_c);
      break;
    case 54:
      expression = new DoubleConstant(((PTokenDoubleConst)this.m_const).m_c);
      break;
    case 55:
      expression = new StringConstant(((PTokenStringConst)this.m_const).m_c);
      break;
    default:
      throw Query.semanticError(new StringBuffer().append("type not yet implemented: ").append(this.m_const.m_token).append(" for ").append(this).toString());
    }

    return expression;
  }

  public String toString()
  {
    return this.m_const.toString();
  }
}
