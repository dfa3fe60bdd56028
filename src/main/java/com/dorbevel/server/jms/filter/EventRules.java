/*
 * Holds every filter query registered for one named event and evaluates them against a message.
 * addQuery parses the text with the event's message format and merges the tree into an
 * ExpressionVector, where equal subexpressions are stored once with a reference count. It then
 * records the shared root with the caller's object in a QueryVector. evalEvent evaluates all
 * shared expressions first, then lets the queries collect results. Every public method
 * synchronizes on the instance, so registration and evaluation never interleave.
 */
package com.dorbevel.server.jms.filter;

import java.util.Vector;

import javax.jms.Message;

public class EventRules {
    private ExpressionVector m_exprs;
    private QueryVector m_queries;
    private MessageFormat  m_format;
    private String m_eventName;
    /**
     * Starts true and is only stored and returned by this class.
     */
    private boolean m_idempotent;

    public EventRules(String name, MessageFormat fmt) throws AssertException {
	if (name == null || fmt == null) throw new AssertException ("null arguments", null);
	m_eventName = name;
	m_exprs = new ExpressionVector();
	m_queries = new QueryVector();
	m_format = fmt;
	m_idempotent = true;
    }

    public synchronized Filter addQuery (String queryExpr, Object obj) 
	throws QuerySyntaxException, QuerySemanticException, GeneralException {
	IBooleanExpression root = (IBooleanExpression) Query.parseFilter (queryExpr,m_format, this);
	// The returned root may be an already registered equal tree rather than the freshly parsed
	// one. From here on only sharedRoot is used.
	IBooleanExpression sharedRoot = m_exprs.addNewExpr (root);
	try {  
	  m_queries.addQuery (sharedRoot, obj);
	  return sharedRoot;
	} catch (AssertException ae) {
	  // if query fails on this event, then remove sharedRoot
	  m_exprs.removeExpr (sharedRoot);
	  throw (ae);
	}
    }

    public synchronized boolean removeQuery(Object so) throws GeneralException {
      // The expression list is passed so the query's nodes can have their reference counts
      // released.
      return m_queries.removeQuery(so, m_exprs);
    }

    public synchronized void setIdempotent (boolean val) {
	m_idempotent = val;
    }

    public synchronized boolean isIdempotent () {
	return m_idempotent;
    }

    public synchronized void evalEvent (Message formattedMessage, Vector results)
	throws AssertException {
	// Expressions must be computed before the queries read their boolean results.
	m_exprs.evaluate (formattedMessage);
	m_queries.eval (results);
    }

    public synchronized String toString() {
	return "    \nRule for " + m_eventName+ "\n"+
	    "    Expressions: "+ m_exprs.toString()+ "\n" +
	    "    Queries: "+ m_queries.toString();
    }
}
