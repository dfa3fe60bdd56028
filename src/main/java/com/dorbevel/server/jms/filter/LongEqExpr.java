/*
 * Boolean node for long equality a = b, read from two children that must already be evaluated for
 * the message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongEqExpr extends BooleanExpression
{
   LongEqExpr( ILongExpression leftOp, ILongExpression rightOp )
   {
      super( "(" + leftOp.toString() + " = " + rightOp.toString() + ")",
             leftOp,
             rightOp
           );
   }

   public void eval( Message m )
   throws QueryTypeException
   {
      m_null = false;
      m_val = false;
      // A null operand makes the result null rather than false, so two null sides are not equal.
      // Example: 7 = 7 is true.
      if ( m_leftExpr.isNull() || m_rightExpr.isNull() )
      {
         m_null = true;
      }
      else
      {
         m_val = ( ( ILongExpression ) m_leftExpr ).getLongVal() == ( ( ILongExpression ) m_rightExpr ).getLongVal();
      }
   }

   public boolean equals( Object expr )
   {
      if ( expr instanceof LongEqExpr )
      {
         // The comparison is structural and ordered, so a = b and b = a are different nodes.
         return m_leftExpr.equals( ( ( LongEqExpr ) expr ).m_leftExpr )
           && m_rightExpr.equals( ( ( LongEqExpr ) expr ).m_rightExpr );
      }

      return false;
   }

   public Object depthFirstApply( Apply app )
   throws GeneralException
   {
      m_leftExpr = ( ILongExpression ) m_leftExpr.depthFirstApply( app );
      m_rightExpr = ( ILongExpression ) m_rightExpr.depthFirstApply( app );
      return app.apply( this );
   }
}
