package com.dorbevel.compiler;

/**
 * This exception is thrown during the compilation
 */

public class CompilationException
extends Exception
{
  public CompilationException()
  {
  }

  public CompilationException(String description)
  {
    super(description);
  }
  
  /**
   * ex is kept as the cause.
   */
  public CompilationException(String description, Exception ex)
  {
    super(description, ex);
  }

}
