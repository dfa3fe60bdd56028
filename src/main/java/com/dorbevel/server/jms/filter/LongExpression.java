/*
 * Base for long-valued filter nodes. It holds up to two long child expressions and the node's last
 * computed value, and also hands that value out as float or double so a long node can serve where
 * those types are expected.
 */
package com.dorbevel.server.jms.filter;

abstract class LongExpression extends Expression
   implements ILongExpression,
              IFloatExpression,
              IDoubleExpression
{
   /**
    * Binary nodes set both children, unary nodes only the left one, and leaves neither; unused
    * slots are null.
    */
   protected ILongExpression m_leftExpr;
   protected ILongExpression m_rightExpr;
   protected long m_val;

   LongExpression( String s, ILongExpression leftExpr, ILongExpression rightExpr )
   {
      super( s );
      m_leftExpr = leftExpr;
      m_rightExpr = rightExpr;
   }

   LongExpression( String s, ILongExpression leftExpr )
   {
      super( s );
      m_leftExpr = leftExpr;
      m_rightExpr = null;
   }

   LongExpression( String s )
   {
      super( s );
      m_leftExpr = null;
      m_rightExpr = null;
   }

   public int typeOf()
   {
      // type code for long expressions
      return 4;
   }

   public long getLongVal()
   {
      return m_val;
   }

   /**
    * The conversion can lose precision: 16777217L comes back as 16777216.0f.
    */
   public float getFloatVal()
   {
      return (float) m_val;
   }

   public double getDoubleVal()
   {
      return (double) m_val;
   }
}
