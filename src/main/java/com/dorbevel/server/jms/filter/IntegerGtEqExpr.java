/*
 * Boolean node for integer a >= b. eval only reads the results already stored in its two children,
 * so they must be evaluated for the same message first, as the post-order depthFirstApply walk
 * allows.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class IntegerGtEqExpr extends BooleanExpression
{
   IntegerGtEqExpr( IIntegerExpression leftOp, IIntegerExpression rightOp )
   {
      super( "(" + leftOp.toString() + " >= " + rightOp.toString() + ")",
             leftOp,
             rightOp
           );
   }

   public void eval( Message m )
   throws QueryTypeException
   {
      m_null = false;
      m_val = false;
      // A null on either side makes the whole comparison null, and m_val then stays false.
      // Example: 3 >= 3 is true.
      if ( m_leftExpr.isNull() || m_rightExpr.isNull() )
      {
         m_null = true;
      }
      else
      {
         m_val = ( ( IIntegerExpression ) m_leftExpr ).getIntVal() >= ( ( IIntegerExpression ) m_rightExpr ).getIntVal();
      }
   }

   public boolean equals( Object expr )
   {
      if ( expr instanceof IntegerGtEqExpr )
      {
         return m_leftExpr.equals( ( ( IntegerGtEqExpr ) expr ).m_leftExpr )
           && m_rightExpr.equals( ( ( IntegerGtEqExpr ) expr ).m_rightExpr );
      }

      return false;
   }

   public Object depthFirstApply( Apply app )
   throws GeneralException
   {
      // Each child is replaced by what its own traversal returns. A replacement that isn't an
      // IIntegerExpression fails the cast.
      m_leftExpr = ( IIntegerExpression ) m_leftExpr.depthFirstApply( app );
      m_rightExpr = ( IIntegerExpression ) m_rightExpr.depthFirstApply( app );
      return app.apply( this );
   }
}
