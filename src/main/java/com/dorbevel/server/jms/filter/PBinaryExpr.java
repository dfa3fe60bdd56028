/*
 * Turns a parsed two-operand filter node into a typed expression tree. convert first converts both
 * children against the same Query, then reads each result's typeOf code and passes the pair to one
 * converter per type family. The converters cast codes 1, 3, 6, 5, 4 and 2 to the boolean, string,
 * double, float, long and int expression interfaces, and handle code 7 as dynamic. Each converter
 * checks both operand codes, casts the operands and picks a node class from the operator token in
 * m_op. A type mismatch, or an operator the family lacks, ends in a QuerySemanticException, and
 * toString supplies the node's bracketed text for the message.
 */
package com.dorbevel.server.jms.filter;

class PBinaryExpr extends PNode
{
  /**
   * Parsed operands. Both are converted on every convert call, left before right, so an error in
   * the left side is thrown before the right side is examined.
   */
  PNode m_leftExpr;
  PNode m_rightExpr;
  /**
   * Operator token code. Query.tokenToString turns it into text for toString and for error
   * messages.
   */
  int m_op;

  PBinaryExpr(PNode leftExpr, PNode rightExpr, int op)
  {
    this.m_leftExpr = leftExpr;
    this.m_rightExpr = rightExpr;
    this.m_op = op;
  }

  /**
   * Worked example: an int operand (2) and a long operand (4) skip the boolean, string, double,
   * dynamic and float tests and match the long test. convertLong accepts both, and op 17 gives
   * LongAdd. A float (5) paired with a dynamic (7) goes to convertDynamic, because the dynamic
   * test comes before the float test.
   */
  IExpression convert(Query q)
    throws QuerySemanticException
  {
    IExpression lexpr = this.m_leftExpr.convert(q);
    IExpression rexpr = this.m_rightExpr.convert(q);

    // the first type found on either side, in this order, decides the conversion
    if (lexpr.typeOf() == 1 || rexpr.typeOf() == 1)
    {
      return convertBoolean(lexpr, rexpr);
    }
    if (lexpr.typeOf() == 3 || rexpr.typeOf() == 3)
    {
      return convertString(lexpr, rexpr);
    }
    if (lexpr.typeOf() == 6 || rexpr.typeOf() == 6)
    {
      return convertDouble(lexpr, rexpr);
    }
    if (lexpr.typeOf() == 7 || rexpr.typeOf() == 7)
    {
      return convertDynamic(lexpr, rexpr);
    }
    if (lexpr.typeOf() == 5 || rexpr.typeOf() == 5)
    {
      return convertFloat(lexpr, rexpr);
    }
    if (lexpr.typeOf() == 4 || rexpr.typeOf() == 4)
    {
      return convertLong(lexpr, rexpr);
    }
    // Reached only when neither side has code 1 or codes 3 through 7, so convertInt still rejects
    // a partner whose code lies outside 1 to 7.
    if (lexpr.typeOf() == 2 || rexpr.typeOf() == 2) {
      return convertInt(lexpr, rexpr);
    }
    // Reached when neither operand reports any code from 1 to 7.
    throw Query.semanticError(new StringBuffer().append("the expression: '").append(this).append("' : is not supported ").toString());
  }

  /**
   * Both sides must be boolean (1) or dynamic (7), and the casts below rely on that check. Only
   * codes 1, 2, 10 and 13 are built here. For example, a boolean compared with an int fails at the
   * right-side check before the operator is looked at.
   */
  IExpression convertBoolean(IExpression lexpr, IExpression rexpr)
    throws QuerySemanticException
  {
    if ((lexpr.typeOf() != 1) && (lexpr.typeOf() != 7))
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform boolean operations with non-boolean types: ").append(this).toString());
    if ((rexpr.typeOf() != 1) && (rexpr.typeOf() != 7)) {
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform boolean operations with non-boolean types: ").append(this).toString());
    }
    IBooleanExpression lop = (IBooleanExpression)lexpr;
    IBooleanExpression rop = (IBooleanExpression)rexpr;

    switch (this.m_op) {
    case 1:
      return new AndExpression(lop, rop);
    case 2:
      return new OrExpression(lop, rop);
    case 10:
      return new BooleanEqExpr(lop, rop);
    case 13:
      return new BooleanNeqExpr(lop, rop);
    }

    throw Query.semanticError(new StringBuffer().append("Operator '").append(Query.tokenToString(this.m_op)).append("' not supported for Boolean expressions").append(this).toString());
  }

  /**
   * Only equality (10) and inequality (13) are built for strings. A string paired with anything
   * other than a string or dynamic operand, such as an int, is rejected before the switch.
   */
  IExpression convertString(IExpression lexpr, IExpression rexpr)
    throws QuerySemanticException
  {
    if ((lexpr.typeOf() != 3) && (lexpr.typeOf() != 7))
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform string operations with non-string types: ").append(this).toString());
    if ((rexpr.typeOf() != 3) && (rexpr.typeOf() != 7)) {
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform string operations with non-string types: ").append(this).toString());
    }
    IStringExpression lop = (IStringExpression)lexpr;
    IStringExpression rop = (IStringExpression)rexpr;

    switch (this.m_op) {
    case 10:
      return new StringEqExpr(lop, rop);
    case 13:
      return new StringNeqExpr(lop, rop);
    }

    throw Query.semanticError(new StringBuffer().append("Operator '").append(Query.tokenToString(this.m_op)).append("' not supported for String expressions: ").append(this).toString());
  }

  /**
   * Accepts int, long, float, double or dynamic on either side and casts all of them to
   * IDoubleExpression. A double mixed with a narrower numeric operand therefore gets the double
   * node classes. Supports comparisons 8 to 13 and arithmetic 17 to 20.
   */
  IExpression convertDouble(IExpression lexpr, IExpression rexpr)
    throws QuerySemanticException
  {
    if ((lexpr.typeOf() != 2) && (lexpr.typeOf() != 4) && (lexpr.typeOf() != 5) && (lexpr.typeOf() != 6) && (lexpr.typeOf() != 7))
    {
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform operation for ").append(lexpr.toString()).append(" when used with a double in: ").append(this).toString());
    }

    if ((rexpr.typeOf() != 2) && (rexpr.typeOf() != 4) && (rexpr.typeOf() != 5) && (rexpr.typeOf() != 6) && (rexpr.typeOf() != 7))
    {
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform operation for ").append(rexpr.toString()).append(" when used with a double in: ").append(this).toString());
    }

    IDoubleExpression lop = (IDoubleExpression)lexpr;
    IDoubleExpression rop = (IDoubleExpression)rexpr;

    switch (this.m_op) {
    case 8:
      return new DoubleLtExpr(lop, rop);
    case 9:
      return new DoubleGtExpr(lop, rop);
    case 10:
      return new DoubleEqExpr(lop, rop);
    case 11:
      return new DoubleLtEqExpr(lop, rop);
    case 12:
      return new DoubleGtEqExpr(lop, rop);
    case 13:
      return new DoubleNeqExpr(lop, rop);
    case 17:
      return new DoubleAdd(lop, rop);
    case 18:
      return new DoubleSub(lop, rop);
    case 19:
      return new DoubleMult(lop, rop);
    case 20:
      return new DoubleDiv(lop, rop);
    }

    throw Query.semanticError(new StringBuffer().append("Operator '").append(Query.tokenToString(this.m_op)).append("' not supported for Double expressions in: ").append(this).toString());
  }

  /**
   * Accepts only int, long and float. Double pairs are routed to convertDouble earlier in convert,
   * and any pair containing code 7 goes to convertDynamic before the float test, so neither
   * reaches this method from convert.
   */
  IExpression convertFloat(IExpression lexpr, IExpression rexpr)
    throws QuerySemanticException
  {
    if ((lexpr.typeOf() != 2) && (lexpr.typeOf() != 4) && (lexpr.typeOf() != 5))
    {
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform operation for ").append(lexpr.toString()).append(" when used with a float in: ").append(this).toString());
    }

    if ((rexpr.typeOf() != 2) && (rexpr.typeOf() != 4) && (rexpr.typeOf() != 5))
    {
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform operation for ").append(rexpr.toString()).append(" when used with a float in: ").append(this).toString());
    }

    IFloatExpression lop = (IFloatExpression)lexpr;
    IFloatExpression rop = (IFloatExpression)rexpr;

    switch (this.m_op) {
    case 8:
      return new FloatLtExpr(lop, rop);
    case 9:
      return new FloatGtExpr(lop, rop);
    case 10:
      return new FloatEqExpr(lop, rop);
    case 11:
      return new FloatLtEqExpr(lop, rop);
    case 12:
      return new FloatGtEqExpr(lop, rop);
    case 13:
      return new FloatNeqExpr(lop, rop);
    case 17:
      return new FloatAdd(lop, rop);
    case 18:
      return new FloatSub(lop, rop);
    case 19:
      return new FloatMult(lop, rop);
    case 20:
      return new FloatDiv(lop, rop);
    }

    throw Query.semanticError(new StringBuffer().append("Operator '").append(Query.tokenToString(this.m_op)).append("' not supported for Float expressions in: ").append(this).toString());
  }

  /**
   * Accepts int and long only. convert reaches this when at least one side is long and neither is
   * boolean, string, double, dynamic or float.
   */
  IExpression convertLong(IExpression lexpr, IExpression rexpr)
    throws QuerySemanticException
  {
    if ((lexpr.typeOf() != 2) && (lexpr.typeOf() != 4)) {
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform operation for ").append(lexpr.toString()).append(" when used with a long in: ").append(this).toString());
    }

    if ((rexpr.typeOf() != 2) && (rexpr.typeOf() != 4)) {
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform operation for ").append(rexpr.toString()).append(" when used with a long in: ").append(this).toString());
    }

    ILongExpression lop = (ILongExpression)lexpr;
    ILongExpression rop = (ILongExpression)rexpr;

    switch (this.m_op) {
    case 8:
      return new LongLtExpr(lop, rop);
    case 9:
      return new LongGtExpr(lop, rop);
    case 10:
      return new LongEqExpr(lop, rop);
    case 11:
      return new LongLtEqExpr(lop, rop);
    case 12:
      return new LongGtEqExpr(lop, rop);
    case 13:
      return new LongNeqExpr(lop, rop);
    case 17:
      return new LongAdd(lop, rop);
    case 18:
      return new LongSub(lop, rop);
    case 19:
      return new LongMult(lop, rop);
    case 20:
      return new LongDiv(lop, rop);
    }

    throw Query.semanticError(new StringBuffer().append("Operator '").append(Query.tokenToString(this.m_op)).append("' not supported for Long expressions in: ").append(this).toString());
  }

  /**
   * Both sides must be int. This is the narrowest family and the last one convert tries.
   */
  IExpression convertInt(IExpression lexpr, IExpression rexpr)
    throws QuerySemanticException
  {
    if (lexpr.typeOf() != 2) {
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform operation for ").append(lexpr.toString()).append(" when used with a int in: ").append(this).toString());
    }

    if (rexpr.typeOf() != 2) {
      throw new QuerySemanticException(new StringBuffer().append(" cannot perform operation for ").append(rexpr.toString()).append(" when used with a int in: ").append(this).toString());
    }

    IIntegerExpression lop = (IIntegerExpression)lexpr;
    IIntegerExpression rop = (IIntegerExpression)rexpr;

    switch (this.m_op) {
    case 8:
      return new IntegerLtExpr(lop, rop);
    case 9:
      return new IntegerGtExpr(lop, rop);
    case 10:
      return new IntegerEqExpr(lop, rop);
    case 11:
      return new IntegerLtEqExpr(lop, rop);
    case 12:
      return new IntegerGtEqExpr(lop, rop);
    case 13:
      return new IntegerNeqExpr(lop, rop);
    case 17:
      return new IntegerAdd(lop, rop);
    case 18:
      return new IntegerSub(lop, rop);
    case 19:
      return new IntegerMult(lop, rop);
    case 20:
      return new IntegerDiv(lop, rop);
    }

    throw Query.semanticError(new StringBuffer().append("Operator '").append(Query.tokenToString(this.m_op)).append("' not supported for Integer expressions in: ").append(this).toString());
  }

  /**
   * Any operand that is not already an IDynamicExpression is wrapped in WrapDynamicExpression, so
   * every node built here works on the dynamic interface. No type check is done, so any pair
   * convert routes here is accepted. Case 3 builds a NotExpression from the left operand alone,
   * and the right operand is unused.
   */
  IExpression convertDynamic(IExpression lexpr, IExpression rexpr)
    throws QuerySemanticException
  {
    IDynamicExpression lDyn = null;
    IDynamicExpression rDyn = null;

    if ((lexpr instanceof IDynamicExpression))
    {
      lDyn = (IDynamicExpression)lexpr;
    }
    else {
      lDyn = new WrapDynamicExpression(lexpr);
    }

    if ((rexpr instanceof IDynamicExpression))
    {
      rDyn = (IDynamicExpression)rexpr;
    }
    else {
      rDyn = new WrapDynamicExpression(rexpr);
    }

    switch (this.m_op) {
    case 1:
      return new AndExpression(lDyn, rDyn);
    case 2:
      return new OrExpression(lDyn, rDyn);
    case 3:
      return new NotExpression(lDyn);
    case 8:
      return new DynamicLtExpr(lDyn, rDyn);
    case 9:
      return new DynamicGtExpr(lDyn, rDyn);
    case 10:
      return new DynamicEqExpr(lDyn, rDyn);
    case 11:
      return new DynamicLtEqExpr(lDyn, rDyn);
    case 12:
      return new DynamicGtEqExpr(lDyn, rDyn);
    case 13:
      return new DynamicNeqExpr(lDyn, rDyn);
    case 17:
      return new DynamicAdd(lDyn, rDyn);
    case 18:
      return new DynamicSub(lDyn, rDyn);
    case 19:
      return new DynamicMult(lDyn, rDyn);
    case 20:
      return new DynamicDiv(lDyn, rDyn);
    }

    throw Query.semanticError(new StringBuffer().append("Operator '").append(Query.tokenToString(this.m_op)).append("' not supported for dynamic expressions in: ").append(this).toString());
  }

  /**
   * Renders as the left text, the operator text from Query.tokenToString and the right text inside
   * parentheses. For example, a field a and the constant 3 give "(a <op> 3)".
   */
  public String toString()
  {
    return new StringBuffer().append("(").append(this.m_leftExpr.toString()).append(" ").append(Query.tokenToString(this.m_op)).append(" ").append(this.m_rightExpr.toString()).append(")").toString();
  }
}
