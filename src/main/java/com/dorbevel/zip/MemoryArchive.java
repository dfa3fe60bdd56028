/*
 * Indexes a ZIP archive held in a window of a byte array and answers lookups of entry offsets,
 * names, contents, lengths and modification times from that index, while staging writes in a map
 * that is merged into a freshly encoded archive on flush. init fills a 256-bucket table of (name
 * hash, local header index) pairs, first from the central directory found through the end record.
 * When that fails, it walks the local headers instead, re-encoding the bytes through java.util.zip
 * first if isUnsafe reports headers that cannot be walked in sequence. Each lookup runs init
 * lazily while the table is null and returns an empty answer once the `safe` field is false.
 * writeFooter derives a central directory from the local headers, and handleDeflated shares
 * readPos and bitShift with the bit readers to step through deflate block headers.
 */
package com.dorbevel.zip;

import com.dorbevel.io.IOUtils;
import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;
import com.dorbevel.util.ServerProperties;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MemoryArchive
{
    private static final boolean DEBUG_VERBOSE = false;
    private static final boolean REWRITE_STORED = true;

    public static final boolean ONLY_STORE = false; 

    /**
     * Bucket choice masks with 255 in init, getOffset and readCentralRecord, so this size and
     * those masks must change together.
     */
    public static final int HASH_SIZE = 256;

    //
    // Compression methods 
    // 
    public static final int COMPRESSION_STORED = 0;
    public static final int COMPRESSION_SHRUNK = 1;
    public static final int COMPRESSION_REDUCED1 = 2;
    public static final int COMPRESSION_REDUCED2 = 3;
    public static final int COMPRESSION_REDUCED3 = 4;
    public static final int COMPRESSION_REDUCED4 = 5;
    public static final int COMPRESSION_IMPLODED = 6;
    public static final int COMPRESSION_TOKENIZED = 7;
    /**
     * The scans compare a header's method field against these numbers; any method above
     * COMPRESSION_DEFLATED makes init and writeFooter resync past the header and makes isUnsafe
     * report true.
     */
    public static final int COMPRESSION_DEFLATED = 8;

    
    /**
     * Null until init runs, then HASH_SIZE buckets, each null or an int array of (name hash, local
     * header index) pairs. A hash of 0 marks a free pair, which is why the builders turn a
     * computed 0 into 1, and a bucket grows by two pairs when its last pair is taken. Offsets are
     * absolute indexes into archiveData, with start already included.
     */
    private int[][] hash;

    /**
     * The archive occupies archiveData from index start up to but not including end; the scans and
     * the end record lookup work inside this window.
     */
    private byte[] archiveData;
    private int start;
    private int end;
    
    /**
     * Content and timestamp of a pending write, kept until flushNewEntries encodes it; data of
     * null marks the name for removal at flush.
     */
    private class Entry {
      public byte[] data;
      public long lastModified;
      
      public Entry(byte[] data, long lastModified) {
          this.data = data;
          this.lastModified = lastModified;
      }
    };
    
    /**
     * Cleared by init when indexing throws, and reset there from isUnsafe after a local header
     * walk; lookups return -1, false or an empty list while it is false.
     */
    private boolean safe = true;
    /**
     * Maps entry name to Entry for writes not yet encoded; null when nothing is pending.
     * getContent and getLastModified consult it before the archive bytes, so a pending write
     * shadows the stored entry.
     */
    private Map newEntries;

    /**
     * Only records the window; no bytes are read until the first lookup finds hash null and calls
     * init.
     */
    public MemoryArchive(byte[] data, int start, int length, String name) {
        
        this.archiveData = data;
        this.start = start;
        this.end = start + length;
        this.name = name;
    }

    /**
     * A null array becomes an empty window with start and end both 0.
     */
    public void setData(byte[] data) {
        setData(data, 0, data == null ? 0 : data.length);
    }
    
    /**
     * Clearing hash makes the next lookup re-index the new bytes, and clearing newEntries drops
     * any pending writes. The `safe` field keeps its previous value until init runs again.
     */
    public void setData(byte[] data, int start, int length) {
        this.archiveData = data;
        this.start = start;
        this.end = start + length;
        this.hash = null;
        newEntries = null;
    }

    /**
     * Cursor for handleDeflated and the bit readers: readPos indexes archiveData and bitShift
     * counts the bits of archiveData[readPos] already consumed, 0 to 7.
     */
    private int readPos;
    private int bitShift;
    /**
     * Used in the corruption message init prints when zip debugging is on.
     */
    private String name;
    private static final boolean VERBOSE_READRECORD = false;

    /**
     * Builds the name index in hash. The central directory is tried first; if readCentralRecord
     * returns a reason, the table is replaced and the local headers are walked instead, after an
     * optional re-encode. The walk resyncs with findNext whenever a header is implausible, so one
     * damaged entry costs only that entry. Any exception from reading or walking clears `safe`,
     * while the early return after a good central read leaves `safe` as it was. The isUnsafe call
     * on the last line sits outside the try, so an exception there reaches the caller.
     */
    public void init() {
        try {

            // The field is set before readCentralRecord runs because that method writes into
            // this.hash, not into the local.
            int[][] hash = new int[HASH_SIZE][];
            this.hash = hash;

            String reason = readCentralRecord();

            if (reason == null) {
                // The central directory was read successfully
                return;
            }
            
            // Didnt get a good read on the central file directory.
            hash = new int[HASH_SIZE][];
            // A fresh table drops any pairs the failed central read had already added, so the walk
            // below starts from empty buckets.
            this.hash = hash;
            
            // When isUnsafe finds that the local headers cannot be walked back to back, every
            // entry is read through ZipInputStream and written again through ZipOutputStream into
            // a new buffer, and the walk then runs over that buffer. If rewriting throws an
            // IOException the original bytes are walked as they are.
            if (isUnsafe()) {

                // Rewrite the archive through java.util.zip
                try {
                    // buf is shared by all entries and keeps whatever size it has grown to.
                    byte[] buf = new byte[32768];
                    CRC32 crc = null;

                    InteractiveByteArrayOutputStream bos = new InteractiveByteArrayOutputStream();

                    ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(archiveData, start, end - start));
                    ZipOutputStream zos = new ZipOutputStream(bos);

                    ZipEntry entry;

                    while ((entry = zis.getNextEntry()) != null) {
                        ZipEntry out = new ZipEntry(entry.getName());
                        // A time of 0 or less is left unset, so ZipEntry keeps its own default.
                        if (entry.getTime() > 0) {
                            out.setTime(entry.getTime());
                        }
                        if (entry.getSize() >= 0) {
                            out.setSize(entry.getSize());
                        }
                        else {
                            // ZipOutputStream needs size, compressed size and CRC before
                            // putNextEntry for a STORED entry, so a directory of unknown size gets
                            // all three set for zero bytes here.
                            if (entry.isDirectory()) {
                                // store directories
                                if (crc == null) {
                                    crc = new CRC32();
                                }
                                else {
                                    crc.reset();
                                }
                                // Updating with zero bytes leaves the CRC of empty input, which is
                                // what a STORED entry with no data needs.
                                crc.update(buf, 0, 0);
                                out.setMethod(ZipEntry.STORED);
                                out.setSize(0);
                                out.setCompressedSize(0);
                                out.setCrc(crc.getValue());
                                zos.putNextEntry(out);
                                continue;
                            }
                        }

                        int len = 0;

                        // With no size in the local header the entry is drained into buf and
                        // written STORED, because the stored method needs its length and CRC
                        // before the data.
                        if (entry.getSize() < 0) {

                            // size unknown: read the whole entry and store it uncompressed
                            len = zis.read(buf, 0, buf.length);
                            // End of stream on the first read means the entry has no data; it is
                            // written with size 0 and the default method.
                            if (len < 0) {
                                // empty entry
                                out.setSize(0);
                                zos.putNextEntry(out);
                                continue;
                            }

                            while (true) {
                                // When buf is full it doubles, keeping what was read: 32768 filled
                                // bytes grow it to 65536 and the next read continues at index
                                // 32768.
                                if (len >= buf.length) {
                                    byte[] old = buf;
                                    buf = new byte[old.length * 2];
                                    System.arraycopy(old, 0, buf, 0, old.length);
                                }

                                int read = zis.read(buf, len, buf.length - len);

                                // read returns -1 once the entry's data is exhausted, so len is
                                // the entry's full length here.
                                if (read == -1) {
                                    out.setSize(len);
                                    out.setMethod(ZipEntry.STORED);
                                    out.setCompressedSize(len);
                                    if (crc == null) {
                                        crc = new CRC32();
                                    }
                                    else {
                                        crc.reset();
                                    }
                                    crc.update(buf, 0, len);
                                    out.setCrc(crc.getValue());
                                    zos.putNextEntry(out);
                                    zos.write(buf, 0, len);
                                    break;
                                }
                                else {
                                    len += read;
                                }
                            }
                        }
                        else {
                            // Known size keeps ZipOutputStream's default method, which compresses
                            // the data and fills in CRC and compressed size itself. len is 0 on
                            // this path.
                            zos.putNextEntry(out);
                            if (len > 0) {
                                zos.write(buf, 0, len);
                            }

                            while ((len = zis.read(buf, 0, buf.length)) >= 0) {
                                zos.write(buf, 0, len);
                            }
                        }
                    }

                    // close writes the central directory of the new archive, so the buffer holds a
                    // complete ZIP before it replaces archiveData.
                    zos.close();

                    ByteString newContent = bos.toByteString();

                    // The window now points at the rewritten bytes; the empty table allocated
                    // above is filled from them by the walk below.
                    this.archiveData = newContent.data;
                    this.start = newContent.offset;
                    this.end = newContent.getEnd();
                } catch (IOException e) {
                    // Rewriting failed; scan the original data instead
                }
            }

            // Local header walk: each entry is hashed by the name in its local header and
            // registered at the index of its signature. After each entry the position must land on
            // the next signature, otherwise findNext searches for one.
            byte[] data = archiveData;

            int pos = start;
            int end = this.end;

            scanLoop:
            while (pos < end) {
                // Local file header
                int currentStartPos = pos;
                // The || chain stops at the first mismatching byte, so pos has moved one to four
                // bytes past currentStartPos when the search starts from it.
                if (data[pos++] != 0x50
                    || data[pos++] != 0x4b
                    || data[pos++] != 0x03
                    || data[pos++] != 0x04) {
                  
                    // not at a local header, skip to the next one

                    pos = findNext(data, end, pos);
                    // A match closer than 10 bytes to end cannot hold the fields read below, so
                    // the walk stops. Otherwise pos steps over the signature the search found.
                    if (pos < 0 || pos >= end - 10)
                        break;
                    pos += 4;
                }
                
                // Skips the version needed to extract.
                pos += 2;

                int flags = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);
                int method = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);

                // Method numbers above 8 are treated as a false match, and the search resumes one
                // byte past this header's signature.
                if (method > COMPRESSION_DEFLATED) {
                    pos = findNext(data, end, currentStartPos + 1);
                    if (pos < 0 || pos >= end - 10)
                        break;
                    continue;
                }

                // modification time
                pos += 4;
                // crc
                pos += 4;

                // Four little-endian bytes, low first: bytes 10 27 00 00 give 0x2710, which is
                // 10000.
                int compressedSize = (((char) data[pos++] & 0xff) << 0)
                    + (((char) data[pos++] & 0xff) << 8)
                    + (((char) data[pos++] & 0xff) << 16)
                    + (((char) data[pos++] & 0xff) << 24);

                // A compressed size that runs past the window marks the header as bogus; the
                // search resumes one byte past its signature.
                if (pos + compressedSize > end) {
                    pos = findNext(data, end, currentStartPos + 1);
                    if (pos < 0 || pos >= end - 10)
                        break;
                    continue;
                }

                int uncompressedSize = (((char) data[pos++] & 0xff) << 0)
                    + (((char) data[pos++] & 0xff) << 8)
                    + (((char) data[pos++] & 0xff) << 16)
                    + (((char) data[pos++] & 0xff) << 24);

                int filenameLength = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);

                if (filenameLength > 512) {
                    // implausible name length; resync at the next local header
                    pos = findNext(data, end, currentStartPos + 1);
                    if (pos < 0 || pos >= end - 10)
                       break;
                    continue;
                }

                int extraLength = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);

                // Bit 3 of the flags says sizes and CRC follow the data in a descriptor, so the
                // sizes read above cannot be used to skip the data.
                boolean sizeUnknown = (flags & 0x0008) != 0;

                if (ServerProperties.getZipDebug()) {
                }

                int hashIndex = 0;

                // Hashes every second byte of the name, walking back from the second to last: for
                // "abcd" it takes 'c' (99), then doubles that and adds 'a' (97), giving 295 and
                // bucket 295 & 255 = 39. Bytes are signed, so a byte above 0x7f adds a negative
                // value. getOffset computes the same value from a String or ByteString.
                for (int i = pos + filenameLength - 2; i >= pos; i -= 2) {
                    hashIndex <<= 1;
                    hashIndex += data[i];
                }

                // A real hash of 0 would look like a free pair, so it is stored as 1; a one-byte
                // name, for which the loop body never runs, always ends up here.
                if (hashIndex == 0)
                    hashIndex = 1;

                int bucket = hashIndex & 255;

                // A new bucket holds two pairs; the second stays free with hash 0.
                if (hash[bucket] == null) {
                    int[] slot = hash[bucket] = new int[4];
                    slot[0] = hashIndex;
                    slot[1] = currentStartPos;
                }
                else {
                    // Pairs are filled in order, so only the last pair needs checking: if it is
                    // free, every earlier pair is taken and the new pair goes there.
                    int[] current = hash[bucket];
                    // Grow the bucket when its last slot is taken
                    if (current[current.length - 2] == 0) {
                        // Hash of 0 means that the slot is free
                        current[current.length - 2] = hashIndex;
                        current[current.length - 1] = currentStartPos;
                    }
                    else {
                        // Grows by two pairs, e.g. from 4 to 8 ints; the new pair goes in the
                        // first added slot and the last stays free for the next insert.
                        int[] next = new int[current.length + 4];
                        System.arraycopy(current, 0, next, 0, current.length);
                        next[next.length - 4] = hashIndex;
                        next[next.length - 3] = currentStartPos;
                        hash[bucket] = next;
                    }
                }

                // Steps over name and extra field to the entry data.
                pos += filenameLength + extraLength;

                // When name and extra field reach the end of the window there is no data to skip,
                // so the search restarts one byte past this header's signature.
                if (pos >= end) {

                    pos = findNext(data, end, currentStartPos + 1);
                    if (pos < 0 || pos >= end - 10)
                       break;
                }
                else if (sizeUnknown) {

                    // With sizes in a descriptor only STORED data is skipped directly, using the
                    // uncompressed size from the local header.
                    switch (method) {
                        case COMPRESSION_STORED :
                            pos += uncompressedSize;
                            break;

                        // Without zip debugging this case falls through into the cases below and
                        // the entry is passed by a search.
                        case COMPRESSION_DEFLATED :
                            if (ServerProperties.getZipDebug()) {
                                pos = handleDeflated(data, pos);
                                break;
                            }
                        case COMPRESSION_SHRUNK :
                        case COMPRESSION_REDUCED1 :
                        case COMPRESSION_REDUCED2 :

                        case COMPRESSION_REDUCED3 :
                        case COMPRESSION_REDUCED4 :
                        case COMPRESSION_IMPLODED :
                        case COMPRESSION_TOKENIZED :
                        // A plain break would only leave the switch, so break scanLoop ends the
                        // walk when no further signature exists.
                        default :
                            // The entry length cannot be determined; resync at the next local header
                            pos = findNext(data, end, pos);

                            if (pos < 0 || pos >= end - 10)
                                break scanLoop;
                            continue;
                    }
                }
                else {
                    // Sizes are in the header, so the next header should start right after the
                    // compressed data.
                    pos += compressedSize;

                    // Check that the next local header follows
                    if (data[pos] != 0x50
                        || data[pos + 1] != 0x4b
                        || data[pos + 2] != 0x03
                        || data[pos + 3] != 0x04) {
                        // The search restarts one byte past this entry's signature, so the entry's
                        // own data is searched again.
                        pos = findNext(data, end, currentStartPos + 1);
                        if (pos < 0 || pos >= end - 10)
                            break;
                    }
                }
            }

        } catch (Exception e) {
            
            // Any exception, including an index past the array end from a truncated header, marks
            // the archive as unusable; lookups then stop before reading the partly filled table.
            if (ServerProperties.getZipDebug()) {
                System.out.println ("File " + name + " is corrupted. " + e);            
            }
            safe = false;
            return;
        }
        
        // Reached only after the local walk; the archive counts as usable when its local headers
        // can be walked in sequence.
        safe = !isUnsafe();      
    }

    /**
     * Walks the local headers strictly back to back from start and returns true at the first one
     * that breaks the chain: a missing signature, an unknown method, a size past the window, a
     * name longer than 512 bytes, a name and extra field reaching the end, or compressed data of
     * unknown length. After the last entry the bytes do not start with a local signature, so the
     * forward search below runs to the end without a match and the method returns false.
     */
    public boolean isUnsafe() {
        byte[] data = archiveData;

        int pos = start;
        int end = this.end;

        while (pos < end) {
            // Local file header
            int currentStartPos = pos;
            if (data[pos++] != 0x50
                || data[pos++] != 0x4b
                || data[pos++] != 0x03
                || data[pos++] != 0x04) {
                return true;
            }
            pos += 2;

            int flags = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);
            int method = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);

            if (method > COMPRESSION_DEFLATED) {
                return true;
            }

            // modification time
            pos += 4;
            // crc
            pos += 4;

            int compressedSize = (((char) data[pos++] & 0xff) << 0)
                + (((char) data[pos++] & 0xff) << 8)
                + (((char) data[pos++] & 0xff) << 16)
                + (((char) data[pos++] & 0xff) << 24);

            if (pos + compressedSize > end) {
                return true;
            }

            int uncompressedSize = (((char) data[pos++] & 0xff) << 0)
                + (((char) data[pos++] & 0xff) << 8)
                + (((char) data[pos++] & 0xff) << 16)
                + (((char) data[pos++] & 0xff) << 24);

            int filenameLength = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);

            if (filenameLength > 512) {
                return true;
            }

            int extraLength = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);

            boolean sizeUnknown = (flags & 0x0008) != 0;

            // Special case directories...
            int startOfFilename = pos;
            pos += filenameLength + extraLength;

            if (pos >= end) {
                return true;
            }

            // A directory entry with a descriptor is taken to have no data: 18 bytes are skipped
            // and the position then advances byte by byte to the next local signature, or to three
            // bytes before end. == binds tighter than the non-short-circuit &, so both the flag
            // and the last name byte are always evaluated.
            if (sizeUnknown & data[startOfFilename + filenameLength - 1] == '/') {
                sizeUnknown = false;
                compressedSize = 0;
                uncompressedSize = 0;

                int stepsWalked = 18;
                pos += 18;

                while (pos < end - 3
                    && (data[pos] != 0x50
                        || data[pos + 1] != 0x4b
                        || data[pos + 2] != 0x03
                        || data[pos + 3] != 0x04)) {
                    pos++;
                    stepsWalked++;
                }
            }

            // Only STORED entries with a descriptor can be passed; deflated ones are stepped
            // through by handleDeflated only when zip debugging is on, and every other method
            // makes the walk report true.
            if (sizeUnknown) {

                switch (method) {
                    case COMPRESSION_STORED :
                        pos += uncompressedSize;
                        break;

                    case COMPRESSION_DEFLATED :
                        if (ServerProperties.getZipDebug()) {
                            pos = handleDeflated(data, pos);
                            break;
                        }
                    case COMPRESSION_SHRUNK :
                    case COMPRESSION_REDUCED1 :
                    case COMPRESSION_REDUCED2 :

                    case COMPRESSION_REDUCED3 :
                    case COMPRESSION_REDUCED4 :
                    case COMPRESSION_IMPLODED :
                    case COMPRESSION_TOKENIZED :
                    default :
                        // The entry length cannot be determined
                        return true;
                }
            }
            else {

                // Advance past the data; the next four bytes should be the next local signature.
                pos += compressedSize;

                // Check that the next local header follows
                if (data[pos] != 0x50
                    || data[pos + 1] != 0x4b
                    || data[pos + 2] != 0x03
                    || data[pos + 3] != 0x04) {
    
                    // Anything else is searched forward for a local signature. Finding one means
                    // bytes sat between entries, which counts as unsafe; reaching three bytes
                    // before end means no local entry follows, as after the last entry where a
                    // central directory with its own signature may sit, which counts as usable.
                    while (pos < end - 3
                        && (data[pos] != 0x50
                            || data[pos + 1] != 0x4b
                            || data[pos + 2] != 0x03
                            || data[pos + 3] != 0x04)) {
                        pos++;
                    }
    
                    if (pos < end - 3) {
                        return true;
                    }
                    return false;
                }
            }
        }

        // Reached when the last entry ends exactly at end.
        return false;
    }

    /**
     * Writes a central directory record for each local header found by the same resyncing walk
     * that init uses, followed by an end-of-central-directory record. The directory offset
     * recorded is out's position when the method starts, and each entry offset is measured from
     * start, so the result lines up only when out already holds the window's bytes from its
     * position 0.
     */
    public void writeFooter(InteractiveByteArrayOutputStream out) throws IOException {
        int numElements = 0;
        
        byte[] data = archiveData;

        int pos = start;
        int end = this.end;
        
        // Becomes the directory start written in the end record, and the base for directorySize.
        int startOfZipFooter = out.getPos();

        scanLoop:
        while (pos < end ) {
            // Local file header
            int currentStartPos = pos;
            if (data[pos++] != 0x50
                || data[pos++] != 0x4b
                || data[pos++] != 0x03
                || data[pos++] != 0x04) {
                
                // not at a local header, skip to the next one

                pos = findNext(data, end, pos);
                if (pos < 0 || pos >= end - 10)
                    break;
                pos += 4;
            }
            
            
            // pos is just past the signature on both paths into this point, which the copies and
            // the offset below rely on.
            int positionOfEntry = pos;
            pos += 2;

            int flags = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);
            int method = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);

            if (method > COMPRESSION_DEFLATED) {
                pos = findNext(data, end, currentStartPos + 1);
                if (pos < 0 || pos >= end - 10)
                    break;
                continue;
            }

            // modification time
            pos += 4;
            // crc
            pos += 4;

            int compressedSize = (((char) data[pos++] & 0xff) << 0)
                + (((char) data[pos++] & 0xff) << 8)
                + (((char) data[pos++] & 0xff) << 16)
                + (((char) data[pos++] & 0xff) << 24);

            if (pos + compressedSize > end) {
                pos = findNext(data, end, currentStartPos + 1);
                if (pos < 0 || pos >= end - 10)
                    break;
                continue;
            }

            int uncompressedSize = (((char) data[pos++] & 0xff) << 0)
                + (((char) data[pos++] & 0xff) << 8)
                + (((char) data[pos++] & 0xff) << 16)
                + (((char) data[pos++] & 0xff) << 24);

            int filenameLength = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);

            if (filenameLength > 512) {
                // implausible name length; resync at the next local header
                pos = findNext(data, end, currentStartPos + 1);
                if (pos < 0 || pos >= end - 10)
                   break;
                continue;
            }

            int extraLength = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);

            boolean sizeUnknown = (flags & 0x0008) != 0;

            // Write a central directory header for this entry
            
            numElements++;
            
            int positionPointer = out.getPos();
            out.write('P');
            out.write('K');
            out.write(1);
            out.write(2);
            
            // Version Made by, taken from Version Needed To Extract
            out.write(data, positionOfEntry, 2);
            
            // version needed, flags, method, modified, crc, compressedSize, size, fileNameLength, extraLength
            out.write(data, positionOfEntry, 26);
      
            // commentLength, startDisk, internalAttributes
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(0);
            
            // externalAttributes
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(0);
      
            // Offset of the local header relative to the start of the archive
            int relativeOffsetOfLocalHeader = positionOfEntry - 4 - start;
            // Written little-endian, one shifted value per call; an entry whose signature sits at
            // start gets offset 0, and one at start + 1200 gets 1200.
            out.write(relativeOffsetOfLocalHeader);
            out.write(relativeOffsetOfLocalHeader >> 8);
            out.write(relativeOffsetOfLocalHeader >> 16);
            out.write(relativeOffsetOfLocalHeader >> 24);
            
            
            // fileName, extraField
            out.write(data, positionOfEntry + 26, filenameLength + extraLength);
      
            // Skipping the data mirrors init's walk.
            pos += filenameLength + extraLength;
                
            if (pos >= end) {
                pos = findNext(data, end, currentStartPos + 1);
                if (pos < 0 || pos >= end - 10)
                   break;
            }
            else if (sizeUnknown) {

                // Unlike init, no deflate stepping is tried here, so any descriptor entry other
                // than STORED is passed by searching for the next signature.
                switch (method) {
                    case COMPRESSION_STORED :
                        pos += uncompressedSize;
                        break;

                    case COMPRESSION_DEFLATED :
                    case COMPRESSION_SHRUNK :
                    case COMPRESSION_REDUCED1 :
                    case COMPRESSION_REDUCED2 :
                    case COMPRESSION_REDUCED3 :
                    case COMPRESSION_REDUCED4 :
                    case COMPRESSION_IMPLODED :
                    case COMPRESSION_TOKENIZED :
                    default :
                        // The entry length cannot be determined; resync at the next local header
                        pos = findNext(data, end, pos);

                        if (pos < 0 || pos >= end - 10)
                            break scanLoop;
                        continue;
                }
            }
            else {
                pos += compressedSize;

                // Check that the next local header follows
                if (data[pos] != 0x50
                    || data[pos + 1] != 0x4b
                    || data[pos + 2] != 0x03
                    || data[pos + 3] != 0x04) {
                    pos = findNext(data, end, currentStartPos + 1);
                    if (pos < 0 || pos >= end - 10)
                        break;
                }
            }
        }
        
        
        // Covers every central header written above, each 46 fixed bytes plus its name and extra
        // field.
        int directorySize = out.getPos() - startOfZipFooter;
        // End of central directory signature
        out.write(0x50);
        out.write(0x4b);
        out.write(0x05);
        out.write(0x06);
        // ThisDiskNo
        out.write(0);
        out.write(0);
        // StartDiskNo
        out.write(0);
        out.write(0);
        // EntriesOnDisk 
        out.write(numElements);
        out.write(numElements >> 8);
        // Entries total
        out.write(numElements);
        out.write(numElements >> 8);
        // DirectorySize
        out.write(directorySize);
        out.write(directorySize >> 8);
        out.write(directorySize >> 16);
        out.write(directorySize >> 24);        
        // StartOfThisDisk
        out.write(startOfZipFooter);
        out.write(startOfZipFooter >> 8);
        out.write(startOfZipFooter >> 16);
        out.write(startOfZipFooter >> 24);
        // Comment
        out.write(0);
        out.write(0);        
    }
    
    /**
     * Returns the first index at or after i where a local header signature starts, or -1. Only
     * indexes below end - 4 are tested, so a signature starting at end - 4 or later is not found.
     */
    public static int findNext(byte[] data, int end, int i) {
        while (i < end - 4) {
            if (data[i] == 0x50
                && data[i + 1] == 0x4b
                && data[i + 2] == 0x03
                && data[i + 3] == 0x04) {
                return i;
            }
            i++;
        }

        return -1;
    }

    
    /**
     * Steps through deflate data starting at pos, printing what it finds. The first byte of a
     * block holds the final-block bit in bit 0 and the block type in bits 1 and 2. A stored block
     * is skipped by the two-byte length read after its header and one more byte; for a dynamic
     * Huffman block only the three code counts are read through the bit readers. It returns the
     * index reached in data and throws IllegalArgumentException for block type 3.
     */
    public int handleDeflated(byte[] data, int pos) {

        int i = pos;

        // The bit readers work on archiveData at readPos, not on the data parameter, so callers
        // pass archiveData; bitShift is not reset here and keeps whatever earlier reads left.
        readPos = i;
        boolean wasLastBlock = false;

        do {
            // header is a signed byte, but only its low three bits are used below.
            int header = data[i++];

            int blockType = (header >> 1) & 0x3;

            wasLastBlock = (header & 1) != 0;

            switch (blockType) {

                case 0 : {
                    int len = ((char) data[i++] & 0xff) + (((char) data[i++] & 0xff) << 8);
                    int cmp = ((char) data[i++] & 0xff);
                    System.out.println("Stored block length: " + len);
                    i += len;
                    break;
                }
                case 1 : {
                    int value = data[i++];
                    System.out.println("First byte: " + Integer.toHexString(value));

                    do {
                        value = data[i++];
                    } while (value != 256);

                    break;
                }
                // HLIT adds 256 to five bits, HDIST adds 1 to five bits and HCLEN adds 3 to four
                // bits. readPos still points at the header byte, so the bit readers start in that
                // byte at the current bitShift.
                case 2 : {
                    System.out.println("Dynamic huffman...");
                    int hLit = readFiveBits() + 256;
                    int hDist = readFiveBits() + 1;
                    int hClen = readFourBits() + 3;

                    System.out.println("Literal code count: " + hLit);
                    System.out.println("Dist code count: " + hDist);
                    System.out.println("Bit length code count: " + hClen);

                    break;
                }
                default :

                    throw new IllegalArgumentException("Illegal deflate blocktype: " + blockType);
            }

            // This break leaves the loop after the first block, whatever its final bit says.
            break;
        }
        while (!wasLastBlock);

        return i;
    }
    

    /**
     * Looks only at the indexed archive bytes; names staged with write are not found until
     * flushNewEntries has run.
     */
    public boolean contains(String name) {
        return getOffset(name) >= 0;
    }

    /**
     * Same as the String form, comparing raw bytes.
     */
    public boolean contains(ByteString name) {
        return getOffset(name) >= 0;
    }

    /**
     * Returns the absolute index of the entry's local header in archiveData, or -1 when the name
     * is absent or indexing failed. Each char is cut to its low byte for both hashing and
     * comparison, so a name matches byte for byte only when every char fits one byte, as in ASCII
     * names.
     */
    public int getOffset(String name) {

        if (hash == null)
            init();

        if (!safe)
            return -1;

        int hashCode = 0;

        int length = name.length() ;

        // Same every-second-byte hash as the builders: "ab" takes only 'a', giving 97 and bucket
        // 97.
        for (int i = length - 2; i >= 0; i -= 2) {
            hashCode <<= 1;
            hashCode += (byte) name.charAt(i);
        }

        if (hashCode == 0)
            hashCode = 1;

        int bucket = hashCode & 255;

        int[] thisHash = hash[bucket];

        if (thisHash == null) {
            return -1;
        }

        // Free pairs hold 0, which hashCode never is, so they never match. Several names can share
        // a hash, so each match is confirmed by length and bytes.
        for (int i = 0; i < thisHash.length; i += 2) {
            if (thisHash[i] == hashCode) {
                // we've had a match
                byte[] data = archiveData;

                // Offset 26 in the local header holds the name length; the name itself starts at
                // offset 30.
                int namePos = thisHash[i + 1] + 26;

                int fileNameSize = ((char) data[namePos] & 0xff) + (((char) data[namePos + 1] & 0xff) << 8);
                if (fileNameSize != length)
                    continue;

                namePos += 4;

                int y;

                // compare the names byte by byte
                for (y = 0; y < fileNameSize && data[namePos + y] == (byte) name.charAt(y); y++) {
                }

                // Only a full run of equal bytes returns; a mismatch moves on to the next pair in
                // the bucket.
                if (y == fileNameSize)
                    return thisHash[i + 1];
            }
        }
        return -1;
    }

    /**
     * Same lookup as the String form, but names compare as raw bytes from name.data starting at
     * name.offset.
     */
    public int getOffset(ByteString name) {

        if (hash == null)
            init();

        if (!safe)
            return -1;

        int hashCode = 0;

        int length = name.length;

        for (int i = length - 2; i >= 0; i -= 2) {
            hashCode <<= 1;
            hashCode += (byte) name.charAt(i);
        }

        if (hashCode == 0)
            hashCode = 1;

        int bucket = hashCode & 255;

        int[] thisHash = hash[bucket];

        if (thisHash == null) {
            return -1;
        }

        for (int i = 0; i < thisHash.length; i += 2) {
            if (thisHash[i] == hashCode) {
                // we've had a match
                byte[] data = archiveData;

                int namePos = thisHash[i + 1] + 26;

                int fileNameSize = ((char) data[namePos] & 0xff) + (((char) data[namePos + 1] & 0xff) << 8);
                if (fileNameSize != length)
                    continue;

                namePos += 4;

                int y;

                // compare the names byte by byte
                for (y = 0; y < fileNameSize && data[namePos + y] == name.data[name.offset + y]; y++) {
                }

                if (y == fileNameSize)
                    return thisHash[i + 1];
            }
        }
        return -1;
    }

    /**
     * A pending write under name.toString() wins; otherwise the bytes come from the archive, or
     * null when the name is absent.
     */
    public ByteString getContent(ByteString name) throws IOException {
        if (newEntries != null) {
            Entry content = (Entry)newEntries.get(name.toString());
            if (content != null) {
                return new ByteString(content.data);
            }
        }
        
        return getContent(getOffset(name));
    }

    /**
     * Same order as the ByteString form: pending write first, archive second.
     */
    public ByteString getContent(String name) throws IOException {
      if (newEntries != null) {
          Entry content = (Entry)newEntries.get(name);
          if (content != null) {
              return new ByteString(content.data);
          }
      }
      
        return getContent(getOffset(name));
    }

    /**
     * Returns the uncompressed content of the entry whose local header is at offset, or null for a
     * negative offset. STORED data is returned as a ByteString over archiveData; any other method
     * is inflated through ZipInputStream.
     */
    public ByteString getContent(int offset) throws IOException {

        if (offset < 0)
            return null;

        // The method field sits at header offset 8.
        int method = ((char) archiveData[offset + 8] & 0xff) + (((char) archiveData[offset + 9] & 0xff) << 8);

        if (method == COMPRESSION_STORED) {
            int filenameLength = ((char) archiveData[offset + 26] & 0xff) + (((char) archiveData[offset + 27] & 0xff) << 8);
            int extraLength = ((char) archiveData[offset + 28] & 0xff) + (((char) archiveData[offset + 29] & 0xff) << 8);

            // The uncompressed size at offset 22 is the length of STORED data.
            int size = (((char) archiveData[offset + 22] & 0xff) << 0)
                + (((char) archiveData[offset + 23] & 0xff) << 8)
                + (((char) archiveData[offset + 24] & 0xff) << 16)
                + (((char) archiveData[offset + 25] & 0xff) << 24);

            // skip the local header, file name and extra field
            offset += 30 + filenameLength + extraLength;

            // A header at 100 with a 9-byte name and no extra field puts data at 139; a size
            // reaching past end throws instead of returning a range outside the window.
            if (size < 0 || offset > end || size > end - offset) {
                throw new IOException("Entry data extends beyond the end of the archive");
            }
            
            return new ByteString(archiveData, offset, size);
        }
        else {
            // The stream starts at the local header, so getNextEntry parses it and reading yields
            // the inflated bytes.
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(archiveData, offset, end - offset));
            ZipEntry entry = zis.getNextEntry();
            // getSize is -1 when the header leaves the size to a descriptor; that case goes to the
            // unsized read at the end.
            int size = (int) entry.getSize();
            byte[] buffer;
            if (size > 0) {
                // The buffer starts at no more than 32768 bytes and doubles up to size: size
                // 100000 gives 32768, then 65536, then 100000.
                buffer = new byte[Math.min(size, 32768)];
                int start = 0;
                while (start < size) {
                    if (start == buffer.length) {
                        byte[] old = buffer;
                        buffer = new byte[(int) Math.min((long) size, 2L * old.length)];
                        System.arraycopy(old, 0, buffer, 0, start);
                    }
                    int length = zis.read(buffer, start, buffer.length - start);
                    if (length < 0) {
                        break;
                    }
                    start += length;
                }
                zis.close();
                return new ByteString(buffer);
            }

            // Reached for an entry whose size is 0 or unknown.
            ByteString result = new ByteString(IOUtils.getContent(zis));
            zis.close();
            return result;
        }
    }

    /**
     * Collects the names of the indexed entries in bucket order, not archive order, then adds
     * pending names once each, including names written with null content. When indexing failed the
     * list is empty, pending names included.
     */
    public Collection getNames() {

        if (hash == null)
            init();

        Collection collection = new ArrayList();

        if (!safe)
            return collection;

        for (int i = 0; i < hash.length; i++) {
            if (hash[i] != null) {
                int[] thisHash = hash[i];
                for (int y = 0; y < thisHash.length; y += 2) {
                    // Free pairs have hash 0 and are skipped.
                    if (thisHash[y] != 0) {
                        collection.add(getName(thisHash[y + 1]));
                    }
                }
            }
        }

        if (newEntries != null) {
            // removeAll first keeps a pending name that also exists in the archive from appearing
            // twice.
            collection.removeAll(newEntries.keySet());
            collection.addAll(newEntries.keySet());
        }

        return collection;
    }

    /**
     * Decodes the name bytes at header offset 30 with the platform default charset.
     */
    public String getName(int offset) {

        int filenameLength = ((char) archiveData[offset + 26] & 0xff) + (((char) archiveData[offset + 27] & 0xff) << 8);


        return new String (archiveData, offset + 30, filenameLength);
    }

    /**
     * Stages content for filename, replacing any earlier staged write for it; the archive bytes
     * stay unchanged until flushNewEntries. content must be a byte array or null, since it is cast
     * without a check; null removes the entry at flush.
     */
    public void write(String filename, Object content, long lastModified) throws IOException {
      if (newEntries == null)
          newEntries = new HashMap();
      newEntries.put(filename, new Entry((byte[]) content, lastModified));
    }

    /**
     * Encodes a new archive holding every indexed entry that has no pending write, followed by
     * each pending entry with content, then installs it through setData so the next lookup
     * re-indexes. When indexing failed, getNames is empty and only pending entries survive. Names
     * ending in '/' become directory entries without data.
     */
    public void flushNewEntries() throws IOException {
        if (newEntries == null || newEntries.isEmpty()) {
            // nothing to write
            newEntries = null;
            return;
        }

        // getNames may run init, and includes pending names, which the loop below skips.
        Iterator it = getNames().iterator();

        InteractiveByteArrayOutputStream entries = new InteractiveByteArrayOutputStream();
        
        ZipOutputStream zos = new ZipOutputStream (
          entries
        );
        
        CRC32 crc = null;
        
        while (it.hasNext()) {
            String name = it.next().toString();
            
            if (newEntries.containsKey(name)) {
                continue;
            }
            
            ZipEntry entry = new ZipEntry (name);
            boolean isDirectory = name.endsWith("/");
            // For names not pending, time and content come from the archive.
            long lastModified = getLastModified(name);
            
            ByteString data = isDirectory ? null : getContent(name);
            
            if (lastModified > 0) {
                entry.setTime(lastModified);
            }
            
            if (!isDirectory) {
                // Setting only the size leaves the default method, so ZipOutputStream compresses
                // the data and computes CRC and compressed size.
                entry.setSize(data.length);
            }
            
            zos.putNextEntry(entry);
            
            if (!isDirectory) {
                zos.write(data.data, data.offset, data.length);
            }
            
            zos.closeEntry();
        }
        
        it = newEntries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            
            String name = (String) e.getKey();
            Entry ze = (Entry) e.getValue();
            
            if (ze.data == null) {
                // written as null: the entry, file or directory, is removed
                continue;
            }

            ZipEntry entry = new ZipEntry (name);
            // A directory staged with non-null content is written as an empty directory entry; its
            // bytes are dropped.
            boolean isDirectory = name.endsWith("/");
            long lastModified = ze.lastModified;
            byte[] data = isDirectory ? null : ze.data;
            
            if (lastModified > 0) {
                entry.setTime(lastModified);
            }
            
            if (!isDirectory) {
                if (data == null) {
                    continue;
                }
                entry.setSize(data.length);
            }
            
            zos.putNextEntry(entry);
            
            if (!isDirectory) {
                zos.write(data, 0, data.length);
            }
            
            zos.closeEntry();
        }
        
        // close finishes the archive with its central directory before the bytes are taken from
        // the buffer.
        zos.close();
        zos.flush();
        
        ByteString bs = entries.toByteString();
        
        // setData also clears newEntries and hash.
        this.newEntries = null;
        setData(bs.data, bs.offset, bs.length);
    }

    /**
     * Pending writes are encoded first, so the returned bytes include them.
     */
    public ByteString getData() throws IOException {
        if (newEntries != null && !newEntries.isEmpty()) {
            flushNewEntries();
        }

        return new ByteString(archiveData, start, end - start);
    }

    /**
     * A pending write's time wins; otherwise the time is read from the local header, and 0 means
     * the name was not found.
     */
    public long getLastModified(String filename) throws IOException {
      if (newEntries != null) {
          Entry content = (Entry)newEntries.get(filename);
          if (content != null) {
              return content.lastModified;
          }
      }
      
        return getLastModified(getOffset(filename));
    }

    public long getLastModified(ByteString filename) throws IOException {
      if (newEntries != null) {
          Entry content = (Entry)newEntries.get(filename.toString());
          if (content != null) {
              return content.lastModified;
          }
      }
        return getLastModified(getOffset(filename));
    }
    
    /**
     * Decodes the packed time and date fields at header offsets 10 and 12 into milliseconds, read
     * in the JVM's default time zone.
     */
    public long getLastModified(int offset) throws IOException {
        if (offset < 0) {
            return 0L;
        }
        
        int time = (((char) archiveData[offset + 10] & 0xff) << 0)
            + (((char) archiveData[offset + 11] & 0xff) << 8);

        int date = (((char) archiveData[offset + 12] & 0xff) << 0)
        + (((char) archiveData[offset + 13] & 0xff) << 8);
        
        // Date bits 0-4 hold the day, 5-8 the month and 9-15 the year offset. Calendar months
        // start at 0, hence the minus 1.
        int DD = (date & 0x1f);
        int MM = (((date & 0x1e0) / 0x20) - 1);
        int YY = (((date & 0xfe00) / 0x200) + 1980);
        
        // Time bits 11-15 hold the hour, 5-10 the minute and 0-4 the seconds halved. For 0x6B4F:
        // hour 0x6800 / 0x800 = 13, minute 0x340 / 0x20 = 26, seconds 2 * 15 = 30.
        int HH = (((time & 0xf800) / 0x800));
        int mm = (((time & 0x7e0) / 0x20));
        int ss = (2 * (time & 0x1f));
        
        // The instance starts at the current time; every field down to milliseconds is set below,
        // so none of the current time remains.
        Calendar cal = Calendar.getInstance();
        
        cal.set(Calendar.YEAR, YY);
        cal.set(Calendar.MONTH, MM);
        cal.set(Calendar.DAY_OF_MONTH, DD);
        
        cal.set(Calendar.HOUR_OF_DAY, HH);
        cal.set(Calendar.MINUTE, mm);
        cal.set(Calendar.SECOND, ss);
        cal.set(Calendar.MILLISECOND, 0);
        
        return cal.getTimeInMillis();
   }

    /**
     * True when some indexed entry's name starts with name followed by '/', e.g. "lib" matches
     * "lib/a.jar". Pending writes are not checked, and every bucket is scanned, since a prefix has
     * no hash of its own.
     */
    public boolean containsDirectory(String name) {

        int nameLength = name.length();
        if (hash == null)
            init();

        if (!safe)
            return false;

        for (int i = 0; i < hash.length; i++) {
            if (hash[i] != null) {
                int[] thisHash = hash[i];
                for (int y = 0; y < thisHash.length; y += 2) {

                    int offset = thisHash[y + 1];

                    if (thisHash[y] != 0) {
                        int filenameLength = ((char) archiveData[offset + 26] & 0xff)
                            + (((char) archiveData[offset + 27] & 0xff) << 8);

                        offset += 30;

                        // The entry name must be longer than the prefix and have '/' right after
                        // it, so an entry named exactly "lib/" also matches "lib".
                        if (filenameLength > nameLength
                            && archiveData[offset + nameLength] == '/') {

                            int j;
                            for (j = 0; j < nameLength && archiveData[offset + j] == (byte) name.charAt(j); j++) {
                            }

                            if (j == name.length())
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the uncompressed size from the local header at offset 22, or 0 when the name is
     * absent. When that size is not positive, the entry is decoded to measure it.
     */
    public int getLength(String name) throws IOException {

    int offset = getOffset(name);
    
    if (offset < 0) 
      return 0;

        int size = (((char) archiveData[offset + 22] & 0xff) << 0)
            + (((char) archiveData[offset + 23] & 0xff) << 8)
            + (((char) archiveData[offset + 24] & 0xff) << 16)
            + (((char) archiveData[offset + 25] & 0xff) << 24);

        if (size > 0) {
            return size;
        }

        // getContent(name) checks pending writes first, so a staged write's length can be returned
        // here.
        return getContent(name).length();
    }

    /**
     * Writes a local signature at startPos and copies fileBytes to startPos + 30, where a 30-byte
     * local header ends; the 26 bytes in between keep what res already held. res must have room
     * for startPos + 30 + fileBytes.length bytes.
     */
    public static void writeEntry(byte[] res, int startPos, byte[] headerBytes, byte[] fileBytes) {

        int i = startPos;

        res[i++] = 0x50;
        res[i++] = 0x4b;
        res[i++] = 0x03;
        res[i++] = 0x04;

        System.arraycopy(fileBytes, 0, res, i + 26, fileBytes.length);
    }

    /**
     * Loads an archive file from a fixed local path, indexes it with init, then assigns a
     * four-byte array and window to the fields directly and prints Done.
     */
    public static void main(String[] args) throws IOException {

        byte[] data = IOUtils.getContent(new FileInputStream("C:\\petstore1.1.2\\petstore.ear"));
        MemoryArchive archive = new MemoryArchive(data, 0, data.length, "test");
        
        archive.init();

        archive.end = 4;
        archive.start = 0;
        archive.archiveData = new byte[] { '3', '3', '3', '3' };

        System.out.println("Done");
    }

    /**
     * Returns the absolute index where the central directory starts, read from the end record,
     * which must be the last 22 bytes of the window. For an empty window it returns end, so
     * readCentralRecord finds no entries.
     */
    public int getEndOfMainArchives() throws IOException {

        if (start == end) {
            // empty archive
            return end;
        }

        // The end record's last two bytes are its comment length; only a zero-length comment puts
        // the record exactly at end - 22.
        if (archiveData[end - 1] != 0 || archiveData[end - 2] != 0) {
            throw new IOException("Global comment wasnt zero length, unreadable archive");
        }

        // The directory offset sits in the four bytes before the comment length and counts from
        // the archive's first byte, so start is added.
        int centralDirectoryPos = ((char) archiveData[end - 6] & 0xff)
            + (((char) archiveData[end - 5] & 0xff) << 8)
            + (((char) archiveData[end - 4] & 0xff) << 16)
            + (((char) archiveData[end - 3] & 0xff) << 24);

        return start + centralDirectoryPos;
    }

    /**
     * Combines the low 8 - bitShift bits of the current byte, as the high bits of the result, with
     * the top bitShift bits of the next byte, and advances readPos by one, leaving bitShift
     * unchanged. With bitShift 3 and bytes 0x12, 0xE0: (0x12 << 3) + (0xE0 >> 5) = 0x90 + 0x07 =
     * 0x97. The subtraction 8 - bitShift binds tighter than >>.
     */
    protected int readByte() {
        switch (bitShift) {
            case 0 :
                return ((char) archiveData[readPos++] & 0xff);
            default :
                return ((((char) archiveData[readPos++] & 0xff) << bitShift) + (((char) archiveData[readPos] & 0xff) >> 8 - bitShift)) & 0xff;
        }
    }

    /**
     * Returns five bits starting bitShift bits into archiveData[readPos] and moves bitShift on by
     * five, modulo 8. Branches that take bits from two bytes advance readPos between them, with
     * the first byte's bits above the second byte's low bits. With bitShift 0 and byte 0x2B the
     * result is 0x2B & 0x1f = 11 and bitShift becomes 5.
     */
    protected int readFiveBits() {
        switch (bitShift) {
            case 0 :
                bitShift = 5;
                return ((char) archiveData[readPos]) & 0x1f;
            case 1 :
                bitShift = 6;
                return ((char) archiveData[readPos] >> 1) & 0x1f;
            case 2 :
                bitShift = 7;
                return ((char) archiveData[readPos] >> 2) & 0x1f;
            case 3 :
                bitShift = 0;
                return ((char) archiveData[readPos] >> 3) & 0x1f;
            case 4 :
                bitShift = 1;
                return (((((char) archiveData[readPos++]) >> 4) & 0x1f) << 1) + (((char) archiveData[readPos]) & 0x1);
            case 5 :
                bitShift = 2;
                return (((((char) archiveData[readPos++]) >> 5) & 0x1f) << 2) + (((char) archiveData[readPos]) & 0x3);
            case 6 :
                bitShift = 3;
                return (((((char) archiveData[readPos++]) >> 6) & 0x1f) << 3) + (((char) archiveData[readPos]) & 0x7);
            case 7 :
            default :
                bitShift = 4;
                return (((((char) archiveData[readPos++]) >> 7) & 0x1f) << 4) + (((char) archiveData[readPos]) & 0xf);
        }
    }

    /**
     * Same scheme for four bits, moving bitShift on by four, modulo 8, after printing its starting
     * value.
     */
    protected int readFourBits() {

        System.out.println("Read four: " + bitShift);
        switch (bitShift) {
            case 0 :
                bitShift = 4;
                return ((char) archiveData[readPos]) & 0xf;
            case 1 :
                bitShift = 5;
                return ((char) archiveData[readPos] >> 1) & 0xf;
            case 2 :
                bitShift = 6;
                return ((char) archiveData[readPos] >> 2) & 0xf;
            case 3 :
                bitShift = 7;
                return ((char) archiveData[readPos] >> 3) & 0xf;
            case 4 :
                bitShift = 0;
                return ((char) archiveData[readPos++] >> 4) & 0xf;
            case 5 :
                bitShift = 1;
                return (((((char) archiveData[readPos++]) >> 5) & 0xf) << 1) + (((char) archiveData[readPos]) & 0x1);
            case 6 :
                bitShift = 2;
                return (((((char) archiveData[readPos++]) >> 6) & 0xf) << 2) + (((char) archiveData[readPos]) & 0x3);
            case 7 :
            default :
                bitShift = 3;
                return (((((char) archiveData[readPos++]) >> 7) & 0xf) << 3) + (((char) archiveData[readPos]) & 0x7);
        }
    }

    /**
     * Returns the bit at position bitShift of archiveData[readPos], lowest first, and moves to the
     * next bit; after bit 7 readPos advances and bitShift returns to 0.
     */
    protected boolean readBit() {
        switch (bitShift) {
            case 0 :
                bitShift = 1;
                return (archiveData[readPos] & 0x01) != 0;
            case 1 :
                bitShift = 2;
                return (archiveData[readPos] & 0x02) != 0;
            case 2 :
                bitShift = 3;
                return (archiveData[readPos] & 0x04) != 0;
            case 3 :
                bitShift = 4;
                return (archiveData[readPos] & 0x08) != 0;
            case 4 :
                bitShift = 5;
                return (archiveData[readPos] & 0x10) != 0;
            case 5 :
                bitShift = 6;
                return (archiveData[readPos] & 0x20) != 0;
            case 6 :
                bitShift = 7;
                return (archiveData[readPos] & 0x40) != 0;
            case 7 :
            default :
                bitShift = 0;
                return (archiveData[readPos++] & 0x80) != 0;
        }
    }

    /**
     * Fills hash from the central directory and returns null on success, or a reason string when
     * the end record or a directory header cannot be read. Each name is registered at its local
     * header offset plus start. Only ArrayIndexOutOfBoundsException is turned into a reason; other
     * exceptions reach init's catch.
     */
    protected String readCentralRecord() {
        try {
            int centralDirectoryPos;
            try {
                centralDirectoryPos = getEndOfMainArchives();
            } catch (IOException e) {
                return "IO Error: " + e.getMessage();
            }

            byte[] data = archiveData;
            int pos = centralDirectoryPos;

            int end = this.end;

            // Central directory file header, after the signature:
            // VersionMadeBy[2]	   VersionNeededToExtract[2]	   BitFlags[2]
            // CompressionMethod[2]	   EntryTime[2]	   EntryDate[2]	CRC[4]
            // CompressedSize[4]	   UncompressedSize[4]	   EntryFilenameSize[2]	 
            // ExtraFieldSize[2]		   FileCommentSize [2]	      DiskNo[2]
            // InternalFileAttributes[2]		   ExternalFileAttributes[4]
            // RelativeOffsetLocal[4]

            while (pos < end) {
                int currentStartPos = pos;
                // A header that does not start with the central signature is accepted only as the
                // end record. For bytes 50 4b 05 06 the || chain stops at the third byte with pos
                // at currentStartPos + 3, so pos - 3 through pos are exactly those four bytes.
                // Otherwise a reason naming the offset is returned.
                if (data[pos++] != 0x50
                    || data[pos++] != 0x4b
                    || data[pos++] != 0x01
                    || data[pos++] != 0x02) {

                    // check for the end of central directory record

                    if (pos >= 4
                        && pos < end - 1
                        && data[pos - 3] == 0x50
                        && data[pos - 2] == 0x4b
                        && data[pos - 1] == 0x05
                        && data[pos] == 0x06) {
                        break;
                    }

                    return "Bad format, expected central directory file header at "
                        + currentStartPos;
                }

                // Skips version made by, version needed, flags, method, time, date, CRC and both
                // sizes, 24 bytes in all.
                pos += 24;

                int filenameSize = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);
                int extraFieldSize = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);
                int fileCommentSize = ((char) data[pos++] & 0xff) + (((char) data[pos++] & 0xff) << 8);

                // DiskNo, InternalFileAttributes, ExternalFileAttributes
                pos += 8;

                // The local header offset counts from the archive's first byte.
                int relativeOffsetLocalHeader = ((char) data[pos++] & 0xff)
                    + (((char) data[pos++] & 0xff) << 8)
                    + (((char) data[pos++] & 0xff) << 16)
                    + (((char) data[pos++] & 0xff) << 24);

                // the directory counts from the archive's start; the buckets hold indexes into data
                relativeOffsetLocalHeader += start;

                // The central copy of the name is hashed the same way as the local one, so
                // getOffset finds it; the pair points at the local header, where getOffset reads
                // the name again.
                int hashIndex = 0;

                for (int i = pos + filenameSize - 2; i >= pos; i -= 2) {
                    hashIndex <<= 1;
                    hashIndex += data[i];
                }
                if (hashIndex == 0) {
                    hashIndex = 1;
                }
                int bucket = hashIndex & 255;

                if (hash[bucket] == null) {

                    int[] slot = new int[4];
                    hash[bucket] = slot;

                    slot[0] = hashIndex;
                    slot[1] = relativeOffsetLocalHeader;
                }
                else {
                    int[] current = hash[bucket];

                    // Grow the bucket when its last slot is taken
                    if (current[current.length - 2] == 0) {
                        // Hash of 0 means that the slot is free
                        current[current.length - 2] = hashIndex;
                        current[current.length - 1] = relativeOffsetLocalHeader;
                    }
                    else {

                        int[] next = new int[current.length + 4];
                        System.arraycopy(current, 0, next, 0, current.length);
                        next[next.length - 4] = hashIndex;
                        next[next.length - 3] = relativeOffsetLocalHeader;
                        hash[bucket] = next;
                    }
                }

                // The 46 fixed bytes are already behind pos, leaving name, extra field and comment
                // before the next header.
                pos += filenameSize + extraFieldSize + fileCommentSize;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Truncated directory data ends here with a reason, which makes init fall back to the
            // local walk and discard the pairs added so far.
            return "Corrupt central directory data";
        }

        return null;
    }

}
