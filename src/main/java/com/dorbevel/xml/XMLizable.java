package com.dorbevel.xml;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Something that writes itself as XML, each line beginning with the given indent.
 */
public interface XMLizable
{
    /**
     * Callers such as XMLUtils.writeAll pass one indent to every item.
     */
    void writeXML(PrintWriter out, String indent) throws IOException;
}
