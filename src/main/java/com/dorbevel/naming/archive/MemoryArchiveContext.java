package com.dorbevel.naming.archive;

import com.dorbevel.io.IOUtils;
import com.dorbevel.io.LastModifiedContainer;
import com.dorbevel.naming.AwareSubContext;
import com.dorbevel.naming.ContextUtils;
import com.dorbevel.naming.FlatContext;
import com.dorbevel.util.ByteString;
import com.dorbevel.zip.MemoryArchive;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;

import oracle.oc4j.naming.BindingsEnumeration;

/**
 * Context over a zip/jar/war/ear held in memory as a MemoryArchive. The archive is the entry name
 * of a parent context (a folder, or another archive for a nested one); its bytes are read from the
 * parent when first needed, unless given, and written back to it by flush. Bound objects are the
 * byte contents of the entries; folders inside the archive are AwareSubContexts.
 */
public class MemoryArchiveContext extends FlatContext implements LastModifiedContainer {

    /** Placeholder value for a file in the name maps given to BindingsEnumeration. */
    private final static byte[] FILE_VALUE = new byte[0];

    protected Context parent;
    protected String name;
    protected boolean canWrite;

    /**
     * The archive, or null until it is loaded (again, after unload) from the parent.
     */
    protected MemoryArchive archive;

    /** Bytes given to the constructor; dropped by unload, which then reads the parent. */
    private ByteString initialData;

    /** The parent's time stamp for name when the archive was read, 0 when unknown. */
    private long loadedLastModified;

    /** true when the archive has changes not yet written to the parent. */
    private boolean dirty;

    /** true: every change is written through to the parent (and up to the file) at once. */
    private boolean autoFlush = true;

    /**
     * Only the environment methods use this; getEnvironment hands out a copy.
     */
    private Hashtable environment = new Hashtable();

    /**
     * @param parent the context holding the archive under name
     * @param data   the archive's bytes, or null to read them from the parent when first needed
     */
    public MemoryArchiveContext(Context parent, String name, byte[] data, int off, int len,
                                boolean canWrite) throws NamingException {
        // name may not be null: equals, hashCode and toString use it unchecked.
        if (name == null)
            throw new NullPointerException("name was null");
        this.parent = parent;
        this.name = name;
        this.canWrite = canWrite;
        if (data != null) {
            // off and len are used only when data is given.
            this.initialData = new ByteString(data, off, len);
        }
    }

    public Context getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public boolean getAutoFlush() {
        return autoFlush;
    }

    public void setAutoFlush(boolean autoFlush) {
        this.autoFlush = autoFlush;
    }

    // =========================================================================
    // =====                 L o a d i n g   a n d   s a v i n g           =====
    // =========================================================================

    protected synchronized MemoryArchive getArchive() throws NamingException {
        // Loaded lazily under the lock, so two threads cannot both read the parent.
        if (archive == null) {
            // Bytes given at construction are used until unload drops them.
            ByteString data = initialData != null ? initialData : readFromParent();
            // isUpToDate compares the parent's later time stamps against this one.
            loadedLastModified = getParentLastModified();
            archive = new MemoryArchive(data.data, data.offset, data.length, name);
            archive.init();
        }
        return archive;
    }

    private ByteString readFromParent() throws NamingException {
        if (parent == null)
            throw new NameNotFoundException(name);
        // A nested archive must be a file entry of the outer archive; a missing one fails even
        // when writable.
        if (parent instanceof MemoryArchiveContext) {
            ByteString data = ((MemoryArchiveContext) parent).lookupString(name);
            if (data == null)
                throw new NameNotFoundException(name);
            return data;
        }
        Object o;
        try {
            o = parent.lookup(name);
        } catch (NameNotFoundException e) {
            // A writable archive that does not exist yet starts empty
            if (!canWrite)
                throw e;
            return new ByteString(new byte[0]);
        }
        if (o instanceof byte[])
            return new ByteString((byte[]) o);
        if (o instanceof ByteString)
            return (ByteString) o;
        // Any other bound object, such as a folder, is not archive bytes.
        throw new NotContextException(name + " is not an archive in " + parent);
    }

    private long getParentLastModified() {
        // Any failure to get the time stamp counts as unknown, 0.
        try {
            if (parent instanceof LastModifiedContainer)
                return ((LastModifiedContainer) parent).getLastModified(name);
        } catch (IOException e) {
        }
        return 0;
    }

    /**
     * false when the archive was read and the parent's entry (or the parent itself) changed
     * since.
     */
    public synchronized boolean isUpToDate() {
        // Nothing loaded, so nothing can be out of date.
        if (archive == null)
            return true;
        // A stale outer archive makes this one stale even when its own entry's time stamp matches.
        if (parent instanceof MemoryArchiveContext && !((MemoryArchiveContext) parent).isUpToDate())
            return false;
        // With a parent that gives no time stamps both sides are 0, so the archive always counts
        // as current.
        return getParentLastModified() == loadedLastModified;
    }

    /**
     * Drops the archive held in memory, with any change not yet flushed; the next use reads it
     * from the parent again.
     */
    public synchronized void unload() {
        // initialData goes too, or the reload would take the construction bytes instead of the
        // parent's.
        archive = null;
        initialData = null;
        dirty = false;
    }

    /**
     * Writes the changed archive back into the parent under its name. Parents are not flushed:
     * save, or ContextUtils.flush, goes on up the chain.
     */
    public synchronized void flush() throws NamingException {
        if (!dirty || archive == null)
            return;
        if (parent == null)
            throw new OperationNotSupportedException("Archive " + name + " has no parent to be stored in");
        try {
            byte[] data = archive.getData().getBytes(true);
            // When the parent is an archive context, this rebind marks it dirty and, with its
            // auto-flush on, saves it too.
            parent.rebind(name, data);
        } catch (IOException e) {
            throw new NamingException("IO Error: " + e.getMessage());
        }
        // Cleared only after the parent took the bytes, so a failed rebind keeps the changes
        // pending.
        dirty = false;
        // Taken after the write, so this archive's own flush does not make it look stale.
        loadedLastModified = getParentLastModified();
    }

    /**
     * Flushes this archive and every context above it, so the changes reach the file.
     */
    public void save() throws NamingException {
        flush();
        if (parent != null) {
            try {
                ContextUtils.flush(parent);
            } catch (IOException e) {
                throw new NamingException(e.getMessage());
            }
        }
    }

    /**
     * The time stamp of the archive itself, as its parent gives it.
     */
    public long getLastModified() {
        // Without a parent that gives time stamps this is the value kept at load, always 0.
        return parent instanceof LastModifiedContainer ? getParentLastModified() : loadedLastModified;
    }

    // =========================================================================
    // =====                         R e a d i n g                         =====
    // =========================================================================

    /**
     * The content of the file entry name, or null when there is no such file.
     */
    public ByteString lookupString(String name) throws NamingException {
        try {
            return getArchive().getContent(name);
        } catch (IOException e) {
            throw new NamingException("IO Error: " + e.getMessage());
        }
    }

    protected boolean isDirectory(String name) throws NamingException {
        // A directory needs no entry of its own: for "a", an entry "a/b.txt" is enough.
        String prefix = name.endsWith("/") ? name : name.concat("/");
        for (Iterator it = getArchive().getNames().iterator(); it.hasNext();) {
            if (it.next().toString().startsWith(prefix))
                return true;
        }
        return false;
    }

    public Object lookup(String name) throws NamingException {
        // The empty name is this archive itself.
        if (name.equals(""))
            return this;
        ByteString content = lookupString(name);
        // A name ending in '/' is never a file, so a folder's marker entry falls through to the
        // directory check.
        if (content != null && !name.endsWith("/"))
            return content.getBytes(true);
        if (isDirectory(name))
            return new AwareSubContext(this, name);
        throw new NameNotFoundException(name);
    }

    public Object lookupLink(String name) throws NamingException {
        return lookup(name);
    }

    /**
     * Every entry name of the archive, sorted, each mapped to a placeholder whose class is byte[].
     */
    private Map getNameMap(String name) throws NamingException {
        // The empty name is the whole archive; any other name must be a directory.
        if (!name.equals("")) {
            if (!isDirectory(name)) {
                if (lookupString(name) != null)
                    throw new NotContextException(name);
                throw new NameNotFoundException(name);
            }
        }
        List names = new ArrayList(getArchive().getNames());
        Collections.sort(names);
        // A LinkedHashMap keeps the sorted order for the enumeration.
        Map map = new LinkedHashMap();
        for (Iterator it = names.iterator(); it.hasNext();) {
            map.put(it.next().toString(), FILE_VALUE);
        }
        return map;
    }

    public NamingEnumeration list(String name) throws NamingException {
        return BindingsEnumeration.list(name, getNameMap(name));
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        return BindingsEnumeration.listBindings(this, name, getNameMap(name));
    }

    public long getLastModified(String name) throws IOException {
        try {
            // Wrapped because this LastModifiedContainer method declares only IOException.
            return getArchive().getLastModified(name);
        } catch (NamingException e) {
            throw new IOException(e.getMessage());
        }
    }

    // =========================================================================
    // =====                         W r i t i n g                         =====
    // =========================================================================

    private void checkWrite() throws NamingException {
        if (!canWrite)
            throw new OperationNotSupportedException("Archive " + name + " was opened read-only");
    }

    private byte[] toBytes(Object value) throws NamingException {
        try {
            if (value instanceof byte[])
                return (byte[]) value;
            if (value instanceof ByteString)
                return ((ByteString) value).getBytes(true);
            // Strings are encoded with the platform default charset.
            if (value instanceof String)
                return ((String) value).getBytes();
            if (value instanceof InputStream)
                return IOUtils.getContent((InputStream) value);
        } catch (IOException e) {
            throw new NamingException("IO Error: " + e.getMessage());
        }
        // null and any type not listed are refused.
        throw new NamingException("Bound objects must be of type byte[] (not "
                + (value == null ? "null" : value.getClass().getName()) + ")");
    }

    /**
     * Puts data (null removes the entry) into the archive and, with auto-flush on, saves it.
     */
    protected synchronized void write(String name, byte[] data, long lastModified) throws NamingException {
        try {
            MemoryArchive archive = getArchive();
            archive.write(name, data, lastModified);
            if (data == null) {
                // a removed entry must leave the archive before it is read again
                archive.flushNewEntries();
            }
        } catch (IOException e) {
            throw new NamingException("IO Error: " + e.getMessage());
        }
        // Set only after the archive took the change, so a failed write leaves dirty as it was.
        dirty = true;
        // save flushes this archive and every context above it, so with auto-flush each change is
        // written through to the file.
        if (autoFlush)
            save();
    }

    public void bind(String name, Object value) throws NamingException {
        checkWrite();
        // A file or a directory of that name both count as bound.
        if (lookupString(name) != null || isDirectory(name))
            throw new NameAlreadyBoundException(name);
        write(name, toBytes(value), System.currentTimeMillis());
    }

    public void rebind(String name, Object value) throws NamingException {
        checkWrite();
        // rebind may replace a file but never a directory.
        if (isDirectory(name))
            throw new NameAlreadyBoundException(name + " is a directory");
        write(name, toBytes(value), System.currentTimeMillis());
    }

    public void unbind(String name) throws NamingException {
        checkWrite();
        if (lookupString(name) == null)
            throw new NameNotFoundException(name);
        write(name, null, 0);
    }

    public synchronized void rename(String from, String to) throws NamingException {
        checkWrite();
        ByteString content = lookupString(from);
        if (content == null)
            throw new NameNotFoundException(from);
        // rename never overwrites: an existing file or directory at to fails.
        if (lookupString(to) != null || isDirectory(to))
            throw new NameAlreadyBoundException(to);
        long lastModified;
        try {
            // The source's time stamp moves with the content to the new name.
            lastModified = getArchive().getLastModified(from);
        } catch (IOException e) {
            throw new NamingException("IO Error: " + e.getMessage());
        }
        boolean oldAutoFlush = autoFlush;
        // Auto-flush is held off so the copy and the removal are saved together, never one without
        // the other.
        autoFlush = false;
        try {
            // The copy is written before the old entry is removed, so a failure in between leaves
            // the content under from.
            write(to, content.getBytes(true), lastModified);
            write(from, null, 0);
        } finally {
            // Restored in finally so a failed write cannot leave auto-flush off.
            autoFlush = oldAutoFlush;
        }
        if (autoFlush)
            save();
    }

    public Context createSubcontext(String name) throws NamingException {
        checkWrite();
        if (lookupString(name) != null || isDirectory(name))
            throw new NameAlreadyBoundException(name);
        // A folder is stored as an empty entry whose name ends in '/', which isDirectory then
        // finds.
        write(name.endsWith("/") ? name : name.concat("/"), FILE_VALUE, System.currentTimeMillis());
        // The subcontext gets the name as given, without the added slash.
        return new AwareSubContext(this, name);
    }

    public void destroySubcontext(String name) throws NamingException {
        checkWrite();
        if (!isDirectory(name)) {
            if (lookupString(name) != null)
                throw new NotContextException(name);
            throw new NameNotFoundException(name);
        }
        // The folder's own marker entry does not make it non-empty.
        String marker = name.endsWith("/") ? name : name.concat("/");
        for (Iterator it = getArchive().getNames().iterator(); it.hasNext();) {
            String entry = it.next().toString();
            if (entry.startsWith(marker) && !entry.equals(marker))
                throw new ContextNotEmptyException(name);
        }
        write(marker, null, 0);
    }

    public synchronized boolean setLastModified(String name, long lastModified) throws IOException {
        try {
            ByteString content = lookupString(name);
            // A missing file or a read-only archive gives false rather than an exception.
            if (content == null || !canWrite)
                return false;
            // Rewriting the same bytes is how the new time stamp is set.
            write(name, content.getBytes(true), lastModified);
            return true;
        } catch (NamingException e) {
            throw new IOException(e.getMessage());
        }
    }

    // =========================================================================
    // =====                        P r o p e r t i e s                    =====
    // =========================================================================

    public Object addToEnvironment(String name, Object value) {
        return environment.put(name, value);
    }

    public Object removeFromEnvironment(String name) {
        return environment.remove(name);
    }

    public Hashtable getEnvironment() {
        return new Hashtable(environment);
    }

    /**
     * close writes nothing; changes not flushed stay in memory only.
     */
    public void close() {
    }

    public String getNameInNamespace() {
        // Nested names are joined with '/': web.war inside a root archive app.ear gives
        // "app.ear/web.war".
        return toString();
    }

    /**
     * Equal for the same name in an equal parent, whatever is loaded; the context cache looks up
     * with a fresh instance.
     */
    public boolean equals(Object o) {
        if (!(o instanceof MemoryArchiveContext))
            return false;
        MemoryArchiveContext other = (MemoryArchiveContext) o;
        return name.equals(other.name)
                && (parent == null ? other.parent == null : parent.equals(other.parent));
    }

    public int hashCode() {
        // Uses only what equals uses, name and parent, never the loaded archive.
        return (parent == null ? 0 : parent.hashCode() * 31) + name.hashCode();
    }

    public String toString() {
        return (parent == null ? "" : parent + "/") + name;
    }
}
