/*
 * Boolean node for IS NULL and, when invert is set, IS NOT NULL, over a single child of any
 * expression type.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class IsNullExpression extends BooleanExpression
{
   private boolean m_invert;

   IsNullExpression( IExpression expr, boolean invert )
   {
      super( expr.toString() + " is " + ( invert ? " not null" : "null" ),
             expr
           );
      m_invert = invert;
   }

   public void eval( Message m )
   {
      // Always yields a true or false value from the child's stored null flag. It never reads the
      // message or the child's value.
      if ( m_invert )
      {
         m_val = ( m_leftExpr.isNull() == false );
      }
      else
      {
         m_val = m_leftExpr.isNull();
      }
   }

   public boolean equals( Object expr )
   {
      if ( expr instanceof IsNullExpression )
      {
         IsNullExpression inexpr = ( IsNullExpression ) expr;
         return m_leftExpr.equals( inexpr.m_leftExpr )
           && m_invert == inexpr.m_invert;
      }

      return false;
   }

   public Object depthFirstApply( Apply app )
   throws GeneralException
   {
      // The child goes straight to app instead of through its own depthFirstApply.
      m_leftExpr = ( IExpression ) app.apply( m_leftExpr );
      return app.apply( this );
   }
}
