package com.dorbevel.util;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The pool the RMI client runs its connections on, set up as RMIClient sets it up.
 */
public class ThreadPoolTest
{
  @Test
  public void runsLaunchedTasksSideBySideOnDaemonWorkers() throws Exception
  {
    ThreadPool pool = new ThreadPool(new ThreadGroup("ThreadPoolTest"), true);
    pool.init();
    final CountDownLatch running = new CountDownLatch(3);
    final CountDownLatch release = new CountDownLatch(1);
    final List<Thread> workers = new CopyOnWriteArrayList<Thread>();
    try
    {
      // Each task holds its thread until released, as a connection listening to its server does.
      for (int i = 0; i < 3; i++)
        pool.launch(new Runnable() {
          public void run()
          {
            workers.add(Thread.currentThread());
            running.countDown();
            try { release.await(); } catch (InterruptedException e) { }
          }
        });
      assertTrue("tasks did not all run at once", running.await(5, TimeUnit.SECONDS));
    }
    finally
    {
      release.countDown();
      pool.destroy();
    }
    for (Thread t : workers)
    {
      assertTrue(t instanceof ThreadPoolThread);
      assertTrue(t.isDaemon());
      assertTrue(t.getName().startsWith("ThreadPoolWorkerThread-"));
      assertSame(Thread.currentThread().getContextClassLoader(), t.getContextClassLoader());
    }
  }
}
