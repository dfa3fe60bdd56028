/*
 * Boolean node for integer a <= b, built from the already computed results of two integer
 * children, with SQL-style null handling.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class IntegerLtEqExpr extends BooleanExpression
{
   IntegerLtEqExpr( IIntegerExpression leftOp, IIntegerExpression rightOp )
   {
      super( "(" + leftOp.toString() + " <= " + rightOp.toString() + ")",
             leftOp,
             rightOp
           );
   }

   public void eval( Message m )
   throws QueryTypeException
   {
      m_null = false;
      m_val = false;
      // A null operand yields null rather than false, and m_val is cleared so no earlier true
      // survives. Example: 2 <= 5 is true and 5 <= 5 is true.
      if ( m_leftExpr.isNull() || m_rightExpr.isNull() )
      {
         m_null = true;
      }
      else
      {
         m_val = ( ( IIntegerExpression ) m_leftExpr ).getIntVal() <= ( ( IIntegerExpression ) m_rightExpr ).getIntVal();
      }
   }

   public boolean equals( Object expr )
   {
      if ( expr instanceof IntegerLtEqExpr )
      {
         return m_leftExpr.equals( ( ( IntegerLtEqExpr ) expr ).m_leftExpr )
           && m_rightExpr.equals( ( ( IntegerLtEqExpr ) expr ).m_rightExpr );
      }

      return false;
   }

   public Object depthFirstApply( Apply app )
   throws GeneralException
   {
      // Children are rewritten before this node, so app receives this node with its new children
      // in place.
      m_leftExpr = ( IIntegerExpression ) m_leftExpr.depthFirstApply( app );
      m_rightExpr = ( IIntegerExpression ) m_rightExpr.depthFirstApply( app );
      return app.apply( this );
   }
}
