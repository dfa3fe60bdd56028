/*
 * verify asks each constant-pool entry from 0 below the pool count to check itself against the
 * serialization.
 */
package com.dorbevel.bytecode;

public class Verifier
{
  private ClassSerialization serialization;

  public void verify(ClassSerialization serialization)
    throws ClassFormatException
  {
    this.serialization = serialization;
    for (int i=0;i<serialization.getConstantPoolCount();i++)
      serialization.getConstantPool()[i].verify(serialization);
  }

  /**
   * Accepts characters of a name in internal form, where '/' separates packages: '/' passes, '.'
   * fails, anything else follows Java identifier start or part rules.
   */
  public static boolean isValidEncodedIdentifier(char c, boolean start)
  {
    if (c=='.')
      return false;
    return (c=='/') || (start ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c));
  }
}
