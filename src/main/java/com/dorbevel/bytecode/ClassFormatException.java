package com.dorbevel.bytecode;

/**
 * Thrown when a constant pool entry does not hold what the class file format requires.
 */
public class ClassFormatException extends Exception
{
  /**
   * Carries a message only; no cause is chained.
   */
  public ClassFormatException(String message)
  {
    super(message);
  }
}
