package com.dorbevel.util;

/**
 * Base64 encoding (RFC 2045 alphabet, '=' padding) of byte arrays.
 */
public class Base64Utils {
  private static final byte[] ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

  /**
   * Encodes the bytes; with a positive line length a line break follows every lineLength
   * characters, with zero or less the result is one line.
   */
  public static byte[] encode(byte[] data, int lineLength) {
    int length = (data.length + 2) / 3 * 4;
    int breaks = (lineLength > 0 && length > 0) ? (length - 1) / lineLength : 0;
    byte[] result = new byte[length + breaks];
    int out = 0;
    int column = 0;

    for (int i = 0; i < data.length; i += 3) {
      int b0 = data[i] & 0xff;
      int b1 = (i + 1 < data.length) ? data[i + 1] & 0xff : 0;
      int b2 = (i + 2 < data.length) ? data[i + 2] & 0xff : 0;
      byte[] quad = {
        ALPHABET[b0 >> 2],
        ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)],
        (i + 1 < data.length) ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : (byte) '=',
        (i + 2 < data.length) ? ALPHABET[b2 & 0x3f] : (byte) '='
      };
      for (int j = 0; j < 4; j++) {
        if (lineLength > 0 && column == lineLength) {
          result[out++] = '\n';
          column = 0;
        }
        result[out++] = quad[j];
        column++;
      }
    }
    return result;
  }
}
