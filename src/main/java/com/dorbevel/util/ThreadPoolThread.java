package com.dorbevel.util;

/**
 * A worker thread of a ThreadPool, made by its ThreadPoolFactory; it runs the executor's worker
 * loop.
 */
public class ThreadPoolThread extends Thread {
  /**
   * A stack size of 0 leaves the JVM's default.
   */
  public ThreadPoolThread(ThreadPool pool, Runnable target, String name, boolean daemon,
                          long stackSize) {
    // A null group puts the thread in the creating thread's group.
    super(null, target, name, stackSize);
    setDaemon(daemon);
  }

  /**
   * The id is not kept.
   */
  public void setInternalId(long id) {
  }
}
