/*
 * Reads one message field through a FieldAccess and exposes it as an int leaf of a filter tree;
 * Integer, Byte and Short values widen to int, while any other type or a missing field makes the
 * result null.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

/**
  I receive a field name that is either an integer or can be converted to an
  integer.
  */
class IntegerFieldName extends IntegerExpression
{
   private String m_fieldName;
   private FieldAccess acc;

   IntegerFieldName( String name, FieldAccess acc )
   {
      super( name );
      this.acc = acc;
      m_fieldName = name;
   }

   public void eval( Message m )
   {
      // m_val is written only when a value exists, so after a null result it keeps the previous
      // message's number. Example: a Short 7 gives 7, but a Long 7 gives null.
      m_null = false;
      Integer i = null;

      try
      {
         Object o = acc.getValue( m );
         if( o instanceof Integer )
            i = ( Integer ) o;
         else
            if( o instanceof Byte )
               i = new Integer( ( ( Byte ) o ).byteValue() );
            else
               if( o instanceof Short )
                  i = new Integer( ( ( Short ) o ).shortValue() );
               else
                  i = null;
      }
      catch( NoSuchFieldException nsfEx )
      {
         i = null;
      }

      if (i == null)
      {
         m_null = true;
      }
      else
      {
         m_val = i.intValue();
      }
   }

   /**
    * Equality depends on the field name alone, not on the accessor.
    */
   public boolean equals( Object op )
   {
      if ( op instanceof IntegerFieldName )
      {
         return m_fieldName.equals( ( ( IntegerFieldName ) op ).m_fieldName );
      }

      return false;
   }

   public Object depthFirstApply( Apply app )
   throws GeneralException
   {
      return app.apply( this );
   }
}
