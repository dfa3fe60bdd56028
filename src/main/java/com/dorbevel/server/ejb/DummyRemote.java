/*
 * Empty interface extending Remote; it adds no remote methods.
 */
package com.dorbevel.server.ejb;

import java.rmi.Remote;

public interface DummyRemote extends Remote {
}
