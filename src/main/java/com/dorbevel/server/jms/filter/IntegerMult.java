/*
 * Integer node for a * b, computed from the already evaluated results of its two children. A null
 * child makes the product null.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class IntegerMult extends IntegerExpression
{
   IntegerMult( IIntegerExpression leftExpr, IIntegerExpression rightExpr )
   {
      super( leftExpr.toString() + " * " + rightExpr.toString(),
             leftExpr,
             rightExpr
           );
   }

   public void eval( Message m )
   throws QueryTypeException
   {
      m_null = false;
      // m_val is left untouched on a null result, so read it only after checking isNull.
      if ( m_leftExpr.isNull() || m_rightExpr.isNull() )
      {
         m_null = true;
      }
      else
      {
         // Uses 32-bit int arithmetic, so large products wrap silently: 65536 * 65536 gives 0.
         m_val = m_leftExpr.getIntVal() * m_rightExpr.getIntVal();
      }
   }

   public boolean equals( Object expr )
   {
      if ( expr instanceof IntegerMult )
      {
         return m_leftExpr.equals( ( ( IntegerMult ) expr ).m_leftExpr )
           && m_rightExpr.equals( ( ( IntegerMult ) expr ).m_rightExpr );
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
