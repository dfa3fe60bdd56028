/*
 * Creates the pool's worker threads, naming and numbering each from a running counter. Each thread
 * gets the factory's daemon setting and the owning pool's stack size and context class loader. The
 * pool's values are read at every newThread call, so changes made on the pool affect only threads
 * created afterwards.
 */
package com.dorbevel.util;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.security.AccessController;

import oracle.j2ee.util.SetContextClassLoaderAction;

public class ThreadPoolFactory implements ThreadFactory {
  
  /** if true the thread runs as daemon thread */
  protected boolean _threadRunAsDaemon;
  protected ThreadGroup _threadGroup;
  protected ThreadPool _pool;
  protected long _counter = 1;
  
  public java.lang.Thread newThread(Runnable command) {

    ThreadPoolThread t = new ThreadPoolThread(_pool, command,
      "ThreadPoolWorkerThread-" + _counter, _threadRunAsDaemon,
        _pool.getThreadStackSize());
    
    // The name uses the counter before the increment, so the first thread is
    // ThreadPoolWorkerThread-1 with id 1, and the next is -2 with id 2.
    t.setInternalId( _counter++ );

    // Set the pool's context class loader on the new thread
    if (_pool.getClassLoader() != null)
        AccessController.doPrivileged( new SetContextClassLoaderAction(
                t, _pool.getClassLoader() ));

    return t;
  
  }    
  
  public ThreadPoolFactory(ThreadPool pool, ThreadGroup group, boolean daemon) {
    _threadRunAsDaemon = daemon;
    _threadGroup = group;
    _pool = pool;
  }    

  public ThreadGroup getThreadGroup() {
    return _threadGroup;
  }
  
  public boolean getRunAsDaemon(){
    return _threadRunAsDaemon;
  }
  
  public ThreadPool getPool(){
    return _pool;
  }
  
  public void setThreadGroup(ThreadGroup group) {
    _threadGroup = group;
  }
  
  public void setRunAsDaemon(boolean daemon){
    _threadRunAsDaemon = daemon;
  }
  
  public void setPool(ThreadPool pool){
    _pool = pool;
  }
}
