/*
 * Tracks calls waiting for a response in a growable array guarded by queueLock. createCall appends
 * a call under an id, and getQueuedClass removes and returns the call with that id.
 * abortPendingCalls and notifyQueuedThreads give every pending call an RMIConnectionException,
 * notify its waiter and reset the queue to an empty array of 8.
 */
package com.dorbevel.server.rmi;

import java.io.IOException;

class RmiCallQueue
{
  private Object        queueLock        = new Object();

  private int           callQueueLength;
  private RMICall[]     callQueue        = new RMICall[8];

  boolean
  isEmpty()
  {
    // Reads the length without taking queueLock.
    return this.callQueueLength == 0;
  }


  RMICall
  createCall(int id)
  {
    RMICall call;

    synchronized ( this.queueLock )
    {
      if ( this.callQueueLength >= this.callQueue.length )
      {
        // Capacity doubles when full, e.g. a ninth call grows the array from 8 to 16.
        RMICall[] cq = new RMICall[this.callQueue.length*2];
        System.arraycopy( this.callQueue, 0, cq, 0, this.callQueue.length );
        this.callQueue = cq;
      }

      call = new RMICall(false, id, this.callQueueLength);
      this.callQueue[this.callQueueLength++] = call;
    }
    return call;
  }


  RMICall
  getQueuedClass( int id )
    throws IOException
  {
    synchronized ( this.queueLock )
    {
      for ( int ctr=0; ctr<this.callQueueLength; ctr++ )
      {
        if ( this.callQueue[ctr].id == id )
        {
          RMICall call = this.callQueue[ctr];
          // The last entry moves into the freed slot, so removal is constant time and queue order
          // is not kept.
          this.callQueue[ctr] = this.callQueue[--this.callQueueLength];
          return call;
        }
      }
    }

    // An id absent from the queue is reported as an IOException.
    throw new IOException
      ( new StringBuffer().append("No such queue item: ").append(id).toString() );
  }

  void
  abortPendingCalls()
  {
    synchronized (this.queueLock)
    {
      for ( int i = 0; i < this.callQueueLength; i++ )
      {
          synchronized(this.callQueue[i])
          {
            // Unlike notifyQueuedThreads, this does not set responded before notifying.
            this.callQueue[i].recordClientException(new RMIConnectionException("Failing over.", 1));
            this.callQueue[i].notify();
          }
      }

      // Discard all the pending calls
      this.callQueue  = new RMICall[8];
      this.callQueueLength = 0;
    }
  }

  void
  notifyQueuedThreads( String message )
  {
    IOException clientException = new RMIConnectionException("Disconnected: " + message, 1);

    synchronized ( this.queueLock )
    {
      for ( int ctr=0; ctr<this.callQueueLength; ctr++ )
      {
        synchronized ( this.callQueue[ctr] )
        {
          this.callQueue[ctr].recordClientException( clientException );
          // The call is marked responded as well as given the exception before its waiting thread
          // is woken.
          this.callQueue[ctr].responded = true;
          this.callQueue[ctr].notify();
        }
      }

      this.callQueue = new RMICall[8];
      this.callQueueLength = 0;
    }
  }

}
