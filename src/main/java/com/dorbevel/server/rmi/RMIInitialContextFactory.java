package com.dorbevel.server.rmi;

/**
 * <p>Creates an initial naming-context object.</p>
 */
public class RMIInitialContextFactory
    extends oracle.j2ee.rmi.RMIInitialContextFactory
{
}
