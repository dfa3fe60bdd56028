/*
 * Wraps a PooledExecutor as a task launcher whose workers come from a ThreadPoolFactory bound back
 * to this pool. init must run before launch or getPoolSize, because only initialization creates
 * the executor. init keeps the executor's library defaults and copies them into the size and
 * keep-alive fields, while initPooled applies the configured sizes and an optional bounded queue.
 * setMinPoolSize, setMaxPoolSize and setKeepAliveTime update both the fields and any live
 * executor, then call empty *Config hooks that subclasses can override.
 */
package com.dorbevel.util;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.BoundedChannel;
import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import oracle.oc4j.util.TaskLauncher;

public class ThreadPool implements TaskLauncher{
  protected boolean alive = false;
  
  int nrOfFreeThreads;
  int threadID;
  
  private PooledExecutor _pool = null;
  private BoundedChannel _queue = null;
  private ThreadPoolFactory _threadPoolFactory = null;
  
  private int _minPoolSize = 20;
  private int _maxPoolSize = 40;
  private int _maxQueueSize = 80;
  
  /**
   * Keep-alive in milliseconds: 60 * 10 * 1000 = 600000 ms, ten minutes; it only reaches the
   * executor through initPooled, since initThreaded overwrites it with the executor's own value.
   */
  private long _keepAliveTime = 60 * 10 * 1000;

  private ThreadGroup _threadGroup = null;

  /**
   * The ClassLoader set for ThreadPoolThread.
   */
  ClassLoader _classLoader;
  
  /**
   * Default is to run as daemon threads
   */
  protected boolean _daemon = true;
  
 /** debug mode flag */
  protected boolean _debug = false;
  /** stack size for threads created by this pool */
  private long _threadStackSize = 0;

  /**
   * Records the context class loader of the constructing thread; the factory sets it on each new
   * worker unless setClassLoader replaces it first.
   */
  public ThreadPool(ThreadGroup group, boolean daemon) {
    _threadGroup = group;
    _daemon = daemon;
    _classLoader = Thread.currentThread().getContextClassLoader();
  }
    
  public void init() { initThreaded(); }
  
  protected void initPooled() {
    PooledExecutor pool = null;

    // A positive queue size gives a bounded buffer of that capacity, e.g. 80 tasks with the
    // defaults; zero or less uses the executor without an explicit channel and leaves _queue null.
    if (_maxQueueSize > 0) {
      _queue = new BoundedBuffer(_maxQueueSize);
      pool = newPooledExecutor(_queue, _maxPoolSize);
    } else
      pool = newPooledExecutor(_maxPoolSize);

    pool.setMinimumPoolSize(_minPoolSize);
    pool.setKeepAliveTime(_keepAliveTime);
    // When all threads are busy and the queue is full, execute then blocks the submitting thread
    // until room frees up, instead of rejecting the task.
    pool.waitWhenBlocked();

    if (_threadPoolFactory == null) {
      _threadPoolFactory = new ThreadPoolFactory(this, _threadGroup, _daemon);
    }

    pool.setThreadFactory(_threadPoolFactory);
    // Starts the minimum number of workers up front, 20 with the defaults, so the first tasks need
    // not wait for thread creation.
    pool.createThreads(_minPoolSize);
    _pool = pool;
    alive = true;
  }
  
  /**
   * Factory method for creation of a pooled executor.
   */
  protected PooledExecutor newPooledExecutor(Channel queue, int maxPoolSize) {
    return new PooledExecutor(queue, maxPoolSize);
  }
  
  /**
   * Factory method for creation of a pooled executor.
   */
  protected PooledExecutor newPooledExecutor(int maxPoolSize) {
    return new PooledExecutor(maxPoolSize);
  }
  
  /**
   * Factory method for creation of a pooled executor.
   */
  protected PooledExecutor newPooledExecutor() {
    return new PooledExecutor();
  }

  protected void initThreaded() {
    PooledExecutor pool = newPooledExecutor();
    
    if (_threadPoolFactory == null) {
      _threadPoolFactory = new ThreadPoolFactory(this, _threadGroup, _daemon);
    }

    pool.setThreadFactory(_threadPoolFactory);
    _pool = pool;
    
    // Copies the executor's defaults back so the getters and print report its real settings; the
    // zero queue size and null _queue make getQueueCapacity and getQueueSize return 0.
    _maxPoolSize = _pool.getMaximumPoolSize();
    _minPoolSize = _pool.getMinimumPoolSize();
    _keepAliveTime = _pool.getKeepAliveTime();
    _maxQueueSize = 0;

    alive = true;
  }

  public ThreadGroup getThreadGroup() {
    return _threadGroup;
  }

  public ThreadPoolFactory getThreadPoolFactory() {
    return _threadPoolFactory;
  }
  
  public int getMinPoolSize() {
    return _minPoolSize;
  }
  
  public int getMaxPoolSize() {
    return _maxPoolSize;
  }
  
  public long getKeepAliveTime() {
    return _keepAliveTime;
  }

  /**
   * Returns stack size for threads created by this pool.
   */  
  public long getThreadStackSize() {
    return _threadStackSize;
  }

  public boolean isDebug() {
    return _debug;
  }

/**
 * Returns number of existing threads in pool.
 */
public int getPoolSize (){
		  return _pool.getPoolSize();
}
  /**
   * Returns number of queued tasks waiting for execution.
   * @return Queue size
   */
  public int getQueueSize(){
	  int size = 0;
	  // Only a bounded buffer can be sized here, so a pool initialized without a queue always
	  // reports 0.
	  if ((_queue != null) && (_queue instanceof BoundedBuffer))
        size =  ((BoundedBuffer) _queue).size();
	  return size;
  }
  
  /**
   * Queue's capacity.
   * @return 0 - if unbounded queue, max queue size - otherwise
   */
  public int getQueueCapacity(){
    if (_queue != null)
      return _maxQueueSize;
    else return 0;    
  }
	  
  public ClassLoader getClassLoader() {
	    return _classLoader;
	}
	  
  public void launch(java.lang.Runnable target) {
    try{
      // May block under waitWhenBlocked; if interrupted, the error is printed to stderr and the
      // target is not submitted, and the caller is not told.
      _pool.execute(target);
    }
    catch (InterruptedException e){
      System.err.println("launch InterruptedException " + e);
    }
  }
  
  public void setThreadGroup(ThreadGroup group) {
    _threadGroup = group;
  }
  
  public void setThreadPoolFactory(ThreadPoolFactory factory) {
    _threadPoolFactory = factory;
  }
  
  public synchronized void destroy() {

    alive = false;
    if (_pool != null)
      _pool.shutdownNow();
  }

  public void setDebug(boolean _debug) {
    this._debug = _debug;
    setDebugConfig(_debug);
  }

  public void setDebugConfig(boolean d) {
  }

  /**
   * Allows to set minimum and maximum pool size at once.
   */
  public void setPoolSize(int min, int max) {
    // Sets both bounds as given, with no ordering check and without calling the *Config hooks,
    // unlike setMinPoolSize and setMaxPoolSize.
    _minPoolSize = min;
    _maxPoolSize = max;

    if (_pool != null) {
      _pool.setMinimumPoolSize(_minPoolSize);
      _pool.setMaximumPoolSize(_maxPoolSize);
    }
  }
  
  public void setMinPoolSize(int size) {
    // Raising the minimum above the maximum first lifts the maximum: min 50 with max 40 calls
    // setMaxPoolSize(50), whose own check fails because min is still 20, so the recursion stops
    // there.
    if (_maxPoolSize < size)
      setMaxPoolSize(size);

    _minPoolSize = size;

    if (_pool != null)
      _pool.setMinimumPoolSize(_minPoolSize);

    setMinPoolSizeConfig(size);
  }

  public void setMinPoolSizeConfig(int size) {}

  public void setMaxPoolSize(int size) {
    // Lowering the maximum below the minimum first lowers the minimum: max 10 with min 20 sets min
    // to 10, then max to 10.
    if (_minPoolSize > size)
      setMinPoolSize(size);

    _maxPoolSize = size;
    if (_pool != null)
      _pool.setMaximumPoolSize(_maxPoolSize);

    setMaxPoolSizeConfig(size);
  }

  public void setMaxPoolSizeConfig(int size) {}

  public void setKeepAliveTime(long timeInMs) {
    _keepAliveTime = timeInMs;
    if (_pool != null)
      _pool.setKeepAliveTime(_keepAliveTime);

    setKeepAliveTimeConfig(timeInMs);
  }
  
  public void setKeepAliveTimeConfig(long timeInMs) {}

  public void setQueueSize(int size) {
    // Only a buffer built by a later initPooled uses this size; an existing buffer keeps its
    // capacity.
    _maxQueueSize = size;  
  }
    
  public void setClassLoader(ClassLoader classLoader) {
    _classLoader = classLoader;
  }
  
  protected PooledExecutor getPool() {
    return _pool;
  }

  /**
   * Configured sizes print only in debug mode; live pool and queue sizes always print, which
   * requires the executor to exist.
   */
  public void print() {
    if (_debug) {
      System.out.println(
          "Application Min Pool Size          : " + _minPoolSize);
      System.out.println(
          "Application Max Pool Size          : " + _maxPoolSize);
      System.out.println(
          "Application Queue Size             : " + _maxQueueSize);
      System.out.println(
          "Application Thread Keep Alive Time : " + _keepAliveTime);
    }

    System.out.println(
        "Pool Size                          : " + getPoolSize());
    System.out.println(
        "Queue Size                         : " + getQueueSize());
  }
    
  public void printShort() {
    System.out.println(
        System.currentTimeMillis() + ": TPool - P["
            + getPoolSize() + "] - Q["
            + getQueueSize() + "]");
  }
  
  public void setStackSize(long threadStackSize) {
    // The factory reads this for each new thread, so only threads created afterwards get the new
    // size.
    _threadStackSize = threadStackSize;
  }
}
