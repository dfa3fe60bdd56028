/*
 * Binds the raw byte contents of zip entries. getObject reads an entry's full data into an array
 * sized from the entry; writeObject accepts a byte[] or a String (encoded with the platform
 * default charset) and writes it as the entry body, rejecting every other type.
 */
package com.dorbevel.naming.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.NamingException;

/**
 * Archive context whose bound objects are the byte contents of the
 * zip/jar entries.
 */

public class ContentArchiveContext extends ArchiveContext
{
    public ContentArchiveContext(File file, boolean burst) {
        super(file, burst);
    }

    protected Object getObject(ZipEntry entry)
        throws IOException, NamingException
    {
        byte[] bytes = new byte[(int) entry.getSize()];

        InputStream in = getZip().getInputStream(entry);

        int pos = 0;
        // Loops because a single read may return fewer bytes than requested.
        while (pos<bytes.length) {
            int n = in.read(bytes, pos, bytes.length-pos);
            if (n>=0) pos+=n; 
            else break;
        }
        if (in!=null) in.close();
        return bytes;
    }

    protected void writeObject(ZipOutputStream out, String name, Object o)
        throws IOException, NamingException
    {
        byte[] data;
        if (o instanceof byte[]) {
            data = (byte[]) o;
        }
        else if (o instanceof String) {
            data = ((String) o).getBytes();
        }
        else {
            // Clearing the pending map drops the remaining writes; because flushCache builds the
            // archive in memory first, the file on disk is left unchanged.
            newEntries = null;
            throw new NamingException("Bound objects must be of type byte[] (not "+ o.getClass().getName()+")");
        }

        ZipEntry zipEntry = new ZipEntry(name);
        out.putNextEntry(zipEntry);
        out.write(data);
        out.closeEntry();
    }
}
