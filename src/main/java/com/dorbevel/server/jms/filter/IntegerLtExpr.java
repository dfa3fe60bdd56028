/*
 * Boolean node for integer a < b that compares the stored values of two children, which must
 * already be evaluated for the current message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class IntegerLtExpr extends BooleanExpression
{
   IntegerLtExpr( IIntegerExpression leftOp, IIntegerExpression rightOp )
   {
      super( "(" + leftOp.toString() + " < " + rightOp.toString() + ")",
             leftOp,
             rightOp
           );
   }

   public void eval( Message m )
   throws QueryTypeException
   {
      m_null = false;
      m_val = false;
      // Null in, null out: if either child is null, the result is null and m_val is false.
      // Example: 2 < 2 is false.
      if ( m_leftExpr.isNull() || m_rightExpr.isNull() )
      {
         m_null = true;
      }
      else
      {
         m_val = ( ( IIntegerExpression ) m_leftExpr ).getIntVal() < ( ( IIntegerExpression ) m_rightExpr ).getIntVal();
      }
   }

   public boolean equals( Object expr )
   {
      if ( expr instanceof IntegerLtExpr )
      {
         return m_leftExpr.equals( ( ( IntegerLtExpr ) expr ).m_leftExpr )
           && m_rightExpr.equals( ( ( IntegerLtExpr ) expr ).m_rightExpr );
      }

      return false;
   }

   public Object depthFirstApply( Apply app )
   throws GeneralException
   {
      // Post-order: both subtrees are walked and replaced first, and the results must still be
      // integer expressions.
      m_leftExpr = ( IIntegerExpression ) m_leftExpr.depthFirstApply( app );
      m_rightExpr = ( IIntegerExpression ) m_rightExpr.depthFirstApply( app );
      return app.apply( this );
   }
}
