/*
 * Long node for a + b over two already evaluated long children. A null child makes the sum null
 * and leaves m_val untouched.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongAdd extends LongExpression
{
   LongAdd( ILongExpression leftExpr, ILongExpression rightExpr )
   {
      super( leftExpr.toString() + " + " + rightExpr.toString(),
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
         // 64-bit arithmetic wraps on overflow: Long.MAX_VALUE + 1 gives Long.MIN_VALUE.
         m_val = ( m_leftExpr.getLongVal() + m_rightExpr.getLongVal() );
      }
   }

   public boolean equals( Object expr )
   {
      if ( expr instanceof LongAdd )
      {
         return m_leftExpr.equals( ( ( LongAdd ) expr ).m_leftExpr )
           && m_rightExpr.equals( ( ( LongAdd ) expr ).m_rightExpr );
      }
      return false;
   }

   public Object depthFirstApply( Apply app )
   throws GeneralException
   {
      // Children are rewritten first and must come back as ILongExpression; then app sees this
      // node.
      m_leftExpr = ( ILongExpression ) m_leftExpr.depthFirstApply( app );
      m_rightExpr = ( ILongExpression ) m_rightExpr.depthFirstApply( app );
      return app.apply( this );
   }
}
