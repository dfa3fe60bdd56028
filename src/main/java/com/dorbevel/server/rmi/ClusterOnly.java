package com.dorbevel.server.rmi;

/**
 * Marks an interface of a remote object as meant for the cluster's own use: it is not one of the
 * object's remote interfaces and is left out of the types handed to clients and of listings.
 */
public interface ClusterOnly
{
}
