/*
 * Reads and writes JVM class files around one constant pool that both directions share. For
 * writing, the pool index methods turn names, constants and member references into 1-based pool
 * indexes, reusing a matching entry when one exists and appending one otherwise. write() emits the
 * class body into a side buffer first, because writing fields, methods and attributes adds pool
 * entries; the finished pool is then written ahead of the body. For reading, read() calls init
 * itself, fills the pool from the stream, then builds a ClassData by resolving indexes through the
 * entry accessors; write() relies on init() having set the type.
 */
package com.dorbevel.bytecode;

import com.dorbevel.compiler.CompilationException;
import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;

public class ClassSerialization {

	/**
	 * The class being written, or the one built by the last read(); read() sets it before reading
	 * methods because readMethod casts it when linked2 is set.
	 */
	public ClassData type;

	/**
	 * Slot i holds the entry whose 1-based pool index is i+1; a long or double fills two
	 * consecutive slots with the same object, and arrays grow by doubling in addPoolEntry.
	 */
	private PoolEntry constantPool[] = new PoolEntry[10];
	private int constantPoolCount; // #elements, not length
	/**
	 * Set by write() to the pool indexes of the class and super class names; both are reset to 0
	 * by init.
	 */
	short classNameIndex;
	short superClassNameIndex;

	/**
	 * Heads of 32 hash buckets for UTF8 entries, selected by the low five bits of the string hash;
	 * each bucket is a list linked through next and kept in ascending hashCode order.
	 */
	private UTF8PoolEntry firstUTF8Entry[] = new UTF8PoolEntry[32]; 

	/**
	 * Only name-and-type entries created through getNameAndTypePoolIndex are recorded here, so
	 * duplicates are found without scanning the whole pool.
	 */
	private NameAndTypePoolEntry nameAndTypeEntries[] = new NameAndTypePoolEntry[10]; 
	private int nameAndTypeEntryCount;

	/**
	 * Only entries created by getFieldPoolIndex are recorded, for the same duplicate check.
	 */
	private FieldPoolEntry fieldEntries[] = new FieldPoolEntry[10];
	private int fieldEntryCount;

	/**
	 * Only entries created by getMethodPoolIndex are recorded, for the same duplicate check.
	 */
	private MethodPoolEntry methodEntries[] = new MethodPoolEntry[10];
	private int methodEntryCount;

	/**
	 * Attribute names that readAttribute compares against to pick a parsed attribute class instead
	 * of raw bytes.
	 */
	static final ByteString CODE = new ByteString("Code");
	static final ByteString LINENUMBERTABLE = new ByteString("LineNumberTable");

	public ClassSerialization() {
	}

	/**
	 * Cache positions go back to 0 while cache sizes are kept, so entry objects made for an
	 * earlier class are overwritten and reused rather than allocated again. Clearing the bucket
	 * heads drops every UTF8 lookup chain; the pool array keeps its old objects, but a count of 0
	 * makes later additions start at index 1.
	 */
	public void init (ClassData type) {
		this.type = type;
		utf8CachePos = 0;
		nameAndTypeCachePos = 0;
		fieldEntryCachePos = 0;
		methodEntryCachePos = 0;
		methodEntryCount = 0;
		fieldEntryCount = 0;
		constantPoolCount = 0;
		classNameIndex = 0;
		superClassNameIndex = 0;
		for (int i = 0; i < 32; i++) {
			firstUTF8Entry[i] = null;
		}
		nameAndTypeEntryCount = 0;
	}

	public ClassData getType() {
		return type;
	}

	public void write (InteractiveByteArrayOutputStream out)
	                throws IOException, CompilationException {
		// Both indexes are resolved before anything else, so the class and super class entries
		// come early in the pool.
		classNameIndex      = getClassPoolIndex(type.name);
		superClassNameIndex = getClassPoolIndex(type.superClassName);
		out.writeInt(-889275714); // 0xcafebabe
		out.writeShort(3); // minor
		out.writeShort(45);
		// Everything after the pool goes into this buffer, since writing interfaces, fields,
		// methods and attributes can still add pool entries and the pool count is written first.
		InteractiveByteArrayOutputStream out_nested =
		                new InteractiveByteArrayOutputStream();
		out_nested.writeShort(type.modifiers);
		out.getPos();
		short[] interfaceIds = new short[type.interfaceCount];
		for (int i = 0; i < interfaceIds.length; i++) {
			interfaceIds[i] = getClassPoolIndex(type.interfaces[i]);
		}
		out_nested.writeShort(classNameIndex);
		out_nested.writeShort(superClassNameIndex);
		out_nested.writeShort((short) interfaceIds.length);
		for (int i = 0; i < interfaceIds.length; i++)
			out_nested.writeShort(interfaceIds[i]);
		writeFieldData(out_nested);
		writeMethodData(out_nested);
		// A SourceFile attribute is added on top of the stored attributes whenever sourceFile is
		// set, so the count is raised by one before it is written.
		int attributeCount = (type.attributes == null) ? 0
		                : (short) type.attributeCount;
		if (type.sourceFile != null)
			attributeCount++;
		out_nested.writeShort(attributeCount);
		if (type.sourceFile != null) {
			out_nested.writeShort(getPoolIndex(new ByteString("SourceFile")));
			// Attribute length 2 covers the single two-byte pool index that follows.
			out_nested.writeInt(2);
			out_nested.writeShort(getPoolIndex(type.sourceFile));
		}
		if (type.attributes != null)
			for (int i = 0; i < type.attributeCount; i++)
				type.attributes[i].write(this, out_nested);
		out.getPos();

		// The count written is one more than the number of slots because pool indexes start at 1;
		// for 5 slots the value 6 is written.
		out.writeShort(constantPoolCount + 1);
		PoolEntry tmp;
		for (int i = 0; i < constantPoolCount; i++) {
			tmp = constantPool[i];
			tmp.write(out);
			// longs/doubles take two entries in the constant pool
			if (tmp instanceof LongPoolEntry || tmp instanceof DoublePoolEntry)
				i++;
		}
		// The body is copied in only after the pool, whose content was complete once the body had
		// been generated.
		ByteString nested = out_nested.toByteString();
		out.write(nested.data, nested.offset, nested.length);
	}

	/**
	 * pos is 1-based; 0 or a negative value lands below the array and becomes a ClassFormatError.
	 */
	public PoolEntry getPoolEntry (int pos) {
		try {
			return constantPool[pos - 1];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ClassFormatError("Illegal constant pool index: " + pos);
		}
	}

	public ClassData read(Object name, DataInputStream in,
            PrintWriter out_print, int readMode, boolean linked2)
            throws IOException {
		// Resets all pool state and the caches; type stays null until the class header has been
		// read.
		init ( null );
		try {
			int magic = in.readInt();
			if (magic != 0xcafebabe) {
				throw new IOException("Bad magic number");
			}
			in.readShort(); // minor version
			in.readShort(); // version
			ClassData classData;

			// process constant pool
			int pool_size = in.readShort() - 1;
			if (out_print != null)
	                	out_print.println("Pool size: " + pool_size);
			PoolEntry tmp;
			for (int i=0; i<pool_size; i++) {
				// i+1 is the 1-based index, used only in the error message for an unknown tag.
				tmp = readEntry (in, i+1);
	  			if (out_print != null)
                                 	out_print.println("Entry " + (i + 1) + ": " + tmp);
	  			addPoolEntry (tmp);
	  			// A long or double is added twice so the next entry gets the index after both
	  			// slots; pos is then moved back to the first slot, and i skips the slot just
	  			// filled.
	  			if (tmp instanceof LongPoolEntry || tmp instanceof DoublePoolEntry) {
	  				addPoolEntry (tmp);
					tmp.pos--;
	  				i++;
	  			}
			}
			constantPoolCount = pool_size;
			// In this mode the caller only needs the pool, so nothing after it is read.
			if (readMode == ClassSerialization.READ_ATTRIBUTES_ONLY)
				return null;
			else {
			// linked2 picks the linked variants for both the class and, in readMethod, its
			// methods.
			classData = (linked2 ? new LinkedClassData() : new ClassData());
			type = classData;
			classData.modifiers = in.readShort();
			ClassPoolEntry classEntry = (ClassPoolEntry) getPoolEntry(in.readShort());
			classData.name = getUTF8Entry (classEntry.classNameIndex);
			int superClassIndex = in.readShort();
			// An index of 0 means no super class entry, and superClassName stays unset.
			if (superClassIndex >= 1) {
				ClassPoolEntry superClassEntry = (ClassPoolEntry) getPoolEntry(superClassIndex);
				classData.superClassName   = getUTF8Entry(superClassEntry.classNameIndex);
			}
			int interfaceCount = in.readShort();
			for (int i = 0; i < interfaceCount; i++) {
				classData.addInterface (getClassEntry(in.readShort()));
			}
			int fieldCount = in.readShort();
			for (int i = 0; i < fieldCount; i++) {
				classData.addField (readField (in, readMode));
			}
			int methodCount = in.readShort();
			for (int i = 0; i < methodCount; i++) {
				classData.addMethod (readMethod (in, linked2));
			}
			int attributeCount = in.readShort();
			for (int i = 0; i < attributeCount; i++) {
				classData.add (readAttribute (in));
			}
			return classData;
			}
		} catch (ClassFormatError e) {
e.printStackTrace();
			throw new ClassFormatError(name + ": " + e.getMessage());
		}
	}

	/**
	 * Maps a 1-based index to its UTF8 value; a wrong entry kind and an index below 1 both become
	 * ClassFormatError.
	 */
	public ByteString getUTF8Entry (int pos) {
		try {
			return ((UTF8PoolEntry)constantPool[pos - 1]).getValue();
		} catch (ClassCastException e) {
			throw new ClassFormatError("Pool entry " + pos +
					" contained a " + constantPool[pos - 1].getClass().getName() +
					", not an UTF8 entry");
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ClassFormatError("Invalid constant pool index: " + pos);
		}
	}

	/**
	 * Resolves a class entry to the UTF8 name it points at, which is how interface names reach
	 * ClassData.
	 */
	public ByteString getClassEntry (int pos) {
		try {
			return getUTF8Entry(((ClassPoolEntry) constantPool[pos - 1]).classNameIndex);
		} catch (ClassCastException e) {
			throw new ClassFormatError("Pool entry " + pos +
					" contained a " + constantPool[pos - 1].getClass().getName() +
					", not a class entry");
		}
	}

	public MethodPoolEntry getMethodEntry (int pos) {
		try {
			return (MethodPoolEntry)constantPool[pos - 1];
		} catch (ClassCastException e) {
			throw new ClassFormatError("Pool entry " + pos +
					" contained a " + constantPool[pos - 1].getClass().getName() +
					", not a method entry");
		}
	}

	public InterfaceMethodPoolEntry getInterfaceMethodEntry (int pos) {
		try {
			return (InterfaceMethodPoolEntry)constantPool[pos - 1];
		} catch (ClassCastException e) {
			throw new ClassFormatError("Pool entry " + pos +
					" contained a " + constantPool[pos - 1].getClass().getName() +
					", not a interface method entry");
		}
	}

	public NameAndTypePoolEntry getNameAndTypeEntry (int pos) {
		try {
			return (NameAndTypePoolEntry)constantPool[pos - 1];
		} catch (ClassCastException e) {
			throw new ClassFormatError("Pool entry " + pos +
					" contained a " + constantPool[pos - 1].getClass().getName() +
					", not a name and type entry");
		}
	}

	public FieldPoolEntry getFieldEntry (int pos) {
		try {
			return (FieldPoolEntry)constantPool[pos - 1];
		} catch (ClassCastException e) {
			throw new ClassFormatError("Pool entry " + pos +
					" contained a " + constantPool[pos - 1].getClass().getName() +
					", not a field entry");
		}
	}

	public FieldData readField (DataInputStream in, int readMode)
			throws IOException {
		FieldData data;
		int modifiers = in.readShort();
		int name_index = in.readShort();
		int type_index = in.readShort();
		// Both indexes are checked against the pool count first, so out-of-range values give an
		// IOException that names the index and the pool size.
		if (name_index < 1 || name_index > constantPoolCount)
			throw new IOException("Illegal name index for field entry: "+
					name_index+" of "+constantPoolCount);
		if (type_index < 1 || type_index > constantPoolCount)
			throw new IOException("Illegal type index for field entry: "+
					type_index+" of "+constantPoolCount);
		data = new FieldData (getUTF8Entry(name_index),
				getUTF8Entry(type_index),
				modifiers);
		// With READ_COMPILER the FieldData reads its own attribute list; in any other mode every
		// attribute is read and added.
		if (readMode == READ_COMPILER) {
			data.readAcknowledgedAttributes (in, this);
		} else {
			int attributeCount = in.readShort();
			for  (int i = 0; i < attributeCount; i++) {
				data.add (readAttribute (in));
			}
		}
		return data;
	}

	public MethodData readMethod (DataInputStream in, boolean linked2)
			throws IOException {
		MethodData data;
		int modifiers = in.readShort();
		int name_index	 = in.readShort();
		ByteString name = getUTF8Entry(name_index);
		ByteString descr = getUTF8Entry(in.readShort());
		data = linked2 ? new LinkedMethodData (name, descr, modifiers, (LinkedClassData)type)
				: new MethodData (name, descr, modifiers);
		int attributeCount = in.readShort();
		Attribute attribute;
		for  (int i = 0; i < attributeCount; i++) {
			attribute = readAttribute (in);
		// An Exceptions attribute is turned into the method's exceptions value rather than kept in
		// the attribute list; all others are added as they are.
		if (attribute instanceof ExceptionsAttribute) {
			data.exceptions = ((ExceptionsAttribute) attribute).getExceptions();
		} else
			data.add (attribute);
		}
		return data;
	}

	public Attribute readAttribute (DataInputStream in)
			throws IOException {
		int nameIndex = in.readShort();
		ByteString name = getUTF8Entry(nameIndex);
		// The length is read for every attribute so the stream is placed at the body; the Code,
		// LineNumberTable and Exceptions constructors read their bodies from the stream
		// themselves.
		int length = in.readInt();
		byte[] data;
		if (name.equals (CODE)) {
			return new RawCodeAttribute(this, in);
		} else if (name.equals (LINENUMBERTABLE)) {
			return new LineNumberTableAttribute (in);
		} else if (name.equals (MethodData.EXCEPTIONS)) {
			return new ExceptionsAttribute(this, in);
		} else {
			// readInt is signed, so a length of 2^31 or more arrives negative and is rejected
			// here.
			if (length < 0)
				throw new IOException ("Invalid length "+length+" for attribute "+name);
			try {
			data = readBytes (in, length);
			} catch (EOFException e) {
				throw new EOFException ("EOF while reading "+length+" long attribute "+name);
			}
			return new RawAttribute (name, data);
		}
	}

	/**
	 * Returns exactly length bytes or throws EOFException. The buffer starts at no more than 8192
	 * bytes and doubles up to length only as data arrives, so a large declared length is not
	 * allocated all at once. For length 20000 the sizes go 8192, 16384, then 20000.
	 */
	private static byte[] readBytes (DataInputStream in, int length)
			throws IOException {
		byte[] data = new byte[Math.min(length, 8192)];
		int pos = 0;
		while (pos < length) {
			if (pos == data.length) {
				byte newarr[] = new byte[(int) Math.min((long) length, (long) data.length * 2)];
				System.arraycopy (data, 0, newarr, 0, pos);
				data = newarr;
			}
			// read may return fewer bytes than asked for, so the loop continues until pos reaches
			// length.
			int n = in.read (data, pos, data.length - pos);
			if (n < 0)
				throw new EOFException();
			pos += n;
		}
		return data;
	}

	/**
	 * Reads one entry selected by its one-byte tag; pos is used only in the error message, and any
	 * tag not listed here gives an IOException.
	 */
	public static PoolEntry readEntry (DataInputStream in, int pos)
			throws IOException {
		int type = in.readByte();

		switch (type) {
		case 1: // UTF8
			// The length is unsigned, so strings up to 65535 bytes are read in full; the hash is
			// computed once and stored with the entry for bucket lookups.
			int length = in.readUnsignedShort();
			byte[] bytes = new byte[length];
			in.readFully(bytes);
			ByteString value = new ByteString (bytes);
			return new UTF8PoolEntry (value, value.hashCode());

		case 3: // integer
			return new IntegerPoolEntry(in.readInt());

		case 4: // float
			return new FloatPoolEntry(in.readFloat());

		case 5: // long
			return new LongPoolEntry(in.readLong());

		case 6: // double
			return new DoublePoolEntry(in.readDouble());

		case 7: // class
			return new ClassPoolEntry(in.readShort());

		case 8: // string
			return new StringPoolEntry(in.readShort());

		case 9: // field
			return new FieldPoolEntry(in.readShort(),
			                          in.readShort());

		case 10: // method
			return new MethodPoolEntry(in.readShort(),
			                           in.readShort());

		case 11: // interface method
			return new InterfaceMethodPoolEntry(
			                  in.readShort(), in.readShort());

		case 12: // name and type
			return new NameAndTypePoolEntry(
			                                in.readShort(), in.readShort());

		default:
			throw new IOException("Unsupported pool entry type (nr " + pos +
			                      "): " + type);
		}
	}

	/**
	 * The class entry index is stored on the UTF8 entry, so later calls for the same name return
	 * it without another search or a second class entry.
	 */
	public short getClassPoolIndex (ByteString data) {
		UTF8PoolEntry utfpe = getPoolEntry(data);
		if (utfpe.classEntryPos > 0) {
			return utfpe.classEntryPos;
		}
		ClassPoolEntry entry = new ClassPoolEntry (utfpe.pos);
		addPoolEntry (entry);
		utfpe.classEntryPos = entry.pos;
		return entry.pos;
	}

	/**
	 * Same scheme as getClassPoolIndex, with the string entry index stored on the UTF8 entry.
	 */
	public short getStringPoolIndex (ByteString data) {
		UTF8PoolEntry utfpe = getPoolEntry(data);
		if (utfpe.stringEntryPos > 0) {
			return utfpe.stringEntryPos;
		}
		StringPoolEntry entry = new StringPoolEntry (utfpe.pos);
		addPoolEntry (entry);
		utfpe.stringEntryPos = entry.pos;
		return entry.pos;
	}

	/**
	 * Finds or appends the UTF8 entry for data and returns its 1-based index.
	 */
	public short getPoolIndex (ByteString data) {
		return getPoolEntry (data).pos;
	}

	/**
	 * Entry objects handed out since the last init run up to CachePos; objects from before, up to
	 * CacheSize, are kept for reuse once init sets CachePos back to 0.
	 */
	private UTF8PoolEntry utf8Cache[] = new UTF8PoolEntry[10];
	private int utf8CachePos;
	private int utf8CacheSize;

	private NameAndTypePoolEntry nameAndTypeCache[] = new NameAndTypePoolEntry[10];
	private int nameAndTypeCachePos;
	private int nameAndTypeCacheSize;

	private FieldPoolEntry fieldEntryCache[] = new FieldPoolEntry[10];
	private int fieldEntryCachePos;
	private int fieldEntryCacheSize;

	private MethodPoolEntry methodEntryCache[] = new MethodPoolEntry[10];
	private int methodEntryCachePos;
	private int methodEntryCacheSize;

	/**
	 * Finds the UTF8 entry for data or creates and appends one. Bucket is hash & 0x1F, so hash 37
	 * goes to bucket 5. The walk moves past smaller hashes, stops at the first larger one, and on
	 * an equal hash compares each string with that hash; tmp is left on the node that the new
	 * entry must follow.
	 */
	private UTF8PoolEntry getPoolEntry (ByteString data) {
		UTF8PoolEntry next, tmp = null;
		int hash = data.hashCode();
		int codehash = hash & 0x1F;
		next = firstUTF8Entry[codehash];
string1:
		while (next != null) {
			if (next.hashCode < hash) {
				tmp = next;
				next = next.next;
				continue;
			} else {
				if (next.hashCode != hash) {
					break string1; // position found before reaching the end of list
				} else {
					// exact hash code match, word will be equal most of the time
					do { // might be more items with the same hash, not the same string
						tmp = next;
						if ((next.value == data) || next.value.equals (data)) {
							return next;
						}
						next = next.next;
					} while ((next != null) && (next.hashCode == hash));
				}
			}
		}
		// Here: tmp refers to the item before the new item
		UTF8PoolEntry entry; // only instantiate a new object if cache is exhausted
		// A new object is made only when every cached one is in use; otherwise the next cached
		// object is overwritten.
		if (utf8CachePos >= utf8CacheSize) {
			if (utf8CacheSize >= utf8Cache.length) {
				// Double the cache size:
				UTF8PoolEntry newarr[] = new UTF8PoolEntry[utf8Cache.length * 2];
				System.arraycopy (utf8Cache, 0, newarr, 0, utf8CacheSize);
				utf8Cache = newarr;
			}
			utf8Cache[utf8CachePos++] = entry = new UTF8PoolEntry();
			utf8CacheSize++;
		} else
			entry = utf8Cache[utf8CachePos++];
		entry.value = data;
		entry.hashCode = hash;
		// Class and string positions start at 0 so getClassPoolIndex and getStringPoolIndex create
		// those entries on first request.
		entry.stringEntryPos = entry.classEntryPos = 0;
		addPoolEntry (entry);
		// With no predecessor the entry becomes the bucket head; setting next to the old head also
		// covers an empty bucket, where the head is null.
		if (tmp == null) { // really the first in array?
			if (firstUTF8Entry[codehash] == null) { // no items in list yet?
				firstUTF8Entry[codehash] = entry;
				entry.next = null;
			} else {
				entry.next = firstUTF8Entry[codehash];
				firstUTF8Entry[codehash] = entry;
			}
		} else {
			// Before: tmp -> next
			// After:  tmp -> entry -> next
			entry.next = tmp.next;
			tmp.next = entry;
		}

		return entry;
	}

	/**
	 * Searches from the newest entry down for an equal integer and returns slot i as index i+1; an
	 * integer not yet present is appended.
	 */
	public short getPoolIndex (int data) {
		for (int i = constantPoolCount - 1; i >= 0; i--)
			if ((constantPool[i] instanceof IntegerPoolEntry) &&
			                ((IntegerPoolEntry)constantPool[i]).value == data) {
				return (short)(i + 1);
			}
		return addPoolEntry(new IntegerPoolEntry(data));
	}

	public short getPoolIndex (float data) {
		for (int i = constantPoolCount - 1; i >= 0; i--)
			if ((constantPool[i] instanceof FloatPoolEntry) &&
			                ((FloatPoolEntry)constantPool[i]).value == data) {
				return (short)(i + 1);
			}
		return addPoolEntry(new FloatPoolEntry(data));
	}

	public short getPoolIndex (double data) {
		// the second slot of a double entry is found first, its index equals the entry's pos
		for (int i = constantPoolCount - 1; i >= 0; i--)
			if ((constantPool[i] instanceof DoublePoolEntry) &&
			                ((DoublePoolEntry)constantPool[i]).value == data) {
				return (short)i;
			}
		// Added twice to take two slots; with 4 slots in use the entry fills slots 5 and 6, pos
		// ends at 6 and is moved back to 5, the index returned.
		DoublePoolEntry entry = new DoublePoolEntry(data);
		addPoolEntry(entry);
		addPoolEntry(entry);
		entry.pos--;
		return entry.pos;
	}

	public short getPoolIndex (long data) {
		// the second slot of a long entry is found first, its index equals the entry's pos
		for (int i = constantPoolCount - 1; i >= 0; i--)
			if ((constantPool[i] instanceof LongPoolEntry) &&
			                ((LongPoolEntry)constantPool[i]).value == data) {
				return (short)i;
			}
		LongPoolEntry entry = new LongPoolEntry(data);
		addPoolEntry(entry);
		addPoolEntry(entry);
		entry.pos--;
		return entry.pos;
	}

	public short getInterfaceMethodPoolIndex (ByteString classData,
	                ByteString methodNameData, ByteString coded) {
		short classNameIndex = getClassPoolIndex (classData);
		short nameAndTypeIndex = getNameAndTypePoolIndex (methodNameData,coded);
		InterfaceMethodPoolEntry t;
		// The class and name-and-type indexes above may have added entries, so the search runs
		// over the pool as it is after those calls.
		for (int i = constantPoolCount - 1; i >= 0; i--)
			if (constantPool[i] instanceof InterfaceMethodPoolEntry) {
				t = (InterfaceMethodPoolEntry)constantPool[i];
				if ((t.classDataIndex == classNameIndex) &&
				                (t.nameAndTypeIndex == nameAndTypeIndex)) {
					return (short)(i + 1);
				}
			}
		InterfaceMethodPoolEntry entry =
		                new InterfaceMethodPoolEntry (classNameIndex,
		                                              nameAndTypeIndex);

		return addPoolEntry(entry);
	}

	public short getMethodPoolIndex (ByteString classData,
	                                 ByteString methodNameData, ByteString coded) {
		short classNameIndex = getClassPoolIndex (classData);
		short nameAndTypeIndex = getNameAndTypePoolIndex (methodNameData,coded);
		MethodPoolEntry t,entry;
		// Duplicates are found through the method side list, so a method entry read from a class
		// file is not matched here.
		for (int i = methodEntryCount - 1; i >= 0; i--) {
			t = methodEntries[i];
			if ((t.classDataIndex == classNameIndex) &&
			                (t.nameAndTypeIndex == nameAndTypeIndex)) {
				return methodEntries[i].pos;
			}
		}
		// Reuses a cached MethodPoolEntry when one is free; otherwise grows the cache by doubling
		// and creates one.
		if (methodEntryCachePos >= methodEntryCacheSize) {
			if (methodEntryCacheSize >= methodEntryCache.length) {
				// Double size of cache:
				MethodPoolEntry newarr[] = new MethodPoolEntry[methodEntryCache.length*2];
				System.arraycopy (methodEntryCache, 0, newarr, 0, methodEntryCacheSize);
				methodEntryCache = newarr;
			}
			methodEntryCache[methodEntryCachePos++] = entry = new MethodPoolEntry();
			methodEntryCacheSize++;
		} else 
			entry = methodEntryCache[methodEntryCachePos++];
		entry.classDataIndex = classNameIndex;
		entry.nameAndTypeIndex = nameAndTypeIndex;
		short ret = addPoolEntry(entry);
		// Extend method array if necessary:
		if (methodEntryCount >= methodEntries.length) {
			MethodPoolEntry newarr[] = new MethodPoolEntry[methodEntries.length*2];
			System.arraycopy (methodEntries, 0, newarr, 0, methodEntryCount);
			methodEntries = newarr;
		}
		methodEntries[methodEntryCount++] = entry;
		return ret;
	}

	/**
	 * Name and descriptor are resolved to UTF8 indexes first; an entry is a match only when both
	 * indexes are equal.
	 */
	private short getNameAndTypePoolIndex (ByteString name, ByteString type) {
		NameAndTypePoolEntry v;
		short nameIndex = getPoolIndex(name);
		short typeIndex = getPoolIndex(type);
		for (int i = nameAndTypeEntryCount - 1; i >= 0; i--) {
			v = nameAndTypeEntries[i];
			if ((v.nameIndex == nameIndex) && (v.typeIndex == typeIndex)) {
				return nameAndTypeEntries[i].pos;
			}
		}
		NameAndTypePoolEntry entry;
		// Same cache reuse as for method entries.
		if (nameAndTypeCachePos >= nameAndTypeCacheSize) {
			if (nameAndTypeCacheSize >= nameAndTypeCache.length) {
				NameAndTypePoolEntry newarr[] = new NameAndTypePoolEntry[nameAndTypeCache.length*2];
				System.arraycopy (nameAndTypeCache, 0, newarr, 0, nameAndTypeCacheSize);
				nameAndTypeCache = newarr;
			}
			nameAndTypeCache[nameAndTypeCachePos++] = entry = new NameAndTypePoolEntry();
			nameAndTypeCacheSize++;
		} else
			entry = nameAndTypeCache[nameAndTypeCachePos++];
		entry.nameIndex = nameIndex;
		entry.typeIndex = typeIndex;
		addPoolEntry(entry);
		// Extend name and type array if necessary:
		if (nameAndTypeEntryCount >= nameAndTypeEntries.length) {
			NameAndTypePoolEntry newarr[] = new NameAndTypePoolEntry[nameAndTypeEntries.length*2];
			System.arraycopy (nameAndTypeEntries, 0, newarr, 0, nameAndTypeEntryCount);
			nameAndTypeEntries = newarr;
		}
		nameAndTypeEntries[nameAndTypeEntryCount++] = entry;
		return entry.pos;
	}

	public short getFieldPoolIndex (ByteString classData,
	                                ByteString fieldName, ByteString coded) {
		FieldPoolEntry t,entry;
		// The class and name-and-type entries are resolved first, so their indexes can be compared
		// with those stored in recorded field entries.
		short typeIndex = getClassPoolIndex (classData);
		short valueIndex = getNameAndTypePoolIndex (fieldName,coded);
		for (int i = fieldEntryCount - 1; i >= 0; i--) {
			t = fieldEntries[i];
			if ((t.classDataIndex == typeIndex) &&
			                (t.nameAndTypeIndex == valueIndex)) {
				return fieldEntries[i].pos;
			}
		}
		if (fieldEntryCachePos >= fieldEntryCacheSize) {
			if (fieldEntryCacheSize >= fieldEntryCache.length) {
				FieldPoolEntry newarr[] = new FieldPoolEntry[fieldEntryCache.length*2];
				System.arraycopy (fieldEntryCache, 0, newarr, 0, fieldEntryCacheSize);
				fieldEntryCache = newarr;
			}
			fieldEntryCache[fieldEntryCachePos++] = entry = new FieldPoolEntry();
			fieldEntryCacheSize++;
		} else
			entry = fieldEntryCache[fieldEntryCachePos++];
		entry.classDataIndex = typeIndex;
		entry.nameAndTypeIndex = valueIndex;
		addPoolEntry(entry);
		// Extend field array if necessary:
		if (fieldEntryCount >= fieldEntries.length) {
			FieldPoolEntry newarr[] = new FieldPoolEntry[fieldEntries.length*2];
			System.arraycopy (fieldEntries, 0, newarr, 0, fieldEntryCount);
			fieldEntries = newarr;
		}
		fieldEntries[fieldEntryCount++] = entry;
		return entry.pos;
	}

	/**
	 * Appends entry, doubling the array when full, and stores its 1-based index in both entry.pos
	 * and the return value; with 3 slots used, the entry becomes index 4.
	 */
	public short addPoolEntry (PoolEntry entry) {
		if (constantPoolCount >= constantPool.length) {
			PoolEntry newConstantPool[] = new PoolEntry[constantPool.length*2];
			System.arraycopy (constantPool, 0, newConstantPool, 0, constantPoolCount);
			constantPool = newConstantPool;
		}
		constantPool[constantPoolCount++] = entry;
		short pos = (short) constantPoolCount;
		entry.pos = pos;

		return pos;
	}

	/**
	 * A null fields array is written as a count of zero; each field writes itself through this
	 * object and may add pool entries.
	 */
	public void writeFieldData (InteractiveByteArrayOutputStream out)
	                throws IOException, CompilationException {
		if (type.fields == null) {
			out.writeShort(0);
		} else {
			out.writeShort((short) type.fieldCount);
			for (int i = 0; i < type.fieldCount; i++)
				type.fields[i].write(this, out);
		}
	}

	/**
	 * Same as writeFieldData, for methods.
	 */
	public void writeMethodData (InteractiveByteArrayOutputStream out)
	                throws IOException, CompilationException {
		if (type.methods == null) {
			out.writeShort(0);
		} else {
			out.writeShort((short) type.methodCount);
			for (int i = 0; i < type.methodCount; i++) {
				type.methods[i].write(this, out);
			}
		}
	}

	/**
	 * read() stops after the pool for READ_ATTRIBUTES_ONLY, readField lets the field read its own
	 * attributes for READ_COMPILER, and any other value reads all attributes.
	 */
	public static final int READ_ATTRIBUTES_ONLY = 1, READ_COMPILER = 2,
	                       READ_FULLY = 3;

	/**
	 * Looks up nine strings with "()V" three times; the second and third lookups find the first
	 * entry, so the pool ends with seven UTF8 entries.
	 */
	public static void main (String[] args) {
		ClassSerialization dummy = new ClassSerialization();
		dummy.init (new ClassData());
		dummy.getPoolEntry (new ByteString("A"));
		dummy.getPoolEntry (new ByteString("()V"));
		dummy.getPoolEntry (new ByteString("D"));
		dummy.getPoolEntry (new ByteString("C"));
		dummy.getPoolEntry (new ByteString("B"));
		dummy.getPoolEntry (new ByteString("()V"));
		dummy.getPoolEntry (new ByteString("F"));
		dummy.getPoolEntry (new ByteString("E"));
		dummy.getPoolEntry (new ByteString("()V"));
	}

	/**
	 * Checks that each reference entry points at an entry of the kind it needs, with the stored
	 * 1-based indexes turned into slots by subtracting 1; the VerifyError message gives the
	 * 0-based slot.
	 */
	public void verifyConstantPool() {
		PoolEntry poolentry;
		for (int i=0; i<constantPoolCount; i++) {
			poolentry = constantPool[i];
			if (poolentry instanceof MethodPoolEntry) {
				if ( !(constantPool[((MethodPoolEntry)poolentry).classDataIndex-1]
				                instanceof ClassPoolEntry) ||
				                !(constantPool[((MethodPoolEntry)poolentry).nameAndTypeIndex-1]
				                                instanceof NameAndTypePoolEntry)
				   )
					throw new VerifyError ("Corrupt method entry: "+i);
			} else if (poolentry instanceof InterfaceMethodPoolEntry) {
				if (  !(constantPool[((InterfaceMethodPoolEntry)poolentry).classDataIndex-1]
				                instanceof ClassPoolEntry) ||
				                !(constantPool[((InterfaceMethodPoolEntry)poolentry).nameAndTypeIndex-1]
				                                instanceof NameAndTypePoolEntry)
				   )
					throw new VerifyError ("Corrupt interface method entry: "+i);
			} else if (poolentry instanceof FieldPoolEntry) {
				if (  !(constantPool[((FieldPoolEntry)poolentry).classDataIndex-1]
				                instanceof ClassPoolEntry) ||
				                !(constantPool[((FieldPoolEntry)poolentry).nameAndTypeIndex-1]
				                                instanceof NameAndTypePoolEntry)
				   )
					throw new VerifyError ("Corrupt field entry: "+i);
			} else if (poolentry instanceof ClassPoolEntry) {
				if (  !(constantPool[((ClassPoolEntry)poolentry).classNameIndex-1]
				                instanceof UTF8PoolEntry)
				   )
					throw new VerifyError ("Corrupt class entry: "+i);
			} else if (poolentry instanceof StringPoolEntry) {
				if (  !(constantPool[((StringPoolEntry)poolentry).index-1]
				                instanceof UTF8PoolEntry)
				   )
					throw new VerifyError ("Corrupt string entry: "+i);
			}  else if (poolentry instanceof NameAndTypePoolEntry) {
				if (  !(constantPool[((NameAndTypePoolEntry)poolentry).nameIndex-1]
				                instanceof UTF8PoolEntry)
				   ||
				                !(constantPool[((NameAndTypePoolEntry)poolentry).typeIndex-1]
				                                instanceof UTF8PoolEntry)
				   )
					throw new VerifyError ("Corrupt name and type entry: "+i);
			}
		}
	}

	/**
	 * Scans class entries in pool order and returns the first class name starting with p, or null
	 * if none does.
	 */
	public ByteString accessesPackage (ByteString p) {
		ByteString tmp;
		for (int i = 0; i < constantPoolCount; i++) {
			if (constantPool[i] instanceof ClassPoolEntry) {
				tmp = getUTF8Entry ((( ClassPoolEntry) constantPool[i]).classNameIndex);
				if (tmp.startsWith(p)) {
					return tmp;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the backing array itself; only the first getConstantPoolCount() slots are
	 * meaningful.
	 */
	public PoolEntry[] getConstantPool() {
		return constantPool;
	}

	public int getConstantPoolCount() {
		return constantPoolCount;
	}

	/**
	 * Links entries that were read from a stream into the hash buckets, so later lookups reuse
	 * them instead of appending copies. Each entry is put in hash order within its bucket, keyed
	 * on the value's hashCode.
	 */
	public void initUTF8EntryTable() {
		for (int i = 0; i < constantPoolCount; i++) {
			if (constantPool[i] instanceof UTF8PoolEntry) {
				UTF8PoolEntry tmp = (UTF8PoolEntry)constantPool[i];
				ByteString data = tmp.getValue();
				int hash = data.hashCode();
				int codehash = hash & 0x1F;
				UTF8PoolEntry next = firstUTF8Entry[codehash];
				UTF8PoolEntry current = null;
				while ((next != null) && (next.value.hashCode() < hash)) {
					current = next;
					next = next.next;
				}
				if (next != null)
					tmp.next = next;
				if (current == null) {
					firstUTF8Entry[codehash] = tmp;
				} else
					current.next = tmp;
			}
		}
		// Second pass: each class entry's index is stored on the UTF8 entry it names, so
		// getClassPoolIndex returns the existing class entry.
		for (int i = 0; i < constantPoolCount; i++) {
			if (constantPool[i] instanceof ClassPoolEntry) {
				ClassPoolEntry tmp = (ClassPoolEntry)constantPool[i];
				((UTF8PoolEntry)constantPool[tmp.classNameIndex - 1]).classEntryPos = (short)(i + 1);
			}
		}
	}                                                                               
}
