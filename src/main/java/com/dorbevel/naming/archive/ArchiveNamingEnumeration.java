package com.dorbevel.naming.archive;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class ArchiveNamingEnumeration implements NamingEnumeration {

    /**
     * List that contains objects of type "ZipEntry"
     */
    protected List entries;
    protected ArchiveContext context;
    protected int pos;
    protected NameClassPair current;

    protected NamingException exception;

    public ArchiveNamingEnumeration(List entries, ArchiveContext context) {
        this.entries = entries;
        this.context = context;
        // The first pair is fetched eagerly; current always holds the next item to return, or null
        // at the end.
        current = getNameClassPair();
    }

    /**
     * @return true if there is a further item
     */
    public boolean hasMore() {
        return hasMoreElements();
    }

    /**
     * @return true if there is a further item
     */
    public boolean hasMoreElements() {
        return (current != null);
    }

    public void close() {
        // Can do nothing
    }

    public Object nextElement() {
        if (current == null)
            throw new NoSuchElementException(String.valueOf(pos - 1));

        NameClassPair ret = current;
        current = getNameClassPair();
        return ret;
    }

    /**
     * Retrieves the next entry of the list as a name-class pair, without leading path.
     *
     * @return NameClassPair The new item. null ==> No more items
     */
    public NameClassPair getNameClassPair() {
        if (entries == null)
            return null;

        if (pos >= entries.size())
            return null;

        // pos is advanced before the pair is built, so it always points one past the returned
        // entry.
        ZipEntry entry = (ZipEntry) entries.get(pos++);
        if (entry.isDirectory()) {
            // For a directory entry the trailing '/' is dropped and only the last segment is kept.
            // For example "a/b/" gives "b".
            String name = entry.getName()
                    .substring(entry.getName().lastIndexOf('/',
                            entry.getName().length() - 2) + 1,
                    entry.getName().length() - 1);
            return new NameClassPair(name, "com.dorbevel.naming.SubContext");
        } else {
            String name = entry.getName().substring(
                    entry.getName().lastIndexOf('/') + 1);

            if (context instanceof ContentArchiveContext)
                return new NameClassPair(name, "[B");
            else if (context instanceof SerializableArchiveContext)
                return new NameClassPair(name, "java.lang.Object");
            else
                return new NameClassPair(name, "java.util.zip.ZipEntry");
        }
    }

    /**
     * Retrieves the next object in the list.
     *
     * @return Object The new item, null if there is no further item
     * @exception NamingException the stored exception, if there is no further item
     */
    public Object next() throws NamingException {
        // exception is never assigned here, so at the end next returns null instead of throwing.
        if (current == null && exception != null) {
            throw exception;
        }

        NameClassPair ret = current;
        current = getNameClassPair();

        return ret;
    }
}
