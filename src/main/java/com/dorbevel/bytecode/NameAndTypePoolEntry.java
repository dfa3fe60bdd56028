/*
 * Constant-pool entry pairing a name index with a descriptor index; write emits tag byte 12
 * followed by both indexes. verify checks the name one character at a time and then parses the
 * descriptor, which is either a parenthesized method descriptor or a single type.
 * verifySignaturePart consumes one type at a time and returns where it ended.
 */
package com.dorbevel.bytecode;

import com.dorbevel.io.InteractiveByteArrayOutputStream;
import com.dorbevel.util.ByteString;

import java.io.IOException;

public class NameAndTypePoolEntry extends PoolEntry
{
  public short nameIndex;
  public short typeIndex;

  public NameAndTypePoolEntry()
  {
  }

  public NameAndTypePoolEntry(short nameIndex, short typeIndex)
  {
    this.nameIndex = nameIndex;
    this.typeIndex = typeIndex;
  }

  public void write(InteractiveByteArrayOutputStream out)
      throws IOException
  {
    out.write(12);
    out.writeShort(nameIndex);
    out.writeShort(typeIndex);
  }

  public String toString()
  {
    return "nameAndType " + nameIndex + " " + typeIndex;
  }

  public void verify(ClassSerialization serialization)
      throws ClassFormatException
  {
    ByteString name = serialization.getUTF8Entry(nameIndex);
    ByteString type = serialization.getUTF8Entry(typeIndex);

    // A name fails if any character is rejected by Verifier.isValidEncodedIdentifier, unless the
    // name is exactly <init> or <clinit>.
    for (int i = 0; i < name.length(); i++)
      if (!Verifier.isValidEncodedIdentifier(name.charAt(i), i == 0))
        if (!name.equals(new ByteString("<init>")) && !name.equals(new ByteString("<clinit>")))
          throw new ClassFormatException("Invalid java identifier name: " + name);

    int pos = 0;

    if (type.length() == 0)
      throw new ClassFormatException("type length was zero");

    if (type.charAt(0) == '(')
    {
      pos = 1;
      while (pos < type.length())
      {
        if (type.charAt(pos) == ')')
        {

          pos++;
          int endPos = verifySignaturePart(type, pos, true);
          if (endPos != type.length())
          {
            throw new ClassFormatException(
                "Invalid signature, trash at end of signature: '" + type
                + "' ('" + type.substring(endPos) + "')");
          }
          return;
        }
        pos = verifySignaturePart(type, pos, false);
      }
    }
    else
    {
      int endPos = verifySignaturePart(type, 0, true);
      if (endPos != type.length())
      {
        throw new ClassFormatException(
            "Invalid identifier, trash at end of identifier: " + type
            + " (" + type.substring(endPos) + ")");
      }
    }
  }

  public static int verifySignaturePart(ByteString type, int pos, boolean end)
      throws ClassFormatException
  {
    while (type.charAt(pos) == '[')
    {
      pos++;
      if (pos == type.length())
        throw new ClassFormatException(
            "Invalid identifier: " + type + ", ends with [");
    }

    int start;

    switch (type.charAt(pos))
    {
      case 'Z':
      case 'S':
      case 'J':
      case 'I':
      case 'F':
      case 'D':
      case 'C':
      case 'B':
        pos++;
        break;
      case 'L':
        pos++;
        for (start = pos; ; pos++)
        {
          if (pos >= type.length())
            throw new ClassFormatException(
                "Invalid identifier: " + type
                + ", unexpected end of identifier");

          char c = type.charAt(pos);
          if (c == ';')
            break;

          // Each class-name character must pass the identifier check, and the first one after 'L'
          // is checked as a starting character. A missing ';' is reported as an unexpected end.
          if (!Verifier.isValidEncodedIdentifier(c, (pos == start)))
            throw new ClassFormatException(
                "Invalid identifier: " + type
                + ", unexpected token: " + c);
        }
        pos++;
        break;
      case 'V':
        pos++;
        if (!end)
          throw new ClassFormatException(
              "Invalid signature: " + type
              + ", V was part of the argument signature");
        break;
      default:
        throw new ClassFormatException(
            "Invalid identifier: " + type
            + ", illegal type: " + type.charAt(pos));
    }

    return pos;
  }
}
