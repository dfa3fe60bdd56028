/*
 * Keeps one list of distinct expression nodes shared by all queries of an event. Adding a tree
 * walks it depth-first, replacing each node by an equal listed node (whose count is raised) or
 * appending it. Children therefore always sit before the parents built on them. evaluate walks the
 * list in order, so operands are computed before the nodes that read them. Removing walks the tree
 * again and lowers each node's count, dropping a node at zero.
 */
package com.dorbevel.server.jms.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.Message;

final class ExpressionVector {

  List exprs;

  ExpressionVector() {
    exprs = new ArrayList();
  }

  public String toString() {
    Iterator iter = exprs.iterator();
    String res = "";
    while(iter.hasNext()) {
      Expression ie = (Expression)iter.next();
      res = res + " " + ie.toString() + "<c=" + ie.getCount() + "> <i=" + ie.getid() + "> ";
    }
    return res;
  }

  /**
   * If one node throws QueryTypeException, it keeps whatever state it had reached and the loop
   * goes on to the next node.
   */
  void evaluate(Message formattedMessage) throws AssertException {
    Iterator liter = exprs.iterator();

    while(liter.hasNext()) {
      try {
	Expression ie = (Expression)liter.next();
	ie.eval(formattedMessage);
      } catch (QueryTypeException e) {
	// an expression that fails to evaluate is skipped
      }
    }
  } 

  IBooleanExpression addNewExpr(IBooleanExpression expr)
    throws GeneralException {
    // The result is the root to keep, which is the existing equal node when one was already
    // listed.
    return (IBooleanExpression)expr.depthFirstApply(new AddNewExprApp());
    }

  void removeExpr(IBooleanExpression expr)
    throws GeneralException {
    // The tree must hold the very instances addNewExpr returned, because RemoveExprApp finds nodes
    // by identity.
    expr.depthFirstApply(new RemoveExprApp());
  }

  class AddNewExprApp implements Apply {
    public Object apply(Object arg) throws AssertException {
      if(!(arg instanceof Expression))
	throw new AssertException("Expecting Expression, received " + 
				  arg.getClass().getName() + 
				  " as " + arg, null);

      Expression expr = (Expression)arg;
      Expression e=null;

      // reuse an equal expression already present, sharing it by reference count
      Iterator liter = exprs.iterator();
      while(liter.hasNext()) {
	e = (Expression)liter.next();
	// Structural match: two queries both containing "(a <> 3)" end up sharing one node with count
	// 2.
	if (e.equals(expr)) {
	  e.addRef();
	  return e;
	}
      }
      exprs.add(expr);
      return expr;
    }
  }

  class RemoveExprApp implements Apply {
    public Object apply(Object arg) throws AssertException {
      if(!(arg instanceof Expression))
	throw new AssertException("Expecting Expression, received " + 
				  arg.getClass().getName() + 
				  " as " + arg, null);
      Expression expr = (Expression)arg;
      Expression e = null;

      Iterator liter = exprs.iterator();
      while(liter.hasNext()) {
	e = (Expression)liter.next();
	// The lookup uses identity, not equals, so an equal but different instance is not found and
	// ends in the exception below.
	if (e == expr) {
	  // The node is removed only when its count reaches zero, and stays listed for the other
	  // queries still using it.
	  if (e.removeRef())
	    liter.remove();
	  return e;
	}
      }
      throw new AssertException("Did not find expression"
				 + expr, null);
    }
  }
  
}
