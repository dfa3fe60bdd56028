/*
 * Integer node for a - b over two already evaluated children. A null child makes the difference
 * null.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class IntegerSub extends IntegerExpression
{
   IntegerSub( IIntegerExpression leftExpr, IIntegerExpression rightExpr )
   {
      super( leftExpr.toString() + " - " + rightExpr.toString(),
             leftExpr,
             rightExpr
           );
   }

   public void eval( Message m )
   throws QueryTypeException
   {
      m_null = false;
      // On a null result, m_val keeps whatever value it held before.
      if ( m_leftExpr.isNull() || m_rightExpr.isNull() )
      {
         m_null = true;
      }
      else
      {
         // int subtraction wraps on overflow: -2147483648 - 1 gives 2147483647.
         m_val = ( m_leftExpr.getIntVal() - m_rightExpr.getIntVal() );
      }
   }

   public boolean equals( Object expr )
   {
      if ( expr instanceof IntegerSub )
      {
         return m_leftExpr.equals( ( ( IntegerSub ) expr ).m_leftExpr )
           && m_rightExpr.equals( ( ( IntegerSub ) expr ).m_rightExpr );
      }
      return false;
   }

   public Object depthFirstApply( Apply app )
   throws GeneralException
   {
      m_leftExpr = ( IIntegerExpression ) m_leftExpr.depthFirstApply( app );
      m_rightExpr = ( IIntegerExpression ) m_rightExpr.depthFirstApply( app );
      return app.apply( this );
   }
}
