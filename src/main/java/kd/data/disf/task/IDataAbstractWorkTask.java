/*
 * Runs a unit of work through call(), which tells the status listener the task is starting, moves
 * the stage code to 1 and then 2, restores the stored request context on the running thread, and
 * calls the subclass's doTaskJob unless the group is already cancelled. It then records stage 9,
 * 10, or -1 followed by -9, runs doTaskFinallyCleanUp and reports completion. Cancel and error
 * flags, plus per-stage counters, live in a TaskGroupCondition that several tasks can hold, so one
 * task's cancel or error is seen by every task sharing it. Notify and error events go to consumers
 * registered per event type code in two lazily created maps.
 */
package kd.data.disf.task;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.disf.event.IDataNotifyEventConsumer;
import kd.data.disf.event.IDataNotifyEventSender;
import kd.data.disf.event.IWorkTaskStatusChangeListener;
import kd.data.disf.event.NotifyEvent;
import kd.data.disf.listener.IExceptionListener;
import kd.data.disf.task.status.IDataWorkTaskStatusMgr;

/**
 * <pre>
 * <b>业务Task实现抽象基础类：</b><br>
 * 所有的入口方法为call；<br>
 * <b>关系参数：</b><br>
 * <ol>
 * <li>主从任务拥有相同的taskGroupCondition条件，才能控制任务的取消；</li>
 * <li>线程中会还原任务的requestContext；</li>
 * </ol>
 * <b>调用流程：</b>
 * <ol>
 * <li>1.call 是入口方法，通知任务状态监听器，标记任务已经处于开始执行阶段；</li>
 * <li>2.还原请求上下文，未取消时调用doTaskJob，实现子类主要的业务处理；</li>
 * <li>3.记录异常，更新任务阶段；</li>
 * <li>4.调用doTaskFinallyCleanUp进行清理工作；</li>
 * <li>5.通知任务状态监听器任务完成，返回结果；</li>
 * </ol>
 * </pre>
 * @param <T> 任务处理结果类型
 */
public abstract class IDataAbstractWorkTask<T> implements IDataWorkTask<T>,
    IDataNotifyEventSender, IDataNotifyEventConsumer {

  private static final Log logger = LogFactory.getLog(IDataAbstractWorkTask.class);

  /** 任务Id */
  protected Serializable taskKey;

  /**
   * 每个对象的任务唯一ID号码。
   */
  protected String taskUUId;
  /** 任务类型 */
  protected String taskTypeCode;

  /** 请求上下文环境信息 */
  protected RequestContext requestContext;

  /** 任务处理结果 */
  protected T taskResult;

  /** 任务状态管理器 */
  protected IDataWorkTaskStatusMgr workTaskStatusMgr;

  /** 异常监听器 */
  protected IExceptionListener exceptionListener;

  /** 任务组条件信息 */
  protected TaskGroupCondition taskGroupCondition;

  /** 任务状态监听器, 监听任务的执行状态 */
  protected IWorkTaskStatusChangeListener taskStatusChangeListener;

  /** 通知事件消费者。 */
  protected Map<String, List<IDataNotifyEventConsumer>> notifyEventConsumers;

  /** ErrorCategory通知事件消费者。 */
  protected Map<String, List<IDataNotifyEventConsumer>> errorEventConsumers;

  /** 通知事件默认消费者。 */
  protected static final EmptyNotifyEventConsumer defaultNotifyEventConsumer = new EmptyNotifyEventConsumer();

  /** 统计处理点数 */
  protected int totalStatisticsPoints;

  /** 任务异常后，是否向调用方抛出异常 */
  protected boolean throwException = true;

  /** 异常对象 */
  protected Throwable exception;

  /** 任务执行是否需要更新父子关系 */
  protected boolean updateReference;

  /** 任务阶段代码 */
  protected AtomicInteger taskStageCode;

  /**
   * Consumer that ignores every notify and error event and reports a fixed id; one shared instance
   * is kept in defaultNotifyEventConsumer.
   */
  protected static class EmptyNotifyEventConsumer implements IDataNotifyEventConsumer {

    @Override
    public String getId() {
      return "EmptyNotifyEventConsumer";
    }

    @Override
    public void acceptErrorEvent(NotifyEvent notifyEvent, Throwable exception) {}

    @Override
    public void acceptNotifyEvent(NotifyEvent notifyEvent) {}

  }

  /**
   * 使用新的TaskGroup条件初始化任务。<br>
   * @param taskKey 任务的主Key<br>
   */
  protected IDataAbstractWorkTask(Object taskKey) {
    // With no listener given, the chain below creates a fresh TaskGroupCondition, so this task
    // shares state with no other task until setTaskGroupCondition is called.
    this(taskKey, null);
  }

  /**
   * 根据ExceptionListener初始化任务，使用新的TaskGroup条件。<br>
   * @param uniqueId 任务的主Key<br>
   * @param exceptionListener 异常监听器
   */
  protected IDataAbstractWorkTask(Object uniqueId, IExceptionListener exceptionListener) {
    this(uniqueId, exceptionListener, new TaskGroupCondition());
  }

  /**
   * 根据TaskGroup条件，初始化任务。<br>
   * 一个任务组只要一个取消或异常,那么整组任务全停掉<br>
   * @param uniqueId 任务的主Key<br>
   * @param exceptionListener 异常监听器
   * @param taskGroupCondition 任务组条件
   */
  protected IDataAbstractWorkTask(Object uniqueId, IExceptionListener exceptionListener,
      TaskGroupCondition taskGroupCondition) {
    super();
    // The key is stored as its String form, so a Long key 42 is read back from getTaskKey as "42".
    setTaskKey(uniqueId);
    this.taskGroupCondition = taskGroupCondition;
    this.exceptionListener = exceptionListener;
    // True by default, so a main task that checks getUpdateReference rebinds this task to the main
    // task's group condition, status listener and sub-task exception listener before running it.
    updateReference = true;
    taskStageCode = new AtomicInteger(0);// 默认阶段就是初始化
    // Random per instance and separate from taskKey; this is the key passed to the status listener
    // callbacks.
    taskUUId = UUID.randomUUID().toString();
  }


  /*
   * 默认实现，子类要定制输出toString字串时，重载该方法。
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // This text appears in the start and error log lines written by call and onException.
    StringBuilder builder = new StringBuilder();
    builder.append("IDataAbstractWorkTask [taskKey=");
    builder.append(taskKey);
    builder.append(", taskTypeCode=");
    builder.append(taskTypeCode);
    builder.append(", requestContext=");
    builder.append(requestContext);
    builder.append(", taskResult=");
    builder.append(taskResult);
    builder.append("]");
    return builder.toString();
  }

  /** 获取全局唯一的任务标识。 */
  @Override
  public String getTaskUUId() {
    return taskUUId;
  }

  /**
   * 接收其它任务的通知，默认不处理
   * @param evt 通知事件<br>
   */
  @Override
  public void notifiyEvent(NotifyEvent evt) {}

  /**
   * 实现Runnable
   */
  @Override
  public void run() {
    try {
      // call has already stored the same value in taskResult; this assignment only matters when
      // call returns normally.
      taskResult = call();
    } catch (Exception ex) {
      // call中已记录的异常不再重复处理
      if (ex != this.exception) {
        // With throwException true, call rethrows the very object it passed to onException, so the
        // identity check skips logging it twice; any other exception, such as one thrown by
        // afterTaskCompleted, is handled here.
        onException(ex);
      }
    }
  }

  /**
   * 任务的实际处理方法。
   * @return 任务处理结果
   */
  protected abstract T doTaskJob();

  /**
   * 获得任务阶段
   * @return 任务阶段代码
   */
  @Override
  public int getTaskStageCode() {
    return taskStageCode.get();
  }

  /*
   * 更新任务阶段代码信息
   */
  protected void updateTaskStageCode(int newStageCode) {
    // Stage codes used here are 1 starting, 2 started, 9 completed, 10 cancelled, -1 error seen,
    // and -9 terminated by error. The stage is stored before the shared counters are touched.
    taskStageCode.set(newStageCode);
    if (taskGroupCondition != null) {
      // Counters and flags live in a condition that tasks on other threads may share, and ++ is
      // not atomic, so updates hold the condition's monitor. For example, three tasks that each
      // reach 9 leave completedSubTaskCnt at 3.
      synchronized (taskGroupCondition) {
        switch (newStageCode) {
          case 2:// 启动并分配系统资源
            taskGroupCondition.startedSubTaskCnt++;
            break;
          case -9:// 异常终止
            taskGroupCondition.errorTerminiatedSubTaskCnt++;
            break;
          case 10:// 任务成功取消
            taskGroupCondition.cancelledSubTaskCnt++;
            break;
          case 9:// 任务完成
            taskGroupCondition.completedSubTaskCnt++;
            break;
          case -1:// 异常发生，设置条件标记即可;
            // Sets withError without clearing active, unlike terminateOnError, yet isError turns
            // true for every task sharing the condition.
            taskGroupCondition.withError = true;// 发生错误
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * 子类可以定制任务的统计点数，默认返回totalStatisticsPoints;<br>
   * @return 工作任务的统计点数
   */
  protected int calcTaskTotalStatisticsPoints() {
    // Returns 0 unless a subclass sets the field; the group main task passes this value when it
    // builds its status object.
    return totalStatisticsPoints;
  }

  /**
   * 获取任务状态管理器，为插件定制处理预留。
   * @return 任务状态管理器，默认为null
   */
  protected IDataWorkTaskStatusMgr getWorkTaskStatusMgr() {
    // 没有定制过程，就为空；
    return null;
  }

  /**
   * WorkTask中异常处理方法 <br>
   * 记录异常日志，并交给异常监听器处理；
   * @param exception 异常对象
   * @return 异常监听器的处理结果，没有监听器时为true
   */
  protected boolean onException(Throwable exception) {
    // Stored so that run can tell an exception call already reported from a new one.
    this.exception = exception;
    logger.error(String.format("%s doTaskJob Error：TaskClass=%s", this.getClass().getName(), this));
    logger.error(exception.getMessage(), exception);
    // call ignores this return value; subclasses may use it.
    return this.exceptionListener != null ? this.exceptionListener.onError(exception) : true;
  }

  /**
   * 线程中调用的方法。 <br>
   * 同步任务处理方法
   * @return 任务处理结果对象
   */
  @Override
  public T call() {
    if (logger.isInfoEnabled()) {
      logger.info("Starting WorkTask: " + this);
    }
    if (taskStatusChangeListener != null) {
      taskStatusChangeListener.beforeTaskStart(taskUUId, this);
    }
    // Stage 1 is set before the context is restored, so a failure in restoring it happens outside
    // the try block below and is neither counted nor reported to the listener.
    updateTaskStageCode(1);
    // The context is restored only when one was set; otherwise doTaskJob runs under whatever
    // context the executing thread already holds.
    if (getTenantRequestContext() != null) {
      // 还原request_context
      restoreRequestContext(getTenantRequestContext());
    }
    // 具体任务的处理过程
    try {
      // Stage 2 is counted as started even when the cancel check below then skips the work.
      updateTaskStageCode(2);
      // A task whose group was cancelled before it began records stage 10 without running
      // doTaskJob, and taskResult keeps its previous value, which is null on a first run.
      if (!isCancelled()) {
        this.taskResult = doTaskJob();
        if (logger.isInfoEnabled()) {
          logger.info("WorkTask Completed: " + this.getTaskKey());
        }
        updateTaskStageCode(9);
      } else {
        // 任务已被取消
        updateTaskStageCode(10);
      }
    } catch (Exception ex) {
      // Stage -1 marks the whole group as failed before the listener sees the exception, and -9 is
      // counted only after that.
      updateTaskStageCode(-1);
      onException(ex);
      updateTaskStageCode(-9);
      if (taskStatusChangeListener != null) {
        taskStatusChangeListener.onTaskError(taskUUId, this, ex);
      }
      // Rethrowing is allowed without a throws clause because the try block throws only unchecked
      // exceptions. With throwException false, call returns taskResult, which may be null or
      // stale.
      if (throwException) {
        throw ex;
      }
    } finally {
      // Cleanup runs after success, cancel and failure alike; an exception from it goes to
      // onException and does not replace one already being rethrown.
      try {
        // 任务级别的清理动作，由任务自己根据是否取消或异常终止做出判断
        doTaskFinallyCleanUp(isCancelled(), taskGroupCondition.withError);
      } catch (Exception ex) {
        onException(ex);
      }
      // Called on every path, and after onTaskError when the task failed.
      if (taskStatusChangeListener != null) {
        taskStatusChangeListener.afterTaskCompleted(taskUUId, this, taskResult);
      }
    }
    return taskResult;
  }

  /**
   * 任务执行完毕后的清理动作，默认不处理
   * @param isCancelled 任务是否取消
   * @param withError 是否发生错误
   */
  protected void doTaskFinallyCleanUp(boolean isCancelled, boolean withError) {}

  /**
   * 取消整个任务组。
   * @param mayInterruptIfRunning 是否取消的时候中断任务的执行
   * @return 任务是否取消成功
   */
  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    // mayInterruptIfRunning is not read, and no thread is interrupted. Work stops only where code
    // checks isCancelled, and the return value is always true.
    synchronized (taskGroupCondition) {
      taskGroupCondition.active = false;
      taskGroupCondition.cancelMode = true;
    }
    return true;
  }

  /**
   * 任务组是否被取消
   * @return 任务是否取消
   */
  @Override
  public boolean isCancelled() {
    synchronized (taskGroupCondition) {
      return taskGroupCondition.cancelMode;
    }
  }

  /**
   * 任务组是否出错
   * @return 任务是否出错 ->true:是; false:否;
   */
  @Override
  public boolean isError() {
    synchronized (taskGroupCondition) {
      return taskGroupCondition.withError;
    }
  }

  /**
   * 在执行任务出现异常时, 结束任务组并设置错误标识。
   */
  protected void terminateOnError() {
    // Unlike cancel, this leaves cancelMode false, so isCancelled stays false while isError turns
    // true for the whole group.
    synchronized (taskGroupCondition) {
      taskGroupCondition.active = false;
      taskGroupCondition.withError = true;// 发生错误
    }
  }

  /**
   * 查询任务是否完成
   * @return 当前任务是否完成
   */
  @Override
  public boolean isDone() {
    synchronized (taskGroupCondition) {
      // While the group is active this returns false even after the task has reached stage 9. Once
      // the group is inactive, stages 10, 9, -1 and -9 count as done; for example, a group
      // cancelled while this task is at stage 2 gives false.
      if (taskGroupCondition.active) {
        return false;
      }
      switch (taskStageCode.get()) {
        // 最终结束状态为正常，异常或者被取消
        case 10:
        case 9:
        case -1:
        case -9:
          return true;
        default:
          break;
      }
      return false;
    }
  }


  /**
   * 扩展方法:对还原request context进行增强, 对子类开放,提供定制的机制。
   * @param requestContext 需要还原的请求上下文
   */
  protected void restoreRequestContext(RequestContext requestContext) {
    // Subclasses override this to extend how the context is installed on the worker thread.
    RequestContext.copyAndSet(requestContext);
  }


  /**
   * @param taskGroupCondition 任务组控制条件
   */
  @Override
  public void setTaskGroupCondition(TaskGroupCondition taskGroupCondition) {
    this.taskGroupCondition = taskGroupCondition;
    // Rejects null with KDBizException.
    if (taskGroupCondition == null) {
      throw new KDBizException("TaskGroupCondition Cannot be Null!");
    }
  }

  /**
   * 获取id信息
   * @return 任务Key
   */
  @Override
  public Serializable getId() {
    // Returns the String form of the task key.
    return this.getTaskKey();
  }

  /**
   * 接收错误事件
   * @param exception 异常
   */
  @Override
  public void acceptErrorEvent(NotifyEvent notifyEvent, Throwable exception) {}

  /**
   * 接收通知事件
   * @param notifyEvent 事件
   */
  @Override
  public void acceptNotifyEvent(NotifyEvent notifyEvent) {}

  /**
   * 发送通知消息到消费者
   */
  @Override
  public void sendNotifyEvent(NotifyEvent notifyEvent) {
    // Does nothing when no consumer has ever been registered, because the lookup does not create
    // maps.
    sendEvent(false, notifyEvent, null);
  }

  /**
   * 发送错误消息到消费者
   * @param notifyEvent 自定义通知事件对象。
   * @param exception 异常对象
   */
  @Override
  public void sendErrorEvent(NotifyEvent notifyEvent, Throwable exception) {
    sendEvent(true, notifyEvent, exception);
  }

  /**
   * 注册消费者。
   * @param eventTypeCode 事件类型代码。
   * @param consumer 事件消费者。
   * @return 是否新增成功。
   */
  @Override
  public boolean registerNotifyEventConsumer(String eventTypeCode, IDataNotifyEventConsumer consumer) {
    return registerEventConsumer(false, eventTypeCode, consumer);
  }

  /**
   * 注册ErrorCategory消费者。
   * @param eventTypeCode 事件类型代码。
   * @param consumer 事件消费者。
   * @return 是否新增成功。
   */
  @Override
  public boolean registerErrorEventConsumer(String eventTypeCode, IDataNotifyEventConsumer consumer) {
    return registerEventConsumer(true, eventTypeCode, consumer);
  }

  /**
   * 获取事件消费者Map。
   * @param errorCategory 是否为ErrorCategory事件。
   * @param autoCreate 是否自动创建。
   * @return Consumer Map。
   */
  protected Map<String, List<IDataNotifyEventConsumer>> getEventConsumerMap(boolean errorCategory, boolean autoCreate) {
    // autoCreate is false when sending and true when registering, so maps are allocated only on
    // the first registration. LinkedHashMap keeps event types in registration order.
    Map<String, List<IDataNotifyEventConsumer>> eventConsumersMap;
    if (errorCategory) {
      if (errorEventConsumers == null && autoCreate) {
        errorEventConsumers = new LinkedHashMap<String, List<IDataNotifyEventConsumer>>(2);
      }
      eventConsumersMap = this.errorEventConsumers;
    } else {
      if (notifyEventConsumers == null && autoCreate) {
        // 一个任务的消费者通常很少，初始容量取2
        notifyEventConsumers = new LinkedHashMap<String, List<IDataNotifyEventConsumer>>(2);
      }
      eventConsumersMap = this.notifyEventConsumers;
    }
    return eventConsumersMap;
  }

  /**
   * 注册消费者
   * @param isErrorCategory 是否为ErrorCategory事件。
   * @param eventTypeCode 事件类型代码。
   * @param consumer 事件消费者。
   * @return 是否注册成功
   */
  protected boolean registerEventConsumer(boolean isErrorCategory, String eventTypeCode,
      IDataNotifyEventConsumer consumer) {

    // Because autoCreate is true, the map is created here if it was missing.
    Map<String, List<IDataNotifyEventConsumer>> map = getEventConsumerMap(isErrorCategory, true);
    if (map != null) {
      List<IDataNotifyEventConsumer> consumerList = map.get(eventTypeCode);
      // A missing or empty list is replaced by a new one, and the same consumer registered twice
      // is called twice per event.
      if (consumerList == null || consumerList.isEmpty()) {
        consumerList = new LinkedList<IDataNotifyEventConsumer>();
      }
      consumerList.add(consumer);
      if (isErrorCategory) {
        // The put is needed when a new list was created above; for an existing list it stores the
        // same object again.
        this.errorEventConsumers.put(eventTypeCode, consumerList);
      } else {
        this.notifyEventConsumers.put(eventTypeCode, consumerList);
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * 事件发送方法
   * @param errorCategory 是否为ErrorCategory事件。
   * @param notifyEvent 通知事件。
   * @param exception 异常
   */
  protected void sendEvent(boolean errorCategory, NotifyEvent notifyEvent, Throwable exception) {

    Map<String, List<IDataNotifyEventConsumer>> eventConsumersMap = getEventConsumerMap(errorCategory,
        false);
    if (eventConsumersMap == null) {
      return;
    }
    // Consumers are looked up by the event's action name, which must equal the eventTypeCode given
    // at registration; when nothing matches, the loop runs zero times.
    List<IDataNotifyEventConsumer> consumerList = eventConsumersMap.getOrDefault(
        notifyEvent.getActionName(), Collections.emptyList());
    // Consumers run on the sending thread in registration order; if one throws, the rest are
    // skipped and the exception reaches the sender.
    for (IDataNotifyEventConsumer consumer : consumerList) {
      if (errorCategory) {
        consumer.acceptErrorEvent(notifyEvent, exception);
      } else {
        consumer.acceptNotifyEvent(notifyEvent);
      }
    }
  }

  @Override
  public RequestContext getTenantRequestContext() {
    return requestContext;
  }

  @Override
  public Serializable getTaskKey() {
    return taskKey;
  }

  /**
   * @param taskKey the taskKey to set
   */
  public final void setTaskKey(Object taskKey) {
    // final, so the call from the constructor always runs this code and never a subclass override;
    // a null key stays null.
    this.taskKey = taskKey != null ? String.valueOf(taskKey) : null;
  }

  @Override
  public T getResult() {
    // Returns the last stored result without waiting; the group main task overrides this to wait
    // for its sub-tasks while they are unfinished.
    return taskResult;
  }

  /**
   * @return the taskTypeCode
   */
  public String getTaskTypeCode() {
    return taskTypeCode;
  }

  /**
   * @param taskTypeCode the taskTypeCode to set
   */
  public void setTaskTypeCode(String taskTypeCode) {
    this.taskTypeCode = taskTypeCode;
  }

  /**
   * @param requestContext the requestContext to set
   */
  @Override
  public void setRequestContext(RequestContext requestContext) {
    this.requestContext = requestContext;
  }

  /**
   * @return the exceptionListener
   */
  public IExceptionListener getExceptionListener() {
    return exceptionListener;
  }

  /**
   * @param exceptionListener the exceptionListener to set
   */
  public void setExceptionListener(IExceptionListener exceptionListener) {
    this.exceptionListener = exceptionListener;
  }

  /**
   * @return the taskResult
   */
  public T getTaskResult() {
    return taskResult;
  }

  /**
   * @return the taskGroupCondition
   */
  public TaskGroupCondition getTaskGroupCondition() {
    return taskGroupCondition;
  }

  /**
   * @return the taskStatusChangeListener
   */
  public IWorkTaskStatusChangeListener getTaskStatusChangeListener() {
    return taskStatusChangeListener;
  }

  /**
   * @param taskStatusChangeListener the taskStatusChangeListener to set
   */
  @Override
  public void setTaskStatusChangeListener(IWorkTaskStatusChangeListener taskStatusChangeListener) {
    // The listener receives beforeTaskStart, onTaskError and afterTaskCompleted from call, keyed
    // by taskUUId.
    this.taskStatusChangeListener = taskStatusChangeListener;
  }

  /**
   * 获取异常对象。
   * @return 异常对象
   */
  public Throwable getException() {
    return this.exception;
  }

  /**
   * 设置任务执行是否需要更新父子关系。
   * @param updateReference 任务执行是否需要更新父子关系。
   */
  @Override
  public void setUpdateReference(boolean updateReference) {
    // With false, a group main task submits this task as it is, without rebinding its group
    // condition or listeners.
    this.updateReference = updateReference;
  }

  @Override
  public boolean getUpdateReference() {
    return updateReference;
  }

}
