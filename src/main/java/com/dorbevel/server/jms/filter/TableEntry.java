/*
 * Pairs a keyword with an integer value; both fields are package-visible and mutable.
 */
package com.dorbevel.server.jms.filter;

class TableEntry
{
    String m_keyword;
    int    m_keyval;

    TableEntry(String keyword, int keyval)
    {
        m_keyword = keyword;
        m_keyval = keyval;
    }
}        // end TableEntry
