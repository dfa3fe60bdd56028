package com.dorbevel.server.jms.filter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/// A QueryMap containts an object that represents a selector query and
/// a list of objects that are tested by the query.

final class QueryMap
{
    /**
     * Keys and values are the same object, so the table works as a set of the objects this query
     * tests.
     */
    private Hashtable m_objects;
    private IBooleanExpression m_boolean;

    QueryMap(IBooleanExpression b)
    {
        m_boolean = b;
        m_objects = new Hashtable();
    }

    void addObject(Object o)
    {
        m_objects.put(o, o);
    }

    /**
     * Returns true once the last object is gone, telling the caller to drop this map.
     */
    boolean removeObject(Object o)
    {
        m_objects.remove(o);
        return m_objects.isEmpty();
    }

    public String toString()
    {
        String mstr = "";
        for (Enumeration e = m_objects.elements(); e.hasMoreElements();) {
            mstr = mstr + e.nextElement().toString() + " ";
        }
        return " map: e=" + m_boolean + " o=" + mstr + " ";
    }

    /// evalExpr side effect: trueObjects contains the objects for which the
    /// query is true.  trueObjects is an input parameter so that a 
    /// memory allocation of a typed vector is not needed on each call.
    ///
    void evalExpr(Vector trueObjects)
    {
        try {
            // A null (unknown) result counts as false; a type error adds nothing for this query's
            // objects.
            if (!m_boolean.isNull() && m_boolean.getBooleanVal()) {
                for (Enumeration e = m_objects.elements();
                     e.hasMoreElements();) {
                    trueObjects.addElement(e.nextElement());
                }
            }
        }
        catch (QueryTypeException qtEx) {
        }
    }

    IBooleanExpression getExpr()
    {
        return m_boolean;
    }
}
