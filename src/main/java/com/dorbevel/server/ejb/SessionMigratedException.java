package com.dorbevel.server.ejb;

import java.rmi.NoSuchObjectException;

/**
 * Session has migrated, get it from another instance in the cluster
 */
public class SessionMigratedException extends NoSuchObjectException {
    private static final long serialVersionUID = 454543543L;

    /**
     * Since this is a NoSuchObjectException, handlers for that type also catch it.
     */
    public SessionMigratedException(String s) {
        super(s);
    }
}
