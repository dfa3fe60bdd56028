/*
 * Tests the class-file reader and writer in ClassSerialization against a compiled sample resource.
 * The round-trip test reads the sample fully, runs the Verifier over it and writes it back. It
 * then checks that everything after the version bytes is unchanged and that the original and
 * rewritten classes return the same text when run. The refusal test corrupts single bytes of fresh
 * copies and expects IOExceptions with specific messages, and the last test runs main with no
 * arguments and checks pool index reuse.
 */
package com.dorbevel.bytecode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.net.DynamicClassLoader;
import com.dorbevel.util.ByteString;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Reading class files and writing them back. RoundTripSample.class (source beside it in
 * src/test/resources) was compiled with javac --release 8, so its pool uses tags up to 12 only.
 */
public class ClassSerializationTest
{
  private static final String EXPECTED = "49 123456789082345 4.125 two bad 3";

  /**
   * Reads the resource anew on each call, so a test may alter the returned array in place without
   * affecting later calls.
   */
  private static byte[] sample() throws IOException
  {
    // Resolved relative to this class's package; a missing resource gives null, which fails at
    // readAllBytes.
    InputStream in = ClassSerializationTest.class.getResourceAsStream("RoundTripSample.class");
    try
    {
      return in.readAllBytes();
    }
    finally
    {
      in.close();
    }
  }

  private static Object call(ByteString bytes) throws Exception
  {
    // A new loader per call lets the original and the rewritten bytes each be defined under the
    // same name RoundTripSample.
    DynamicClassLoader loader = new DynamicClassLoader(ClassSerializationTest.class.getClassLoader());
    loader.addClass("RoundTripSample", bytes);
    return ((Callable) loader.loadClass("RoundTripSample").getConstructor().newInstance()).call();
  }

  @Test
  public void readAndWriteBackBehavesAsTheOriginal() throws Exception
  {
    byte[] original = sample();
    ClassSerialization cs = new ClassSerialization();
    ClassData data = cs.read("RoundTripSample", new DataInputStream(new ByteArrayInputStream(original)),
                             null, ClassSerialization.READ_FULLY, false);
    assertEquals("RoundTripSample", data.getName().toString());
    new Verifier().verify(cs);
    cs.initUTF8EntryTable();
    InteractiveByteArrayOutputStream out = new InteractiveByteArrayOutputStream();
    cs.write(out);
    // Bytes 0-3 hold the magic number and 4-7 the minor and major version, so the comparison below
    // starts at offset 8.
    byte[] written = out.toByteString().getBytes();

    // Only the version (written as 45.3) differs: the pool is reused, not extended.
    assertArrayEquals(Arrays.copyOfRange(original, 8, original.length),
                      Arrays.copyOfRange(written, 8, written.length));
    assertEquals(EXPECTED, call(new ByteString(original)));
    assertEquals(EXPECTED, call(new ByteString(written)));
  }

  @Test
  public void unreadableInputIsRefused() throws Exception
  {
    byte[] bad = sample();
    // Zeroing the first byte spoils the magic number, which the reader checks before anything
    // else.
    bad[0] = 0;
    try
    {
      new ClassSerialization().read("x", new DataInputStream(new ByteArrayInputStream(bad)), null,
                                    ClassSerialization.READ_FULLY, false);
      fail();
    }
    catch (IOException e)
    {
      assertEquals("Bad magic number", e.getMessage());
    }
    // Four bytes of magic, four of version and two of pool count put the first pool entry's tag at
    // byte 10.
    bad = sample();
    bad[10] = 15; // first pool entry turned into a method handle
    try
    {
      new ClassSerialization().read("x", new DataInputStream(new ByteArrayInputStream(bad)), null,
                                    ClassSerialization.READ_FULLY, false);
      fail();
    }
    catch (IOException e)
    {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Unsupported pool entry type"));
    }
  }

  @Test
  public void mainRunsAndRepeatedStringsShareOneEntry()
  {
    ClassSerialization.main(new String[0]);

    ClassSerialization cs = new ClassSerialization();
    cs.init(new ClassData());
    short first = cs.getPoolIndex(new ByteString("()V"));
    cs.getPoolIndex(new ByteString("A"));
    assertEquals(first, cs.getPoolIndex(new ByteString("()V")));
    // Two distinct strings were asked for, so a count of 2 shows the repeated "()V" added no
    // entry.
    assertEquals(2, cs.getConstantPoolCount());
  }
}
