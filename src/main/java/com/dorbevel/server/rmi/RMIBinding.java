/*
 * Context binding that also records a distribution mode. The mode is a bit set that decides
 * whether the value is spread to the cluster, to remote contexts, to both or to neither. It is
 * written as an int ahead of the inherited binding data, and newBinding reads that int before
 * handing the rest of the stream to the parent constructor. Lookups unwrap DelayedBinding values
 * into their instances.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.naming.DelayedBinding;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;

public class RMIBinding extends oracle.oc4j.naming.ContextBinding
{
  private static final int DISTRIBUTION_CLUSTER = 0x0001;

  public static final int DISTRIBUTION_REMOTE = 0x0002;

  public static final int DISTRIBUTION_LOCAL_ONLY = 0x0000;

  /**
   * Equals 3, so both bit tests below succeed for it, while LOCAL_ONLY at 0 fails both.
   */
  public final static int DISTRIBUTION_ALL = DISTRIBUTION_CLUSTER | DISTRIBUTION_REMOTE;

  private int m_distributionMode;

  RMIBinding(final Object value, final int distributionMode)
  {
    super(value);

    m_distributionMode = distributionMode;
  }

  static RMIBinding newBinding(final DataInput input) throws IOException
  {
    final int distributionMode = input.readInt();

    return new RMIBinding(input, distributionMode);
  }

  static RMIBinding newBinding(final int distributionMode, final Object bindingValue)
  {
    return new RMIBinding(bindingValue, distributionMode);
  }

  private RMIBinding(final DataInput input, final int distributionMode) throws IOException
  {
    super(input);

    m_distributionMode = distributionMode;
  }

  @Override
  public Object getValue(final Name name, final Context context, final Hashtable environment)
  throws NamingException
  {
    final Object rawObject = super.getValue(name, context, environment);

    return (rawObject instanceof DelayedBinding) ? ((DelayedBinding)rawObject).getInstance() : rawObject;
  }

  int getDistributionMode()
  {
    return m_distributionMode;
  }

  boolean isDistributeToCluster()
  {
    // The mode bit alone is not enough; the value must also be serializable.
    return isDistributeToCluster(m_distributionMode) && isSerializableValue();
  }

  static boolean isDistributeToCluster(final int distributionMode)
  {
    return (distributionMode & DISTRIBUTION_CLUSTER) != 0;
  }

  boolean isDistributeToRemoteContexts()
  {
    return isDistributeToRemoteContexts(m_distributionMode) && isRemoteableValue();
  }

  /**
   * True for a serializable value, a null value, a Remote or a DelayedBinding. If getValue throws,
   * value stays null and the result is false.
   */
  boolean isRemoteableValue()
  {
    if (isSerializableValue())
    {
      return true;
    }

    Object value = null;

    try
    {
      value = getValue();

      if (value == null)
      {
        return true;
      }
    }
    catch (final NamingException e)
    {
    }

    return (value instanceof Remote) || (value instanceof DelayedBinding);
  }

  static boolean isDistributeToRemoteContexts(final int distributionMode)
  {
    return (distributionMode & DISTRIBUTION_REMOTE) != 0;
  }

  @Override
  public void write(final DataOutput out) throws IOException, NamingException
  {
    out.writeInt(m_distributionMode);

    super.write(out);
  }

  Object getRemoteableValue() throws NamingException
  {
    // A serializable value yields getSerializable's result. Otherwise a remoteable value is
    // returned with any DelayedBinding unwrapped, and anything else yields null.
    if (isSerializableValue())
    {
      return getSerializable();
    }

    if (!isRemoteableValue())
    {
      return null;
    }

    Object value = getValue();

    if (value instanceof DelayedBinding)
    {
      value = ((DelayedBinding)value).getInstance();
    }

    return value;
  }
}
