/*
 * Lets callers hold a Future for a work task before the executor has returned the real one. The
 * getters block on the wrapped task's monitor, waking on setSrcFuture's notifyAll or once a
 * second, until the real Future is set or cancel turns waiting off; after that they delegate to
 * it. With no real Future, get returns null, isCancelled true and isDone false.
 */
package kd.data.disf.task;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kd.bos.context.RequestContext;

/**
 * <pre>
 * 工作任务的Future包装类；<br>
 * 任务提交到executor之前即可创建，真实的Future通过setSrcFuture设置；<br>
 * 在真实的Future设置之前，获取方法会在srcWorkTask上阻塞等待；<br>
 * cancel会停止等待真实Future的提交；<br>
 * </pre>
 */
public class IDataFutureWrapper<T> implements Future<T> {

  protected Future<T> srcFuture;

  // 是否等待srcFuture（即Task）的提交处理
  // 默认为true：srcFuture还没有赋值时等待处理；
  protected volatile boolean waitSrcFutureSubmit = true;

  // 被包装的工作任务，同时作为等待/通知的锁对象
  protected IDataWorkTask<T> srcWorkTask;

  /**
   * 构造函数 <br>
   * @param srcWorkTask 被包装的工作任务
   */
  public IDataFutureWrapper(IDataWorkTask<T> srcWorkTask) {
    this.srcFuture = null;
    this.srcWorkTask = srcWorkTask;
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    // 兼容没有真实的future对象提交的情况
    this.waitSrcFutureSubmit = false;
    // The flag is cleared first so getSrcFuture returns at once instead of looping; with no real
    // Future yet, cancel reports success.
    Future<T> taskFuture = getSrcFuture();
    if (taskFuture != null) {
      return taskFuture.cancel(mayInterruptIfRunning);
    } else {
      return true;
    }


  }

  @Override
  public boolean isCancelled() {
    Future<T> taskFuture = getSrcFuture();
    // A wrapper still without a real Future counts as cancelled.
    return taskFuture == null || taskFuture.isCancelled();
  }

  @Override
  public boolean isDone() {
    Future<T> taskFuture = getSrcFuture();
    return taskFuture != null && taskFuture.isDone();
  }

  @Override
  public T get() throws InterruptedException, ExecutionException {
    Future<T> taskFuture = getSrcFuture();
    // Blocks in getSrcFuture first; after a cancel with no real Future this returns null rather
    // than throwing CancellationException.
    return taskFuture == null ? null : taskFuture.get();
  }

  @Override
  public T get(long timeout, TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException {
    Future<T> taskFuture = getSrcFuture();
    return taskFuture == null ? null : taskFuture.get(timeout, unit);
  }

  /**
   * 判定srcFuture是否已经完成或被取消，srcFuture未设置时返回false；<br>
   */
  public boolean testTaskCompleted() {
    // Does not block, unlike the Future methods above.
    if (this.srcFuture != null) {
      return this.srcFuture.isDone() || this.srcFuture.isCancelled();
    }
    return false;
  }

  /**
   * 获取指定时间内的future对象 <br>
   * srcFuture未设置时，最多等待一次指定的时间；
   * @param timeOutWait 等待时长
   * @param unit 等待的时间单位
   */
  public Future<T> getSrcFuture(long timeOutWait, TimeUnit unit) {
    // 在没有设置任务对象的情况下，等待设置通知或超时；
    if (this.srcFuture == null) {
      synchronized (this.srcWorkTask) {
        try {
          // Waits at most once, and a notify or a spurious wakeup ends it early. A zero timeout,
          // or one below a millisecond such as 500 microseconds, becomes wait(0), which waits
          // until notified.
          this.srcWorkTask.wait(unit.toMillis(timeOutWait));
        } catch (InterruptedException ex) {
          // 被中断时恢复中断标记，直接返回当前的srcFuture
          Thread.currentThread().interrupt();
        }
      }
    }
    return this.srcFuture;
  }
  
  /**
   * 获取srcFuture对象 <br>
   * 在waitSrcFutureSubmit为true且srcFuture未设置时，循环阻塞等待；<br>
   */
  public Future<T> getSrcFuture() {
    // 在没有设置任务对象的情况下，对于waitSrcFutureSubmit模式，进行阻塞方式等待；
    while (this.waitSrcFutureSubmit && this.srcFuture == null) {
      synchronized (this.srcWorkTask) {
        try {
          // The one-second limit means a notify sent just before this wait began is still noticed
          // when the loop checks srcFuture again.
          this.srcWorkTask.wait(1000);
        } catch (InterruptedException ex) {
          // 被中断时恢复中断标记，停止等待
          Thread.currentThread().interrupt();
          return this.srcFuture;
        }
      }
    }
    return this.srcFuture;
  }

  /**
   * @param srcFuture the srcFuture to set
   */
  public void setSrcFuture(Future<T> srcFuture) {
    // Assigned before notifyAll, so woken waiters find it set when they check srcFuture again.
    this.srcFuture = srcFuture;
    synchronized (this.srcWorkTask) {
      this.srcWorkTask.notifyAll();
    }
  }

  /**
   * @return the tenantRequestContext 
   */
  public RequestContext getTenantRequestContext() {
    return this.srcWorkTask.getTenantRequestContext();
  }


  /**
   * @return the waitSrcFutureSubmit
   */
  public boolean isWaitSrcFutureSubmit() {
    return waitSrcFutureSubmit;
  }


  /**
   * @param waitSrcFutureSubmit the waitSrcFutureSubmit to set
   */
  public void setWaitSrcFutureSubmit(boolean waitSrcFutureSubmit) {
    this.waitSrcFutureSubmit = waitSrcFutureSubmit;
  }


}
