/*
 * Runs Knobs in a separate JVM with three oc4j.jms.* properties set, one of them not a number,
 * reads what it prints on standard output, and checks the exit status and the block printed for
 * each property.
 */
package com.dorbevel.server.jms;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/**
 * `java com.dorbevel.server.jms.Knobs` prints the JMS settings and exits 0; a bad value in an
 * oc4j.jms.* property keeps the default.
 */
public class KnobsTest
{
  @Test
  public void printsSettingsAndKeepsTheDefaultForABadValue() throws Exception
  {
    // The child uses the running JVM's own java binary and class path. serverPoll=abc cannot be
    // parsed as a long, so its expected current value stays at the default 15000, while
    // messagePoll and socketBufsize expect the values given here.
    ProcessBuilder pb = new ProcessBuilder(
      System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
      "-cp", System.getProperty("java.class.path"),
      "-Duser.language=en", "-Doc4j.jms.serverPoll=abc", "-Doc4j.jms.messagePoll=250",
      "-Doc4j.jms.socketBufsize=16384",
      "com.dorbevel.server.jms.Knobs");
    // Standard error goes nowhere, so the child cannot block on a full stderr pipe that no one
    // reads.
    pb.redirectError(ProcessBuilder.Redirect.DISCARD);
    Process p = pb.start();
    // Standard output is read to the end before waitFor, so the child never blocks on a full
    // stdout pipe while this thread waits for it to exit.
    String out = read(p.getInputStream());
    assertEquals(0, p.waitFor());
    assertTrue(out, out.contains("JVM property:  oc4j.jms.serverPoll\nType:          long\nDefault:       15000\nCurrent value: 15000\n"));
    assertTrue(out, out.contains("JVM property:  oc4j.jms.messagePoll\nType:          long\nDefault:       1000\nCurrent value: 250\n"));
    assertTrue(out, out.contains("JVM property:  oc4j.jms.socketBufsize\nType:          int\nDefault:       65536\nCurrent value: 16384\n"));
  }

  private static String read(InputStream in) throws Exception
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // read returns -1 at the end of the stream, which ends the loop.
    for (int n; (n = in.read(buf)) > 0;)
      bout.write(buf, 0, n);
    in.close();
    // The bytes are decoded with the platform default charset.
    return bout.toString();
  }
}
