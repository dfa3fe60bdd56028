/*
 * Reports an invalid EJB deployment element and can point its message at a section, and optionally
 * a version, of the EJB specification.
 */
package com.dorbevel.server.ejb.deployment;

public class InvalidEJBAssemblyException extends InstantiationException
{
  public InvalidEJBAssemblyException(String message, String section, String specVersion)
  {
    this(message, section);
    this.specVersion = specVersion;
  }

  public InvalidEJBAssemblyException(String message, String section)
  {
    super(message);
    this.section = section;
  }

  public InvalidEJBAssemblyException(String message)
  {
    super(message);
  }

  /**
   * The hint is added only when both message and section are non-null; message "bad ref", section
   * "5.1" and version "3.0" give "bad ref, see section 5.1 of the EJB specification version 3.0".
   */
  @Override
  public String getMessage()
  {
    String message = super.getMessage();
    if ((message != null) && (this.section != null))
    {
      if (this.specVersion == null)
      {
        message = message + ", see section " + this.section + " of the EJB specification";
      } else
      {
        message = message + ", see section " + this.section + " of the EJB specification version " + this.specVersion;
      }
    }
    return message;
  }

  public String getSection()
  {
    return this.section;
  }

  private String section;

  private String specVersion = null;
}
