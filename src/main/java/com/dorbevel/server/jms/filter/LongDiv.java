/*
 * Long node for a / b using the stored results of two evaluated children. A null child makes the
 * quotient null.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongDiv extends LongExpression
{
   LongDiv( ILongExpression leftExpr, ILongExpression rightExpr )
   {
      super( leftExpr.toString() + " / " + rightExpr.toString(),
             leftExpr,
             rightExpr
           );
   }

   public void eval( Message m )
   throws QueryTypeException
   {
      m_null = false;
      if ( m_leftExpr.isNull() || m_rightExpr.isNull() )
      {
         m_null = true;
      }
      else
      {
         // Long division truncates toward zero (7 / 2 is 3 and -7 / 2 is -3), and a zero divisor
         // raises ArithmeticException out of eval.
         m_val = m_leftExpr.getLongVal() / m_rightExpr.getLongVal();
      }
   }

   public boolean equals( Object expr )
   {
      if ( expr instanceof LongDiv )
      {
         return m_leftExpr.equals( ( ( LongDiv ) expr ).m_leftExpr )
           && m_rightExpr.equals( ( ( LongDiv ) expr ).m_rightExpr );
      }
      return false;
   }

   public Object depthFirstApply( Apply app )
   throws GeneralException
   {
      // Both subtrees are walked before this node, and their replacements must stay long
      // expressions.
      m_leftExpr = ( ILongExpression ) m_leftExpr.depthFirstApply( app );
      m_rightExpr = ( ILongExpression ) m_rightExpr.depthFirstApply( app );
      return app.apply( this );
   }
}
