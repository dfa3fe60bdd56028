/*
 * Boolean node testing integer a > b from the stored results of two child nodes. eval doesn't
 * evaluate the children itself, so they must have been evaluated on the same message beforehand.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class IntegerGtExpr extends BooleanExpression
{
   IntegerGtExpr( IIntegerExpression leftOp, IIntegerExpression rightOp )
   {
      super( "(" + leftOp.toString() + " > " + rightOp.toString() + ")",
             leftOp,
             rightOp
           );
   }

   public void eval( Message m )
   throws QueryTypeException
   {
      m_null = false;
      m_val = false;
      // Either side null gives a null result, with m_val forced to false. Example: 3 > 3 is false
      // and 4 > 3 is true.
      if ( m_leftExpr.isNull() || m_rightExpr.isNull() )
      {
         m_null = true;
      }
      else
      {
         m_val = ( ( IIntegerExpression ) m_leftExpr ).getIntVal() > ( ( IIntegerExpression ) m_rightExpr ).getIntVal();
      }
   }

   public boolean equals( Object expr )
   {
      // Equality is structural and ordered, so a > b does not equal b > a or b < a.
      if ( expr instanceof IntegerGtExpr )
      {
         return m_leftExpr.equals( ( ( IntegerGtExpr ) expr ).m_leftExpr )
           && m_rightExpr.equals( ( ( IntegerGtExpr ) expr ).m_rightExpr );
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
