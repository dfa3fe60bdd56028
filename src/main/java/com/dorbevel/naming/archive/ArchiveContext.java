/*
 * Presents a zip archive on disk as a flat naming context in which names map to zip entries and
 * subcontexts are implied by entry-name prefixes ending in "/". Writes (bind, rebind, unbind,
 * createSubcontext, destroySubcontext) are cached in a pending map and later applied by rebuilding
 * the whole archive in memory: every untouched old entry is copied, the pending entries are
 * appended, and the file is overwritten. Reads (lookup, list) first flush that map through
 * setReadMode so they see the same archive, then call endMode, which flushes and closes the
 * ZipFile only when burst mode is off. A static registry of weak references keyed by canonical
 * file lets close(File) flush every live instance on one archive. Subclasses override getObject
 * and writeObject to choose how entry contents become bound objects.
 */
package com.dorbevel.naming.archive;

import com.dorbevel.io.IOUtils;
import com.dorbevel.io.LastModifiedContainer;
import com.dorbevel.naming.AwareSubContext;
import com.dorbevel.naming.FlatContext;
import com.dorbevel.naming.RelativeContext;
import com.dorbevel.naming.file.ContentFileContext;
import com.dorbevel.naming.file.FileContext;
import com.dorbevel.naming.file.SerializableFileContext;
import com.dorbevel.util.LengthContainer;
import com.dorbevel.util.ServerProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;

public class ArchiveContext extends FlatContext
        implements LastModifiedContainer, LengthContainer, RelativeContext {

    /**
     * Sentinel stored by unbind; the pending key stops writeEntries from copying the old entry,
     * and writing nothing for it makes the entry disappear. It is compared by identity.
     */
    private final static Object REMOVE_OBJECT = new Object();
    /**
     * Sentinel passed by destroySubcontext; bind never stores it in the pending map, it only sets
     * deleteDirectory and forces a flush.
     */
    private final static Object DESTROY_DIRECTORY = new Object();
    /**
     * Sentinel for a new subcontext, written as an empty entry named key + "/". It is compared by
     * identity, so an empty array supplied by a caller is treated as an ordinary value.
     */
    private final static byte[] BYTEARRAY_DIRECTORY = new byte[0];

    /**
     * Results of exists(): EXISTS_OBJECT for an entry with positive size, EXISTS_CONTEXT for an
     * empty entry or for any entry under name + "/".
     */
    private final static int EXISTS_NO = 0;
    private final static int EXISTS_OBJECT = 1;
    private final static int EXISTS_CONTEXT = 2;

    /**
     * Pending writes, mapping a name to an object or a sentinel; null means nothing is pending. It
     * is created lazily by getWriteMap and reset to null after every flush attempt, including a
     * failed one.
     */
    protected Map newEntries;

    /**
     * Subcontext whose own entry and descendants are skipped on the next rewrite; flushCache
     * clears it.
     */
    protected String deleteDirectory;

    /**
     * The location of the archive
     */
    protected File file;

    /**
     * ZipFile object to read the archive
     */
    protected ZipFile zip;

    /**
     * true: Keep the archive (zip) open between calls and cache all changes in memory until they are flushed. false: Write the cached changes and close the archive after each call.
     */
    protected boolean burstMode = true;

    /**
     * Maps a canonical File to an array of WeakReference to the instances on that file; it is
     * accessed only inside the static synchronized methods.
     */
    private static HashMap allInstances = new HashMap();

    /**
     * Burst mode starts enabled here; in the shown code only addToEnvironment("burstmode", ...)
     * changes it. Registering lets close(File) reach this instance while it is still reachable.
     */
    public ArchiveContext(File file, boolean burst) {
        // The canonical form makes different spellings of one path share a registry key and
        // compare equal in equals().
        this.file = makeCanonical(file);
        burstMode = true;

        register(this);
    }

    // ==========================================================
    // ===== Static methods maintaining the instances list. =====
    // ==========================================================

    private static File makeCanonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException eIO) {
            System.out.println(
                    "Conversion to canonical file failed: " + eIO.getMessage());
            // Falls back to the given path, so two spellings of the same file may then register
            // under separate keys.
            return file;
        }
    }

    /**
     * Reuses the first slot whose referent has been collected, otherwise grows the array by one.
     * For example [live, cleared, live] receives the new reference at index 1, while [live, live]
     * becomes length 3 with the new reference at index 2.
     */
    private static synchronized void register(ArchiveContext context) {
        int index = -1;
        File file = context.file;
        WeakReference[] list = (WeakReference[]) allInstances.get(file);
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                WeakReference ref = list[i];
                if (ref.get() == null) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                int n = list.length;
                WeakReference[] newlist = new WeakReference[n + 1];
                System.arraycopy(list, 0, newlist, 0, n);
                list = newlist;
                index = n;
            }
        } else {
            index = 0;
            list = new WeakReference[1];
        }
        list[index] = new WeakReference(context);
        allInstances.put(file, list);
    }

    /**
     * Returns true only when at least one live instance existed and every one of them closed
     * without error; it keeps closing the remaining instances after a failure. It returns false
     * when nothing is registered, when no referent is alive, or when any close threw.
     */
    public static synchronized boolean close(File file) {
        boolean returnValue = false;
        file = makeCanonical(file);
        WeakReference[] list = (WeakReference[]) allInstances.get(file);
        if (list != null) {
            boolean instanceFound = false;
            boolean exceptionFree = true;
            for (int i = 0; i < list.length; i++) {
                WeakReference ref = list[i];
                Object o = ref.get();
                if (o != null) {
                    instanceFound = true;
                    ArchiveContext context = (ArchiveContext) o;
                    try {
                        context.close();
                    } catch (NamingException eClose) {
                        exceptionFree = false;
                    }
                }
            }
            if (!instanceFound) {
                // The key is dropped only when every referent has been collected; arrays that
                // still hold a live instance stay in the map.
                allInstances.remove(file);
            } else
                returnValue = exceptionFree;
        }
        return returnValue;
    }

    // ==========================================================

    public File getFile() {
        return file;
    }

    /**
     * Has no effect.
     */
    public synchronized void setBurstMode(boolean b) throws NamingException {
    }

    public String getNameInNamespace() throws NamingException {
        if (file != null)
            return file.getPath();
        else
            return null;
    }

    /**
     * Read one object from the archive. According to the class this may be a byte[] - representation, a serialized object or the ZipEntry itself in the default implementation.
     *
     * @param entry One of the entries of the archive
     * @exception IOException  if a serialized object cannot be read from the Archive file
     * @exception NamingException if the data was purely invalid.
     */
    protected Object getObject(ZipEntry entry)
            throws IOException, NamingException {
        // The base implementation binds the ZipEntry itself, not its contents.
        return entry;
    }

    /**
     * Writes one object into the archive. According to the class the object is represented as a byte-array, serialized or whatever other representation.
     * The default implementation writes an empty entry.
     *
     * @param entry The name of the entry to be written
     * @param o The object itself.
     * @exception IOException  In case of an error writing into the file
     * @exception NamingException if the data was purely invalid.
     */
    protected void writeObject(ZipOutputStream out, String entry, Object o)
            throws IOException, NamingException {
        // Ignores o, so an entry written here has size zero; after the rewrite, exists and lookup
        // report that name as a subcontext.
        ZipEntry zipEntry = new ZipEntry(entry);
        out.putNextEntry(zipEntry);

        out.closeEntry();
    }

    public void rebind(String name, Object o) throws NamingException {
        // Null is rejected here because null means delete in the three-argument bind.
        if (o == null)
            throw new NullPointerException("value");
        bind(name, o, true);
    }

    public void unbind(String name) throws NamingException {
        // A null value is the delete request; rebind=true lets it pass the precondition check even
        // for names that are absent.
        bind(name, null, true);
    }

    public void bind(String name, Object o) throws NamingException {
        if (o == null)
            throw new NullPointerException("value");
        bind(name, o, false);
    }

    // =========================================================================
    // =====                         U t i l i t i e s                     =====
    // =========================================================================

    public ZipFile getZip() throws IOException {
        // Opened lazily and kept until endMode, flushCache or close sets the field back to null.
        if (zip == null)
            zip = new ZipFile(file);
        return zip;
    }

    public Map getWriteMap() {
        if (newEntries == null)
            newEntries = new HashMap();
        return newEntries;
    }

    /**
     * Consults only the archive on disk; names pending in newEntries are not seen until they are
     * flushed.
     */
    protected int exists(String name) throws IOException {
        if (!file.exists()) {
            return EXISTS_NO;
        }

        ZipEntry entry = getZip().getEntry(name);
        if (entry != null) {
            // A size of zero, or -1 when the size is unknown, counts as a context.
            if (entry.getSize() > 0)
                return EXISTS_OBJECT;
            return EXISTS_CONTEXT;
        }

        // Otherwise scans every entry for a name under name + "/"; for example "a" is a context
        // when only "a/b.txt" exists.
        String searchFor = name.concat("/");
        Enumeration entries = getZip().entries();
        while (entries.hasMoreElements()) {
            entry = (ZipEntry) entries.nextElement();
            if (entry.getName().startsWith(searchFor)) {
                return EXISTS_CONTEXT;
            }
        }
        return EXISTS_NO;
    }

    /**
     * @param o ==null - Delete entry at name! ==BYTEARRAY_DIRECTORY - Create new SubContext
     */
    public synchronized Object bind(String name, Object o, boolean rebind)
            throws NamingException {
        // Preconditions are checked against the archive on disk. The finally clause runs endMode
        // after success, failure and the destroy return alike, so with burst mode off every call
        // writes and closes the archive.
        try {
            // Test preconditions
            int existing = exists(name);
            // Destroying a directory stores no pending entry; it records the name and forces an
            // immediate flush. writeEntries skips every entry under deleteDirectory.
            if (o == DESTROY_DIRECTORY) {
                if (existing == EXISTS_CONTEXT) {
                    deleteDirectory = name;
                    // Creates the map, because flushCache rewrites only when newEntries is
                    // non-null; an empty map still produces a rewrite that omits deleteDirectory.
                    getWriteMap();
                    endMode(true);
                    return null;
                } else if (existing == EXISTS_OBJECT) {
                    throw new NotContextException(name);
                } else {
                    throw new NameNotFoundException(name);
                }
            } else if (o == BYTEARRAY_DIRECTORY &&
                    existing != EXISTS_NO) {
                // createSubcontext fails on any existing name, whether object or context.
                throw new NameAlreadyBoundException(name);
            } else if (!rebind && existing != EXISTS_NO) {
                // A plain bind fails on any existing name; rebind and unbind skip this check.
                throw new NameAlreadyBoundException(name);

            }
            // Execute command
            if (o == null)
                getWriteMap().put(name, REMOVE_OBJECT);
            else
                getWriteMap().put(name, o);
        } catch (IOException e) {
            throw new NamingException("IO Error: " + e.getMessage());
        } finally {
            endMode();
        }

        // A new subcontext is returned as a view on this context under the new name, even though
        // its "name/" entry may still be pending.
        if (o == BYTEARRAY_DIRECTORY) {
            return new AwareSubContext(this, name);
        } else
            return null;
    }

    /**
     * Unless in burst mode, writes the cached entries back and closes the archive.
     */
    protected void endMode() throws NamingException {
        endMode(false);
    }

    /**
     * Acts only when burst mode is off or a flush is forced. newEntries is nulled in finally, so a
     * failed flush discards the pending writes. zip is nulled even when close fails, so the next
     * getZip reopens it.
     */
    protected void endMode(boolean forceFlush) throws NamingException {
        if (!burstMode || forceFlush) {
            if (newEntries != null) {
                try {
                    flushCache();
                } catch (IOException e) {
                    throw new NamingException("IO Error: " + e.getMessage());
                } finally {
                    newEntries = null;
                }
            }

            if (zip != null) {
                try {
                    zip.close();
                    zip = null;
                } catch (IOException e) {
                    zip = null;
                    throw new NamingException(
                            "IO Error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Renaming is not supported; does nothing.
     */
    public synchronized void rename(String oldname, String newname)
            throws NamingException {
        byte[] oldEntry = null;
    }

    /**
     * Method for writing full archive back into a new archive. Read from old file and write into new file. Called by flushCache.
     */
    protected void writeEntries(ZipOutputStream out)
            throws IOException, NamingException {
        // Old entries are copied first, unless a pending key replaces them or they lie under
        // deleteDirectory; pending entries follow. When the file does not exist yet, only pending
        // entries are written.
        if (file.exists()) {
            // Deliver old entries
            Enumeration entries = getZip().entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();

                // Any pending key suppresses the old copy, including REMOVE_OBJECT, which then
                // writes nothing.
                if (getWriteMap().containsKey(entry.getName())) {
                    continue;
                }
                // Matches the name itself or the prefix name + "/"; deleting "img" drops "img/"
                // and "img/a.png" but keeps "images/x".
                if (deleteDirectory != null &&
                        (entry.getName().equals(deleteDirectory) ||
                        entry.getName().startsWith(deleteDirectory + "/"))) {
                    continue;
                }

                // The size is cast to int; a size of zero or an unknown size (-1) takes the
                // IOUtils branch, which reads to the end of the stream.
                int len = (int) entry.getSize();
                byte[] bytes;
                // Uses the field directly, which getZip populated above.
                InputStream in = zip.getInputStream(entry);
                if (len > 0) {
                    bytes = new byte[len];
                    int pos = 0;
                    // Loops because read may return fewer bytes than requested; at early end of
                    // stream the remaining bytes stay zero.
                    while (pos < len) {
                        int n = in.read(bytes, pos, bytes.length - pos);
                        if (n >= 0) {
                            pos += n;
                        } else {
                            break;
                        }
                    }
                } else {
                    // No size information supplied
                    bytes = IOUtils.getContent(in);
                }
                in.close();
                // Only the name and size of the old entry carry over to the copy.
                ZipEntry newEntry = new ZipEntry(entry.getName());
                newEntry.setSize(bytes.length);
                out.putNextEntry(newEntry);
                out.write(bytes);
                out.flush();
                out.closeEntry();
            }
        }

        // Finally write the changes:
        Iterator it = getWriteMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            // Removals produce no output; their old entries were already skipped above.
            if (entry.getValue() == REMOVE_OBJECT) {
                // Don't write it
            } else if (entry.getValue() == BYTEARRAY_DIRECTORY) {
                // Writes an empty "name/" entry, which exists, lookup and list then treat as a
                // context.
                out.putNextEntry(new ZipEntry((String) entry.getKey() + '/'));
                out.flush();
                out.closeEntry();
            } else {
                writeObject(out, (String) entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Flush cached objects and open the archive for reading
     */
    public void setReadMode() throws NamingException {
        // Flushes regardless of burst mode, but reopens the reader only in burst mode, since
        // endMode would close it right away otherwise.
        try {
            flushCache();
            if (zip == null && burstMode)
                zip = new ZipFile(file);
        } catch (IOException e) {
            throw new NamingException("IO Error: " + e.getMessage());
        }
    }

    public synchronized void flush() throws IOException, NamingException {
        flushCache();
    }

    /**
     * Builds the complete new archive in memory before touching the file, so a failure inside
     * writeEntries leaves the file on disk as it was. The finally clause clears the pending map
     * and deleteDirectory whether the flush succeeds or not.
     */
    protected void flushCache() throws IOException, NamingException {
        if (newEntries != null) {
            try {
                // 1. Write archive to memory
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // This local variable shadows the field; the reader is reached as this.zip below.
                ZipOutputStream zip = new ZipOutputStream(out);
                writeEntries(zip);
                zip.flush();
                zip.close();
                byte[] data = out.toByteArray();

                // 2. Old archive closed
                if (this.zip != null) {
                    this.zip.close();
                    this.zip = null;
                }

                // 3. New archive opened, data written
                FileOutputStream fout = new FileOutputStream(file);
                fout.write(data);
                fout.close();
            } finally {
                newEntries = null;
                deleteDirectory = null;
            }
        }
    }

    public Object lookup(String name) throws NamingException {
        return lookup(name, true);
    }

    public synchronized Object lookup(String name, boolean subcontexts)
            throws NamingException {
        // The empty name denotes this context itself.
        if (name.equals("")) {
            return this;
        }

        try {
            // Flush the write map to use the same archive
            setReadMode();
            // With burst mode off, setReadMode leaves zip closed, so it is opened here; endMode in
            // finally closes it again.
            if (zip == null)
                zip = new ZipFile(file);
            ZipEntry entry = zip.getEntry(name);

            // 1. May be a subcontext
            if (entry == null) {
                // Be fast with lookups of class files!
                if ((name.endsWith(".class")) ||
                        (!subcontexts) ||
                        !containsDirectory(name, zip.entries()))
                    throw new NameNotFoundException(name);

                else
                    return new AwareSubContext(this, name);
            }

            // 2. May be an entry
            else if (entry.getSize() > 0 && !entry.isDirectory())
                return getObject(entry);

            // 3. May be an empty entry or explicit subcontext
            else
                return new AwareSubContext(this, name);

        } catch (IOException e) {
            throw new NamingException("IO Error: " + e.getMessage());
        } finally {
            endMode();
        }
    }

    /**
     * Files at this level are collected as their own entries; child directories are derived from
     * deeper entry names or from empty entries, each recorded once as a full path.
     */
    public synchronized NamingEnumeration list(String name)
            throws NamingException {
        ArrayList foundEntries = new ArrayList();
        ArrayList foundDirectories = new ArrayList();
        // The root uses "" as the prefix so that every entry passes the filter.
        String searchFor = name.equals("") ? "" : name.concat("/");
        try {
            // Flush the write map to use the same archive
            setReadMode();
            if (zip == null)
                zip = new ZipFile(file);
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();

                // --- Do the selection
                if (!entryName.startsWith(searchFor)) {
                    // Not below this search context
                    continue;
                }

                // Case if it a sub-entry "on this level"
                if ((entryName.lastIndexOf('/') == name.length()) ||
                        ((name.length() == 0) &&
                        entryName.lastIndexOf('/') < 0)) {
                    if (entry.getSize() > 0)
                        foundEntries.add(entry);
                    else {

                        // The context's own "a/" entry (length name.length()+1) is skipped;
                        // another zero-size entry such as "a/e" is recorded as directory "a/e".
                        if ((entryName.length() != name.length() + 1) &&
                                !foundDirectories.contains(entry.getName()))
                            foundDirectories.add(entry.getName());
                        continue;
                    }
                } else {
                    // Now derive the parent (if not yet in found)
                    String foundEntryName = entryName.substring(0,
                            entryName.indexOf('/', name.length() + 1));
                    if (!foundDirectories.contains(foundEntryName)) {
                        foundDirectories.add(foundEntryName);
                    }
                }
            }

            // Directories are appended after files as synthetic entries ending in "/", which
            // ArchiveNamingEnumeration reports as subcontexts named by their last segment.
            for (int n = 0; n < foundDirectories.size(); n++) {
                foundEntries.add(
                        new ZipEntry((String) foundDirectories.get(n) + "/"));
            }
            return new ArchiveNamingEnumeration(foundEntries, this);

        } catch (IOException e) {
            throw new NamingException("IO Error: " + e.getMessage());
        } finally {
            endMode();
        }
    }

    /**
     * Returns true when any entry lies under name + "/", or when an entry named exactly name has
     * size ≤ 0. It consumes the enumeration it is given.
     */
    protected boolean containsDirectory(String name, Enumeration entries)
    {
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String entryName = entry.getName();
            // Cheap prefix filter; "ab.txt" passes for "ab" but matches neither later branch and
            // is skipped.
            if (!entryName.startsWith(name))
                continue;
            else if (entryName.startsWith(name.concat("/"))) {
                if (ServerProperties.getTraceContainsDirectory()) {
                    System.out.println("ArchiveContext: containsDirectory(" +
                            name +
                            ") plus '/' found in " + file + " in entry " +
                            entryName);
                }
                return true;
            } else if (entryName.length() == name.length() &&
                    entry.getSize() <= 0) {
                if (ServerProperties.getTraceContainsDirectory()) {
                    System.out.println("ArchiveContext: containsDirectory(" +
                            name +
                            ") found in " + file + " in entry " + entryName);
                }
                return true;
            }
        }
        return false;
    }

    public synchronized NamingEnumeration listBindings(String name)
            throws NamingException {
        throw new OperationNotSupportedException("Listing not supported");
    }

    public synchronized void destroySubcontext(String name)
            throws NamingException {
        // Destroying a subcontext flushes immediately, whatever the burst mode.
        bind(name, DESTROY_DIRECTORY, true);
    }

    public synchronized Context createSubcontext(String name)
            throws NamingException {
        // With the directory sentinel, bind returns a new AwareSubContext, which is cast here.
        return (Context) bind(name, BYTEARRAY_DIRECTORY, false);
    }

    public synchronized Object lookupLink(String name) throws NamingException {
        throw new OperationNotSupportedException("lookupLink() not supported");
    }

    // =========================================================================
    // =====                        P r o p e r t i e s                    =====
    // =========================================================================

    public Object addToEnvironment(String propName, Object obj)
            throws NamingException {
        // Only "burstmode" is recognised; every call returns null. Switching burst mode off
        // flushes nothing right away; the next endMode does.
        if (propName.equals("burstmode")) {
            // The value itself is parsed as a boolean.
            burstMode = Boolean.valueOf(obj.toString()).booleanValue();
        }
        return null;
    }

    public Object removeFromEnvironment(String name) throws NamingException {
        return null;
    }

    public Hashtable getEnvironment() throws NamingException {
        return new Hashtable();
    }

    /**
     * Flushes regardless of burst mode and releases the reader; later calls reopen the archive
     * through getZip or lookup.
     */
    public void close() throws NamingException {
        try {
            flushCache();
            if (zip != null)
                zip.close();
            zip = null;
        } catch (IOException e) {
            zip = null;
            throw new NamingException("IO Error: " + e.getMessage());
        }
    }

    public boolean setLastModified(String name, long time) {
        return false;
    }

    /**
     * Returns -1 when there is no such entry.
     */
    public long getLastModified(String name) throws IOException {
        try {
            if (zip == null)
                zip = new ZipFile(file);
            ZipEntry entry = zip.getEntry(name);
            // The entry's fields are already held, so closing the archive here, which endMode does
            // only when burst mode is off, does not affect the result.
            endMode();
            if (entry == null)
                return -1;
            return entry.getTime();
        } catch (NamingException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns 0 for a missing entry; for an entry whose size the archive does not record, ZipEntry
     * reports -1.
     */
    public long getLength(String name) throws IOException {
        if (zip == null)
            zip = new ZipFile(file);
        ZipEntry entry = zip.getEntry(name);
        try {
            endMode();
            if (entry == null)
                return 0;
            return entry.getSize();
        } catch (NamingException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Equality depends only on the canonical file, so instances of different subclasses on the
     * same archive compare equal; hashCode is based on the same field.
     */
    public boolean equals(Object anObject) {
        if (!(anObject instanceof ArchiveContext))
            return false;
        else
            return ((ArchiveContext) anObject).file.equals(this.file);
    }

    public int hashCode() {
        return file.hashCode() + 5;
    }

    /**
     * Resolves name next to the archive: for /data/lib/a.jar, "b.jar" becomes /data/lib/b.jar. A
     * directory yields a file context and a file yields an archive context, each matching this
     * instance's subclass.
     */
    public Context getRelative(String name) throws NamingException {
        if (name.equals(file.getName())) {
            throw new NamingException("Relative was myself");
        } else {
            String fileName = (file.getPath().substring(0,
                    file.getPath().lastIndexOf(File.separator) + 1)) + name;
            File newFile = new File(fileName);
            if (!newFile.exists()) {
                throw new NamingException("Relative " +
                        name +
                        " does not exist (" + newFile + ")");
            } else if (newFile.isDirectory())
                if (this instanceof ContentArchiveContext)
                    return new ContentFileContext(newFile, null);
                else if (this instanceof SerializableArchiveContext)
                    return new SerializableFileContext(newFile, null);
                else
                    return new FileContext(newFile, null);
            else {
                // Each new archive context registers itself in the static registry through its
                // constructor.
                if (this instanceof ContentArchiveContext)
                    return new ContentArchiveContext(newFile, false);
                else if (this instanceof SerializableArchiveContext)
                    return new SerializableArchiveContext(newFile, false);
                else
                    return new ArchiveContext(newFile, false);
            }
        }
    }

    public String toString() {
        return this.file + " archive";
    }
}
