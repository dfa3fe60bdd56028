/*
 * Base of all parse-tree nodes. convert turns each node into an evaluable expression against a
 * Query.
 */
package com.dorbevel.server.jms.filter;

abstract class PNode
{
  abstract IExpression convert(Query paramQuery)
    throws QuerySemanticException;
}
