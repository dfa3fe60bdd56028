/*
 * RemoteException that records, as an int, the connection stage at which it arose; STAGE_INITIAL
 * is the only stage defined here.
 */
package com.dorbevel.server.rmi;

import java.rmi.RemoteException;

public class RMIConnectionException extends RemoteException {
    public static final int STAGE_INITIAL = 1;

    private int stage;

    public RMIConnectionException(String msg, int stage) {
        super( msg );
        this.stage = stage;
    }

    public RMIConnectionException(String msg, Throwable t, int stage) {
        super( msg, t );
        this.stage = stage;
    }
    
    public int getStage()
    {
      return stage;
    }
}
