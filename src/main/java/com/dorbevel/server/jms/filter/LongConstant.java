/*
 * Long literal leaf whose value is fixed at construction and whose text ends in 'L', so 5 prints
 * as 5L.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongConstant extends LongExpression
{
   LongConstant( long c )
   {
      super( Long.toString( c ) + "L" );
      m_val = c;
   }

   /**
    * The value never depends on the message, so evaluation does nothing.
    */
   public void eval( Message m )
   {
      /* nothing to do */
   }

   public boolean equals( Object op )
   {
      if ( op instanceof LongConstant )
      {
         return m_val ==  ( ( LongConstant ) op ).m_val;
      }

      return false;
   }

   public Object depthFirstApply( Apply app )
   throws GeneralException
   {
      return app.apply( this );
   }

}
