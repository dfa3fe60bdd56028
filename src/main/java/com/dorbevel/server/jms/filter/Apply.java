package com.dorbevel.server.jms.filter;

/** Interface for objects that visit Expressions
 */
interface Apply
{
  /** Method associated with each expression */

  public Object apply(Object expr) throws GeneralException;
}
