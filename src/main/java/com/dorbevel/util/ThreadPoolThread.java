package com.dorbevel.util;

/**
 * A worker thread of a ThreadPool, made by its ThreadPoolFactory; it runs the executor's worker
 * loop and carries the number the factory gave it.
 */
public class ThreadPoolThread extends Thread {
  protected ThreadPool _pool;
  protected long _internalId;

  /**
   * A stack size of 0 leaves the JVM's default.
   */
  public ThreadPoolThread(ThreadPool pool, Runnable target, String name, boolean daemon,
                          long stackSize) {
    super(null, target, name, stackSize);
    _pool = pool;
    setDaemon(daemon);
  }

  public void setInternalId(long id) {
    _internalId = id;
  }
}
