/*
 * Converts a one-operand filter node. The operand is converted first, then the operator code and
 * the operand's type code decide the result. Code 3 builds a NotExpression over a boolean or
 * dynamic operand. Codes 17 and 18 accept numeric or dynamic operands and always produce a
 * DynamicAdd or DynamicSub with a wrapped int zero on the left.
 */
package com.dorbevel.server.jms.filter;

class PUnaryExpr extends PNode
{
  PNode m_expr;
  int m_op;

  PUnaryExpr(PNode expr, int op)
  {
    this.m_expr = expr;
    this.m_op = op;
  }

  IExpression convert(Query q)
    throws QuerySemanticException
  {
    IExpression expr = this.m_expr.convert(q);

    IExpression node = null;
    switch (this.m_op) {
    case 3:
      // The cast to IBooleanExpression also covers dynamic (7) operands, so a dynamic node's class
      // must implement that interface or the cast fails at run time.
      switch (expr.typeOf())
      {
      case 1:
      case 7:
        node = new NotExpression((IBooleanExpression)expr);
        return node;
      default:
        throw Query.semanticError(new StringBuffer().append("unknown expression type: = ").append(expr.typeOf()).append(" for the expression").append(this).toString());
      }
    case 17:
      // String (3) and boolean (1) operands are rejected. The operand is wrapped unless it is
      // already an IDynamicExpression, so +x on an int field becomes a DynamicAdd of a wrapped 0
      // and a wrapped x.
      switch (expr.typeOf())
      {
      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
        // unary plus is evaluated as 0 + expr
        node = new DynamicAdd(new WrapDynamicExpression(new IntegerConstant(0)), (expr instanceof IDynamicExpression) ? (IDynamicExpression)expr : new WrapDynamicExpression(expr));

        return node;
      default:
        throw Query.semanticError(new StringBuffer().append("unknown expression type: = ").append(expr.typeOf()).append(" for the expression").append(this).toString());
      }
    case 18:
      switch (expr.typeOf()) {
      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
        // unary minus is evaluated as 0 - expr
        node = new DynamicSub(new WrapDynamicExpression(new IntegerConstant(0)), (expr instanceof IDynamicExpression) ? (IDynamicExpression)expr : new WrapDynamicExpression(expr));

        return node;
      default:
        throw Query.semanticError(new StringBuffer().append("unknown expression type: = ").append(expr.typeOf()).append(" for the expression").append(this).toString());
      }
    // Any operator other than 3, 17 and 18 is rejected, after the operand has already been
    // converted.
    default:
      throw Query.semanticError(new StringBuffer().append("unknown operand = ").append(Query.tokenToString(this.m_op)).append(" in ").append(this).toString());
    }
  }

  public String toString()
  {
    return new StringBuffer().append(Query.tokenToString(this.m_op)).append(" ").append(this.m_expr.toString()).toString();
  }
}
