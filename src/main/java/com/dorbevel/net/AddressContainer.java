/*
 * Lets implementers expose the network address they are tied to.
 */
package com.dorbevel.net;

import java.net.InetAddress;

public abstract interface AddressContainer
{
  public abstract InetAddress getInetAddress();
}
