package com.dorbevel.naming.archive;

import com.dorbevel.io.IOUtils;
import com.dorbevel.util.ObjectUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.NamingException;

/**
 * Archive context whose bound objects are Java objects, each kept serialized in its own
 * zip/jar entry.
 */

public class SerializableArchiveContext extends ArchiveContext
{
    public SerializableArchiveContext(File file, boolean burst) {
        super(file, burst);
    }

    /**
     * Deserializes with this class's class loader, so the bound object's classes must be visible
     * to it. A class not found there becomes a NamingException that keeps only the message.
     */
    protected Object getObject(ZipEntry entry)
        throws IOException, NamingException
    {
        InputStream in = getZip().getInputStream(entry);
        try {
            return ObjectUtils.getObject(in, getClass().getClassLoader());
        }
        catch (ClassNotFoundException e) {
            throw new NamingException("ClassNotFoundException: " + e.getMessage());
        }
        finally {
            // Closed even when deserializing fails.
            in.close();
        }
    }

    protected void writeObject(ZipOutputStream out, String name, Object o)
        throws IOException, NamingException
    {
        // Serialized apart first, so closing the object stream cannot close the archive stream.
        byte[] data = IOUtils.getSerialized(o);

        // One entry per object, named by its binding name. closeEntry leaves the archive stream
        // open for the next entry.
        ZipEntry zipEntry = new ZipEntry(name);
        out.putNextEntry(zipEntry);
        out.write(data);
        out.closeEntry();
    }
}
