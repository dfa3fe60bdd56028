package com.dorbevel.server.jms.filter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * maps holds one QueryMap per distinct expression (by equals); objects maps each object back to
 * its expression.
 */
final class QueryVector
{
    private Hashtable maps = new Hashtable();
    private Hashtable objects = new Hashtable();

    void addQuery(IBooleanExpression b, Object o) throws AssertException
    {
        // Each object may carry only one query; a second add would leave its first QueryMap entry
        // behind.
        if (objects.containsKey(o)) {
            throw new AssertException("object not unique", null);
        }
        objects.put(o, b);
        // Equal expressions share one QueryMap, so each distinct query is evaluated once per eval.
        QueryMap qmap = (QueryMap) maps.get(b);
        if (qmap == null) {
            Expression be = (Expression) b;
            qmap = new QueryMap(b);
            maps.put(b, qmap);
        }
        qmap.addObject(o);
    }

    boolean removeQuery(Object o, ExpressionVector exprs)
        throws GeneralException
    {
        IBooleanExpression expr = (IBooleanExpression) objects.remove(o);
        if (expr == null) {
            return false;
        }
        QueryMap qmap = (QueryMap) maps.get(expr);
        if (qmap == null) {
            return false;
        }

        // Drop the QueryMap once its last object is removed, so eval no longer visits it.
        if (qmap.removeObject(o)) {
            maps.remove(expr);
        }

        // remove expression from ExpressionVector
        exprs.removeExpr(expr);
        return true;
    }

    /// side effect: put the true entries into the vector trueObjects.  This
    /// parameter saves a reallocation of the vector on every call.
    ///
    void eval(Vector trueObjects)
    {
        // Results of the previous call are cleared; result order follows the hashtable and is
        // unspecified.
        trueObjects.removeAllElements();

        // for every element in the (unordered) map (query maps)
        // put into trueObjects the mappings for which the expr
        // evaluates true
        //
        for (Enumeration e = maps.elements(); e.hasMoreElements();) {
            QueryMap qm = (QueryMap)e.nextElement();
            qm.evalExpr(trueObjects);
        }
    }

    public String toString()
    {
        String mstr = "";
        String ostr = "";
        for (Enumeration e = maps.elements(); e.hasMoreElements();) {
            mstr += ((QueryMap)e.nextElement()).toString();
        }
        for (Enumeration e = objects.elements(); e.hasMoreElements();) {
            ostr += e.nextElement().toString() + " ";
        }
        return " maps: " + mstr + " objects: " + ostr + " ";
    }

}    // end QueryVector
