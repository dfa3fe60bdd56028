/*
 * Builds the body of a JVM method by appending instruction bytes to a shared
 * InteractiveByteArrayOutputStream, resolving class, field, method and constant references through
 * the pool index lookups of a ClassSerialization. Each typed writer emits its bytes and adjusts
 * currentStackDepth, with maxStack recording the peak, while the local variable writers raise
 * maxLocals to cover the slots they touch. Positions are kept relative to the stream position
 * captured at construction, so a branch offset written as a placeholder can be patched later
 * through writeShortAtPos. Exception regions and packed line number entries are collected
 * alongside the code for the caller to read back.
 */
package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extending OutputStream lets raw bytes be mixed with the typed writers; the raw write overloads
 * forward straight to out and leave the stack and locals counters alone.
 */
public class CodeOutputStream extends OutputStream {
    /**
     * Internal-form names and descriptors, slash separated, in the shape the pool lookups of
     * ClassSerialization are given elsewhere in this class.
     */
    static final ByteString JAVA_LANG_CLASS = new ByteString("java/lang/Class");
    static final ByteString GETNAME = new ByteString("getName");
    static final ByteString JAVA_LANG_STRING_RETURN = new ByteString("()Ljava/lang/String;");
    static final ByteString INIT = new ByteString("<init>");

    public static final ByteString JAVA_LANG_OBJECT = new ByteString("java/lang/Object");
    static final ByteString JAVA_LANG_NUMBER = new ByteString("java/lang/Number");
    /**
     * Holds bytes written before this object was created as well; offset marks where this code
     * begins inside it.
     */
    protected InteractiveByteArrayOutputStream out;
    /**
     * Supplies the constant pool indices for every class, field, method and constant reference
     * written here.
     */
    protected ClassSerialization type;
    /**
     * Count of local slots needed so far; setMaxLocals refuses to lower it and ensureMaxLocals
     * only raises it.
     */
    protected int maxLocals;
    /**
     * Peak of currentStackDepth, raised in addCurrentStackDepth; setMaxStack can overwrite it.
     */
    protected int maxStack;
    /**
     * Stream position at construction; getPosition, setPosition and line number entries are all
     * measured from here.
     */
    protected int offset;
    /**
     * Operand stack slots in use according to the writers' accounting, with long and double values
     * counted as two slots.
     */
    protected int currentStackDepth;
    protected List exceptions;
    /**
     * Each entry packs the code position in the high 16 bits and the source line in the low 16;
     * only the first lineNumberLength entries are in use.
     */
    protected int[] lineNumbers;
    protected int lineNumberLength;

    /**
     * Snapshotting out.getPos() here makes getPosition return zero for the first instruction byte
     * of this code.
     */
    public CodeOutputStream(InteractiveByteArrayOutputStream out, ClassSerialization type) {
        this.out = out;
        this.type = type;
        this.offset = out.getPos();
    }

    /**
     * Regions are kept in insertion order; the list is created on first use, so code without
     * handlers allocates nothing.
     */
    public void addException(ExceptionRegion region) {
        if (this.exceptions == null) {
            this.exceptions = new ArrayList();
        }
        this.exceptions.add(region);
    }

    /**
     * With nothing added this returns the shared immutable empty list; otherwise it returns the
     * live list, so later addException calls show through it.
     */
    public List getExceptions() {
        if (this.exceptions == null) {
            return Collections.EMPTY_LIST;
        }
        return this.exceptions;
    }

    public ClassSerialization getSerialization() {
        return this.type;
    }

    /**
     * Slots 0 to 3 have single-byte forms (42 to 45); other slots use 25 followed by the slot, one
     * byte below 256, otherwise preceded by 196 with a two-byte slot. Example: slot 7 gives the
     * bytes 25, 7; slot 300 gives 196, 25, then 300 as a short. Pushes one slot and makes
     * maxLocals at least index + 1.
     */
    public void writeLoadObject(int index) throws IOException {
        if (this.maxLocals <= index) {
            setMaxLocals(index + 1);
        }
        if (index == 0) {
            this.out.write(42);
        }
        else if (index == 1) {
            this.out.write(43);
        }
        else if (index == 2) {
            this.out.write(44);
        }
        else if (index == 3) {
            this.out.write(45);
        }
        else {
            // The prefix byte must come before the instruction byte, which is why the index >= 256
            // test is made twice.
            if (index >= 256) {
                this.out.write(196);
            }
            this.out.write(25);
            if (index >= 256) {
                this.out.writeShort(index);
            }
            else {
                this.out.write((byte) index);
            }
        }
        addCurrentStackDepth(1);
    }

    /**
     * Same slot encoding as writeLoadObject with bytes 75 to 78 and 58; pops one slot, so a value
     * must already be counted on the stack or decreaseStackDepth throws.
     */
    public void writeStoreObject(int index) throws IOException {

        if (this.maxLocals <= index) {
            setMaxLocals(index + 1);
        }

        if (index == 0) {
            this.out.write(75);
        }
        else if (index == 1) {
            this.out.write(76);
        }
        else if (index == 2) {
            this.out.write(77);
        }
        else if (index == 3) {
            this.out.write(78);
        }
        else {
            if (index >= 256) {
                this.out.write(196);
            }
            this.out.write(58);
            if (index >= 256) {
                this.out.writeShort(index);
            }
            else {
                this.out.write((byte) index);
            }
        }
        decreaseStackDepth(1);
    }

    /**
     * Consumes the reference on top of the stack.
     */
    public void writeThrow() throws IOException {
        this.out.write(191);
        decreaseStackDepth(1);
    }

    /**
     * Same slot encoding with bytes 26 to 29 and 21; pushes one slot.
     */
    public void writeLoadInteger(int index) throws IOException {
        if (this.maxLocals <= index) {
            setMaxLocals(index + 1);
        }
        if (index == 0) {
            this.out.write(26);
        }
        else if (index == 1) {
            this.out.write(27);
        }
        else if (index == 2) {
            this.out.write(28);
        }
        else if (index == 3) {
            this.out.write(29);
        }
        else {
            if (index >= 256) {
                this.out.write(196);
            }
            this.out.write(21);
            if (index >= 256) {
                this.out.writeShort(index);
            }
            else {
                this.out.write((byte) index);
            }
        }

        addCurrentStackDepth(1);
    }

    /**
     * Same slot encoding with bytes 59 to 62 and 54; pops one slot.
     */
    public void writeStoreInteger(int index) throws IOException {
        if (this.maxLocals <= index) {
            setMaxLocals(index + 1);
        }
        if (index == 0) {
            this.out.write(59);
        }
        else if (index == 1) {
            this.out.write(60);
        }
        else if (index == 2) {
            this.out.write(61);
        }
        else if (index == 3) {
            this.out.write(62);
        }
        else {
            if (index >= 256) {
                this.out.write(196);
            }
            this.out.write(54);
            if (index >= 256) {
                this.out.writeShort(index);
            }
            else {
                this.out.write((byte) index);
            }
        }

        decreaseStackDepth(1);
    }

    /**
     * Same slot encoding with bytes 67 to 70 and 56; pops one slot.
     */
    public void writeStoreFloat(int index) throws IOException {
        if (this.maxLocals <= index) {
            setMaxLocals(index + 1);
        }
        if (index == 0) {
            this.out.write(67);
        }
        else if (index == 1) {
            this.out.write(68);
        }
        else if (index == 2) {
            this.out.write(69);
        }
        else if (index == 3) {
            this.out.write(70);
        }
        else {
            if (index >= 256) {
                this.out.write(196);
            }
            this.out.write(56);
            if (index >= 256) {
                this.out.writeShort(index);
            }
            else {
                this.out.write((byte) index);
            }
        }

        decreaseStackDepth(1);
    }

    /**
     * The value occupies two local slots, index and index + 1, so maxLocals must reach index + 2;
     * storing at slot 4 makes it at least 6. Uses bytes 63 to 66 and 55 and pops two stack slots.
     */
    public void writeStoreLong(int index) throws IOException {
        if (this.maxLocals <= index + 1) {
            setMaxLocals(index + 2);
        }
        if (index == 0) {
            this.out.write(63);
        }
        else if (index == 1) {
            this.out.write(64);
        }
        else if (index == 2) {
            this.out.write(65);
        }
        else if (index == 3) {
            this.out.write(66);
        }
        else {
            if (index >= 256) {
                this.out.write(196);
            }
            this.out.write(55);
            if (index >= 256) {
                this.out.writeShort(index);
            }
            else {
                this.out.write((byte) index);
            }
        }

        decreaseStackDepth(2);
    }

    /**
     * Two-slot store like writeStoreLong, using bytes 71 to 74 and 57; pops two stack slots.
     */
    public void writeStoreDouble(int index) throws IOException {
        if (this.maxLocals <= index + 1) {
            setMaxLocals(index + 2);
        }
        if (index == 0) {
            this.out.write(71);
        }
        else if (index == 1) {
            this.out.write(72);
        }
        else if (index == 2) {
            this.out.write(73);
        }
        else if (index == 3) {
            this.out.write(74);
        }
        else {
            if (index >= 256) {
                this.out.write(196);
            }
            this.out.write(57);
            if (index >= 256) {
                this.out.writeShort(index);
            }
            else {
                this.out.write((byte) index);
            }
        }
        decreaseStackDepth(2);
    }

    /**
     * Two-slot load: maxLocals is raised to index + 2 and two stack slots are pushed; bytes 30 to
     * 33 and 22.
     */
    public void writeLoadLong(int index) throws IOException {
        if (this.maxLocals <= index + 1) {
            setMaxLocals(index + 2);
        }
        if (index == 0) {
            this.out.write(30);
        }
        else if (index == 1) {
            this.out.write(31);
        }
        else if (index == 2) {
            this.out.write(32);
        }
        else if (index == 3) {
            this.out.write(33);
        }
        else {
            if (index >= 256) {
                this.out.write(196);
            }
            this.out.write(22);
            if (index >= 256) {
                this.out.writeShort(index);
            }
            else {
                this.out.write((byte) index);
            }
        }

        addCurrentStackDepth(2);
    }

    /**
     * Two-slot load like writeLoadLong, using bytes 38 to 41 and 24.
     */
    public void writeLoadDouble(int index) throws IOException {
        if (this.maxLocals <= index + 1) {
            setMaxLocals(index + 2);
        }
        if (index == 0) {
            this.out.write(38);
        }
        else if (index == 1) {
            this.out.write(39);
        }
        else if (index == 2) {
            this.out.write(40);
        }
        else if (index == 3) {
            this.out.write(41);
        }
        else {
            if (index >= 256) {
                this.out.write(196);
            }
            this.out.write(24);
            if (index >= 256) {
                this.out.writeShort(index);
            }
            else {
                this.out.write((byte) index);
            }
        }

        addCurrentStackDepth(2);
    }

    /**
     * One-slot load using bytes 34 to 37 and 23.
     */
    public void writeLoadFloat(int index) throws IOException {
        if (this.maxLocals <= index) {
            setMaxLocals(index + 1);
        }

        if (index == 0) {
            this.out.write(34);
        }
        else if (index == 1) {
            this.out.write(35);
        }
        else if (index == 2) {
            this.out.write(36);
        }
        else if (index == 3) {
            this.out.write(37);
        }
        else {
            if (index >= 256) {
                this.out.write(196);
            }
            this.out.write(23);
            if (index >= 256) {
                this.out.writeShort(index);
            }
            else {
                this.out.write((byte) index);
            }
        }
        addCurrentStackDepth(1);
    }

    /**
     * Pushes local index as an object: reference types load directly, primitive types are boxed by
     * creating the wrapper, duplicating it and passing the loaded value to its constructor, and
     * boolean pushes one of the two shared Boolean constants. Each supported case nets one slot on
     * the stack; any other primitive raises RuntimeException.
     */
    public void writeLoadObject(int index, Class type) throws IOException {
        if (!type.isPrimitive()) {
            writeLoadObject(index);
        }
        else {
            // Stack trace for int: new +1, dup +1, load +1, then the constructor call with
            // stackSize 1 pops the argument and the duplicated reference, leaving one Integer; the
            // peak is three slots above the start.
            if (type == Integer.TYPE) {
                writeNew(new ByteString("java/lang/Integer"));
                writeDuplicate();
                writeLoadInteger(index);
                writeInvokeSpecialMethod(new ByteString("java/lang/Integer"), INIT, new ByteString("(I)V"), 1);
            }
            else {
                if (type == Byte.TYPE) {
                    writeNew(new ByteString("java/lang/Byte"));
                    writeDuplicate();
                    writeLoadInteger(index);
                    // The narrowing byte goes through write, which leaves the counter alone; the
                    // value still takes one slot, so the count stays right.
                    write(145);
                    writeInvokeSpecialMethod(new ByteString("java/lang/Byte"), INIT, new ByteString("(B)V"), 1);
                }
                else {
                    if (type == Short.TYPE) {
                        writeNew(new ByteString("java/lang/Short"));
                        writeDuplicate();
                        writeLoadInteger(index);
                        write(147);
                        writeInvokeSpecialMethod(new ByteString("java/lang/Short"), INIT, new ByteString("(S)V"), 1);
                    }
                    else {
                        if (type == Character.TYPE) {
                            writeNew(new ByteString("java/lang/Character"));
                            writeDuplicate();
                            writeLoadInteger(index);
                            write(146);
                            writeInvokeSpecialMethod(new ByteString("java/lang/Character"), INIT, new ByteString("(C)V"), 1);
                        }
                        else {
                            if (type == Long.TYPE) {
                                writeNew(new ByteString("java/lang/Long"));
                                writeDuplicate();
                                writeLoadLong(index);
                                // stackSize 2 because the long argument takes two slots; together
                                // with the receiver three slots are popped, leaving the single
                                // Long.
                                writeInvokeSpecialMethod(new ByteString("java/lang/Long"), INIT, new ByteString("(J)V"), 2);
                                if (this.maxLocals <= index + 1) {
                                    setMaxLocals(index + 2);
                                }
                            }
                            else {
                                if (type == Double.TYPE) {
                                    writeNew(new ByteString("java/lang/Double"));
                                    writeDuplicate();
                                    writeLoadDouble(index);
                                    writeInvokeSpecialMethod(new ByteString("java/lang/Double"), INIT, new ByteString("(D)V"), 2);
                                    if (this.maxLocals <= index + 1) {
                                        setMaxLocals(index + 2);
                                    }
                                }
                                else {
                                    if (type == Float.TYPE) {
                                        writeNew(new ByteString("java/lang/Float"));
                                        writeDuplicate();
                                        writeLoadFloat(index);
                                        writeInvokeSpecialMethod(new ByteString("java/lang/Float"), INIT, new ByteString("(F)V"), 1);
                                    }
                                    else {
                                        if (type == Long.TYPE) {
                                            writeNew(new ByteString("java/lang/Short"));
                                            writeDuplicate();
                                            writeLoadInteger(index);
                                            write(147);
                                            writeInvokeSpecialMethod(new ByteString("java/lang/Short"), INIT, new ByteString("(S)V"), 1);
                                        }
                                        else {
                                            if (type == Boolean.TYPE) {
                                                // Stack trace: load +1, the branch pops it, TRUE
                                                // pushes +1, and after the goto the count is lowered
                                                // by one before FALSE pushes +1, ending one slot up.
                                                writeLoadInteger(index);
                                                // The offset 9 spans the 3-byte branch, the 3-byte
                                                // TRUE load and the 3-byte goto, so a taken branch
                                                // lands on the FALSE load.
                                                writeIf(153, 9, false);
                                                writeGetStatic2(new ByteString("java/lang/Boolean"), new ByteString("TRUE"), new ByteString("Ljava/lang/Boolean;"), false);
                                                // The offset 6 spans the goto itself and the 3-byte
                                                // FALSE load, landing just past it.
                                                writeGoto(6);
                                                // Both loads push a slot but only one runs, so one
                                                // push is taken back to keep the tracked depth at a
                                                // single result.
                                                decreaseStackDepth(1);
                                                writeGetStatic2(new ByteString("java/lang/Boolean"), new ByteString("FALSE"), new ByteString("Ljava/lang/Boolean;"), false);
                                            }
                                            else {
                                                throw new RuntimeException("Unsupported conversion: " + type);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Covers the one-slot cases; the two-slot types have already raised maxLocals to index
            // + 2.
            if (this.maxLocals <= index) {
                setMaxLocals(index + 1);
            }
        }
    }

    /**
     * Converts the Object on top of the stack to type: void discards it, reference types get a
     * checked cast on the slash-separated name (java.util.List becomes java/util/List), and
     * primitives are cast to Number, Character or Boolean and unboxed by a virtual call.
     */
    public void writeConvertToType(Class type) throws IOException {
        if (type == Void.TYPE) {
            writePop();
        }
        else if (!type.isPrimitive()) {
            ByteString name = new ByteString(type.getName()).replace('.', '/');
            writeCastCheck(name);
        }
        else if (type == Integer.TYPE) {
            writeCastCheck(JAVA_LANG_NUMBER);
            // stackSize -1 becomes 0 once the receiver is counted, so the reference is replaced by
            // the int with no net change.
            writeInvokeMethod(JAVA_LANG_NUMBER, new ByteString("intValue"), new ByteString("()I"), -1);
        }
        else if (type == Byte.TYPE) {
            writeCastCheck(JAVA_LANG_NUMBER);
            writeInvokeMethod(JAVA_LANG_NUMBER, new ByteString("byteValue"), new ByteString("()B"), -1);
        }
        else if (type == Short.TYPE) {
            writeCastCheck(JAVA_LANG_NUMBER);
            writeInvokeMethod(JAVA_LANG_NUMBER, new ByteString("shortValue"), new ByteString("()S"), -1);
        }
        else if (type == Character.TYPE) {
            writeCastCheck(new ByteString("java/lang/Character"));
            writeInvokeMethod(new ByteString("java/lang/Character"), new ByteString("charValue"), new ByteString("()C"), -1);
        }
        else if (type == Long.TYPE) {
            writeCastCheck(JAVA_LANG_NUMBER);
            // -2 becomes -1: the one-slot reference is replaced by a two-slot long, raising the
            // depth by one.
            writeInvokeMethod(JAVA_LANG_NUMBER, new ByteString("longValue"), new ByteString("()J"), -2);
        }
        else if (type == Float.TYPE) {
            writeCastCheck(JAVA_LANG_NUMBER);
            writeInvokeMethod(JAVA_LANG_NUMBER, new ByteString("floatValue"), new ByteString("()F"), -1);
        }
        else if (type == Double.TYPE) {
            writeCastCheck(JAVA_LANG_NUMBER);
            writeInvokeMethod(JAVA_LANG_NUMBER, new ByteString("doubleValue"), new ByteString("()D"), -2);
        }
        else if (type == Boolean.TYPE) {
            writeCastCheck(new ByteString("java/lang/Boolean"));
            writeInvokeMethod(new ByteString("java/lang/Boolean"), new ByteString("booleanValue"), new ByteString("()Z"), -1);
        }
        else {
            throw new RuntimeException("Unsupported type: " + type);
        }
    }

    public void writeLoadNull() throws IOException {
        this.out.write(1);
        addCurrentStackDepth(1);
    }

    /**
     * Discards one slot; the double pop below discards two.
     */
    public void writePop() throws IOException {
        this.out.write(87);
        decreaseStackDepth(1);
    }

    /**
     * Every counted push goes through here, so maxStack keeps the highest depth reached; the new
     * peak is stored through a short cast.
     */
    public void addCurrentStackDepth(int length) {
        this.currentStackDepth += length;
        if (this.currentStackDepth > this.maxStack) {
            this.maxStack = (short) this.currentStackDepth;

        }
    }

    /**
     * Throws InternalError instead of letting the count go negative, which surfaces a writer
     * sequence that pops values it never pushed; the lowered value is already in the field when it
     * throws.
     */
    public void decreaseStackDepth(int amount) {
        this.currentStackDepth -= amount;

        if (this.currentStackDepth < 0) {
            throw new InternalError("Stack depth was below zero (" + this.currentStackDepth + ")");

        }
    }

    public void writeDoublePop() throws IOException {
        this.out.write(88);
        decreaseStackDepth(2);
    }

    /**
     * Pops array, index and value; the subtraction is direct, so unlike decreaseStackDepth it
     * never throws on underflow.
     */
    public void writeObjectArrayStore() throws IOException {
        this.out.write(83);
        this.currentStackDepth -= 3;
    }

    /**
     * Duplicates the top slot; writeDuplicate2 below adds two slots.
     */
    public void writeDuplicate() throws IOException {
        this.out.write(89);
        addCurrentStackDepth(1);
    }

    public void writeDuplicate2() throws IOException {
        this.out.write(92);
        addCurrentStackDepth(2);
    }

    /**
     * stackSize is argument slots minus result slots; adding one for the receiver gives the net
     * slots removed. Example: a (I)V constructor passes 1, so 2 slots are popped; a ()J call
     * passes -2, giving -1, so one slot is added.
     */
    public void writeInvokeSpecialMethod(ByteString className, ByteString methodName, ByteString args, int stackSize) throws IOException {
        short methodIndex = this.type.getMethodPoolIndex(className, methodName, args);
        this.out.write(183);
        this.out.writeShort(methodIndex);
        stackSize++;
        if (stackSize < 0) {
            addCurrentStackDepth(-stackSize);
        }
        else {
            decreaseStackDepth(stackSize);
        }
    }

    /**
     * Returns the code-relative position of the two-byte offset, so a forward jump can be written
     * with a placeholder and fixed with writeShortAtPos once the target is known. The stack count
     * is unchanged.
     */
    public int writeGoto(int offset) throws IOException {
        this.out.write(167);
        this.out.writeShort(offset);
        return getPosition() - 2;
    }

    /**
     * Same placeholder contract as writeGoto; the stack count is not adjusted.
     */
    public int writeJSR(int offset) throws IOException {
        this.out.write(168);
        this.out.writeShort(offset);
        return getPosition() - 2;
    }

    /**
     * There is no receiver, so stackSize is subtracted as given; the direct subtraction skips both
     * the underflow check and the maxStack update.
     */
    public void writeInvokeStaticMethod(ByteString className, ByteString methodName, ByteString args, int stackSize) throws IOException {
        short methodIndex = this.type.getMethodPoolIndex(className, methodName, args);
        this.out.write(184);
        this.out.writeShort(methodIndex);
        this.currentStackDepth -= stackSize;
    }

    /**
     * Same stackSize convention as writeInvokeSpecialMethod, with the receiver added before the
     * sign test.
     */
    public void writeInvokeMethod(ByteString className, ByteString methodName, ByteString args, int stackSize) throws IOException {
        short methodIndex = this.type.getMethodPoolIndex(className, methodName, args);
        this.out.write(182);
        this.out.writeShort(methodIndex);
        stackSize++;
        if (stackSize < 0) {
            addCurrentStackDepth(-stackSize);
        }
        else {
            decreaseStackDepth(stackSize);
        }
    }

    /**
     * After the two-byte index come the argsCount byte and a zero byte; stackSize plus one for the
     * receiver is subtracted directly.
     */
    public void writeInvokeInterfaceMethod(ByteString className, ByteString methodName, ByteString args, int argsCount, int stackSize) throws IOException {
        short methodIndex = this.type.getInterfaceMethodPoolIndex(className, methodName, args);
        this.out.write(185);
        this.out.writeShort(methodIndex);
        this.out.write((byte) argsCount);
        this.out.write(0);
        this.currentStackDepth -= stackSize + 1;
    }

    /**
     * The reference is checked and left in place, so the depth is unchanged.
     */
    public void writeCastCheck(ByteString className) throws IOException {
        short classIndex = this.type.getClassPoolIndex(className);
        this.out.write(192);
        this.out.writeShort(classIndex);
    }

    /**
     * Codes 49 and 47 leave the depth unchanged, treating their results as two slots that replace
     * the array and index; every other code nets one slot fewer.
     */
    public void writeArrayGet(int type) throws IOException {
        this.out.write(type);

        if ((type != 49) && (type != 47)) {
            decreaseStackDepth(1);
        }
    }

    /**
     * Array, index and value are popped: four slots for codes 82 and 80, whose value is counted as
     * two slots, three for every other code.
     */
    public void writeArraySet(int type) throws IOException {
        this.out.write(type);

        if ((type == 82) || (type == 80)) {
            decreaseStackDepth(4);
        }
        else {
            decreaseStackDepth(3);
        }
    }

    /**
     * Pushes the new, not yet constructed reference; callers duplicate it before the constructor
     * call, as writeLoadObject does.
     */
    public void writeNew(ByteString className) throws IOException {
        short classIndex = this.type.getClassPoolIndex(className);

        this.out.write(187);
        this.out.writeShort(classIndex);
        addCurrentStackDepth(1);
    }

    /**
     * Pops one count per dimension and pushes the array, a net change of dimensions - 1; three
     * dimensions lower the depth by two.
     */
    public void writeNewMultiArray(ByteString className, int dimensions) throws IOException {
        short classIndex = this.type.getClassPoolIndex(className);

        this.out.write(197);
        this.out.writeShort(classIndex);
        this.out.write(dimensions);
        decreaseStackDepth(dimensions - 1);
    }

    /**
     * type is the one-byte element code; the count is replaced by the array, so the depth is
     * unchanged.
     */
    public void writeNewArray(int type) throws IOException {
        this.out.write(188);
        this.out.write(type);
    }

    /**
     * The count is replaced by the array reference, leaving the depth unchanged.
     */
    public void writeNewObjectArray(ByteString className) throws IOException {
        short classIndex = this.type.getClassPoolIndex(className);

        this.out.write(189);
        this.out.writeShort(classIndex);
    }

    /**
     * Pops the value: two slots when doubleType, otherwise one.
     */
    public void writePutStatic2(ByteString className, ByteString fieldName, ByteString typeName, boolean doubleType) throws IOException {
        short fieldID = this.type.getFieldPoolIndex(className, fieldName, typeName);
        this.out.write(179);
        this.out.writeShort(fieldID);
        decreaseStackDepth(doubleType ? 2 : 1);
    }

    /**
     * The object reference is replaced by the field value: one-slot fields leave the depth
     * unchanged, two-slot fields raise it by one.
     */
    public void writeGetField2(ByteString className, ByteString fieldName, ByteString typeName, boolean doubleType) throws IOException {
        short fieldID = this.type.getFieldPoolIndex(className, fieldName, typeName);
        this.out.write(180);
        this.out.writeShort(fieldID);

        if (doubleType) {
            addCurrentStackDepth(1);
        }
    }

    /**
     * Pops the object reference and the value: two slots, or three when the value takes two.
     */
    public void writePutField2(ByteString className, ByteString fieldName, ByteString typeName, boolean doubleType) throws IOException {
        short fieldID = this.type.getFieldPoolIndex(className, fieldName, typeName);
        this.out.write(181);
        this.out.writeShort(fieldID);
        if (doubleType) {
            decreaseStackDepth(3);
        }
        else {
            decreaseStackDepth(2);
        }
    }

    /**
     * Pushes the field value: two slots when doubleType, otherwise one.
     */
    public void writeGetStatic2(ByteString className, ByteString fieldName, ByteString typeName, boolean doubleType) throws IOException {
        short fieldID = this.type.getFieldPoolIndex(className, fieldName, typeName);
        this.out.write(178);
        this.out.writeShort(fieldID);
        addCurrentStackDepth(doubleType ? 2 : 1);
    }

    /**
     * Picks the shortest form: -1 to 5 are single bytes, -128 to 127 use 16 plus one byte, the
     * next range uses 17 plus a short, anything else goes through the pool. Example: 200 fails the
     * byte range and becomes 17 followed by 200 as a short, three bytes in all.
     */
    public void writeIntegerConstant(int value) throws IOException {
        addCurrentStackDepth(1);

        if ((value <= 5) && (value >= -1)) {
            if (value == 0) {
                this.out.write(3);
            }
            else if (value == 1) {
                this.out.write(4);
            }
            else if (value == 2) {
                this.out.write(5);
            }
            else if (value == 3) {
                this.out.write(6);
            }
            else if (value == 4) {
                this.out.write(7);
            }
            else if (value == 5) {
                this.out.write(8);
            }
            else if (value == -1) {
                this.out.write(2); // iconst_m1

            }

        }
        else if ((value < 128) && (value >= -128)) {
            this.out.write(16);
            this.out.write(value);
        }
        else if ((value < 32768) && (value > -32767)) {
            this.out.write(17);
            this.out.writeShort(value);
        }
        else {
            // Pool indices up to 255 use the two-byte form with 18; larger indices use 19 with a
            // two-byte index.
            short integerID = this.type.getPoolIndex(value);
            if (integerID <= 255) {
                this.out.write(18);
                this.out.write(integerID);
            }
            else {
                this.out.write(19);
                this.out.writeShort(integerID);
            }
        }
    }

    /**
     * Only 0 and 1 have single-byte forms; any other value is placed in the pool and always
     * referenced by a two-byte index. Pushes two slots.
     */
    public void writeLongConstant(long value) throws IOException {
        addCurrentStackDepth(2);

        if (value == 0L) {
            this.out.write(9);
        }
        else if (value == 1L) {
            this.out.write(10);
        }
        else {
            short integerID = this.type.getPoolIndex(value);

            this.out.write(20);
            this.out.writeShort(integerID);
        }
    }

    /**
     * Adds amount to the int in local slot offset without touching the stack; slots above 255 get
     * the 196 prefix and a two-byte slot index. maxLocals is not raised here, so the slot must
     * already be counted.
     */
    public void writeIntegerIncrement(short offset, int amount) throws IOException {
        if (offset > 255) {
            this.out.write(196);
        }
        this.out.write(132);
        if (offset > 255) {
            this.out.writeShort(offset);
        }
        else {
            this.out.write(offset);
        }
        this.out.write(amount);
    }

    /**
     * Overwrites two bytes at a code-relative position and then restores the write position, which
     * fits the placeholders whose positions writeGoto, writeJSR and writeIf return.
     */
    public void writeShortAtPos(int pos, short value) throws IOException {
        int currentPos = getPosition();

        setPosition(pos);
        this.out.writeShort(value);
        setPosition(currentPos);
    }

    /**
     * 0, 1 and 2 have single-byte forms; other values go through the pool with a one- or two-byte
     * index, as in writeIntegerConstant.
     */
    public void writeFloatConstant(float value) throws IOException {
        addCurrentStackDepth(1);

        if (value == 0.0F) {
            this.out.write(11);
        }
        else if (value == 1.0F) {
            this.out.write(12);
        }
        else if (value == 2.0F) {
            this.out.write(13);
        }
        else {
            short integerID = this.type.getPoolIndex(value);
            if (integerID <= 255) {
                this.out.write(18);
                this.out.write(integerID);
            }
            else {
                this.out.write(19);
                this.out.writeShort(integerID);
            }
        }
    }

    /**
     * Only 0 and 1 have single-byte forms; other values use the pool with a two-byte index. Pushes
     * two slots.
     */
    public void writeDoubleConstant(double value) throws IOException {
        addCurrentStackDepth(2);

        if (value == 0.0D) {
            this.out.write(14);
        }
        else if (value == 1.0D) {
            this.out.write(15);
        }
        else {
            short integerID = this.type.getPoolIndex(value);

            this.out.write(20);
            this.out.writeShort(integerID);
        }
    }

    /**
     * Removes one slot, or two when isDouble, matching an operation that combines two values into
     * one; the subtraction bypasses decreaseStackDepth.
     */
    public void writeArithmeticExpression(int code, boolean isDouble) throws IOException {
        this.out.write(code);

        this.currentStackDepth -= isDouble ? 2 : 1;
    }

    /**
     * The slot is counted before the pool lookup; indices above 255 need the three-byte form with
     * 19.
     */
    public void writeLoadString(ByteString string) throws IOException {
        addCurrentStackDepth(1);
        short integerID = this.type.getStringPoolIndex(string);
        if (integerID > 255) {
            this.out.write(19);
            this.out.writeShort(integerID);
        }
        else {
            this.out.write(18);
            this.out.write(integerID);
        }
    }

    /**
     * Raw bytes pass no counters; a caller writing instructions this way must adjust
     * currentStackDepth and maxLocals itself.
     */
    public void write(int i) throws IOException {
        this.out.write(i);
    }

    public void write(byte[] data) throws IOException {
        this.out.write(data);
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        this.out.write(data, offset, length);
    }

    /**
     * Each typed return pops its value's slots: one for object, int and float, two for long and
     * double.
     */
    public void writeReturnObject() throws IOException {
        this.out.write(176);
        decreaseStackDepth(1);
    }

    /**
     * A void return carries no value, so the depth is unchanged.
     */
    public void writeReturn() throws IOException {
        this.out.write(177);
    }

    public void writeReturnInteger() throws IOException {
        this.out.write(172);
        decreaseStackDepth(1);
    }

    public void writeReturnLong() throws IOException {
        this.out.write(173);
        decreaseStackDepth(2);
    }

    public void writeReturnFloat() throws IOException {
        this.out.write(174);
        decreaseStackDepth(1);
    }

    public void writeReturnDouble() throws IOException {
        this.out.write(175);
        decreaseStackDepth(2);
    }

    /**
     * Only raises; unlike setMaxLocals it never throws for a smaller value.
     */
    public void ensureMaxLocals(int minimum) {
        if (this.maxLocals < minimum) {
            this.maxLocals = minimum;
        }
    }

    public int getMaxLocals() {
        return this.maxLocals;
    }

    public int getMaxStack() {
        return this.maxStack;
    }

    /**
     * Overrides the computed peak outright.
     */
    public void setMaxStack(short maxStack) {
        this.maxStack = maxStack;
    }

    /**
     * Code-relative: zero at the first byte written after construction.
     */
    public int getPosition() {
        return this.out.getPos() - this.offset;
    }

    public void setPosition(int pos) {
        this.out.setPos(this.offset + pos);
    }

    /**
     * Replaces the tracked depth outright; maxStack is not updated by this call.
     */
    public void setCurrentStackDepth(int currentStack) {
        this.currentStackDepth = currentStack;
    }

    public int getCurrentStackDepth() {
        return this.currentStackDepth;
    }

    /**
     * Pops one slot and returns the code-relative position of the two-byte offset for later
     * patching; with wide set, the prefix byte comes first. Example: without wide, the code byte
     * at position 10 puts the offset at 11, and 11 is returned.
     */
    public int writeIf(int code, int startoffset, boolean wide) throws IOException {
        if (wide) {
            this.out.write(196);
        }
        this.out.write(code);
        decreaseStackDepth(1);
        int pos = getPosition();
        this.out.writeShort(startoffset);
        return pos;
    }

    /**
     * The array reference is replaced by its length, so the depth is unchanged.
     */
    public void writeArrayLength() throws IOException {
        this.out.write(190);
    }

    public void writeShort(int value) throws IOException {
        this.out.writeShort(value);
    }

    /**
     * Consumes the reference being locked; writeMonitorExit consumes one the same way.
     */
    public void writeMonitorEnter() throws IOException {
        this.out.write(194);
        decreaseStackDepth(1);
    }

    /**
     * Throws when asked to shrink, so the count only grows; the value is stored through a short
     * cast.
     */
    public void setMaxLocals(int max) {
        if (this.maxLocals > max) {
            throw new IllegalArgumentException("Attempted to set max locals to lower than previous value: " + max + " vs " + this.maxLocals);
        }

        this.maxLocals = (short) max;
    }

    public void writeMonitorExit() throws IOException {
        this.out.write(195);
        decreaseStackDepth(1);
    }

    public void writeInt(int i) throws IOException {
        this.out.writeInt(i);
    }

    /**
     * The reference is replaced by the int result, so the depth is unchanged.
     */
    public void writeInstanceOf(ByteString type) throws IOException {
        this.out.write(193);
        this.out.writeShort(this.type.getClassPoolIndex(type));
    }

    /**
     * Indices into this data are absolute stream positions; getRawOffset gives where this code
     * starts in it.
     */
    public byte[] getData() {
        return this.out.getData();
    }

    public int getRawOffset() {
        return this.offset;
    }

    public void addLineNumber(int lineNumber) {
        if (this.lineNumbers == null) {
            this.lineNumbers = new int[40];
        }

        // The array starts at 40 entries and doubles when full, copying the used entries.
        if (this.lineNumberLength >= this.lineNumbers.length) {
            int[] newLines = new int[this.lineNumbers.length * 2];
            System.arraycopy(this.lineNumbers, 0, newLines, 0, this.lineNumberLength);
            this.lineNumbers = newLines;
        }
        this.lineNumbers[(this.lineNumberLength++)] = (this.out.getPos() - this.offset << 16) + (lineNumber & 0xFFFF);
    }

    /**
     * Returns the low 16 bits of the latest entry, or 0 when none was added.
     */
    public int getLastLineNumber() {
        if (this.lineNumberLength == 0) {
            return 0;
        }

        return this.lineNumbers[(this.lineNumberLength - 1)] & 0xFFFF;
    }

    public int getLineNumberCount() {
        return this.lineNumberLength;
    }

    /**
     * Returns the backing array, which is null until the first addLineNumber and may be longer
     * than getLineNumberCount.
     */
    public int[] getLineNumbers() {
        return this.lineNumbers;
    }
}
