package com.dorbevel.util;

import java.util.Base64;

/**
 * Base64 encoding (RFC 2045 alphabet, '=' padding) of byte arrays, through the JDK's encoders.
 */
public class Base64Utils {
  /**
   * Encodes the bytes; with a positive line length a line break follows every lineLength
   * characters (rounded down to a multiple of 4), with zero or less the result is one line.
   */
  public static byte[] encode(byte[] data, int lineLength) {
    // A length of 1 to 3 rounds to 0 and gives one line; 10 gives lines of 8.
    return lineLength > 0
      ? Base64.getMimeEncoder(lineLength, new byte[] {'\n'}).encode(data)
      : Base64.getEncoder().encode(data);
  }
}
