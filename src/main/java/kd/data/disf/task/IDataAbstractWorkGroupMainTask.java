package kd.data.disf.task;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.disf.event.IWorkTaskStatusChangeListener;
import kd.data.disf.event.IWorkTaskStatusEvent;
import kd.data.disf.listener.IExceptionListener;
import kd.data.disf.model.impl.ThreeValueTuple;
import kd.data.disf.task.status.IDataSimpleWorkTaskStatisticStatus;

/**
 * <h2>工作组主流程任务抽象基类</h2>
 * <ul>
 * <li>1.主任务逐个获取子任务步骤(getNextSubTask)，交给processSubTask处理；</li>
 * <li>2.作为IDataWorkTask的子任务与主任务共享同一个taskGroupCondition，主任务作为子任务的任务状态监听器；</li>
 * <li>3.子任务的结果通过processTaskResult合并到主任务结果中；</li>
 * <li>4.子任务出现异常时，如果continueOnSubTaskError为false，通过taskGroupCondition终止整个任务组；</li>
 * </ul>
 * @param <TASK_RESULT> 任务处理的最终结果对象类型
 * @param <TASK_STEP> 任务步骤的对象类型
 * @param <TASK_STATUS> 任务状态的对象类型
 */
public abstract class IDataAbstractWorkGroupMainTask<TASK_RESULT, TASK_STEP extends Callable, TASK_STATUS extends IWorkTaskStatusEvent>
    extends IDataAbstractWorkTask<TASK_RESULT>
    implements IDataWorkTaskStepProvider<TASK_STEP>,
    IWorkTaskStatusChangeListener {

  private static final Log logger = LogFactory.getLog(IDataAbstractWorkGroupMainTask.class);

  /** 子流程任务的异常监听处理 */
  protected IExceptionListener subTaskExceptionListener;

  // 当子流程出现异常后，是否继续；为true时只记录异常，不终止任务组；<br>
  // 默认是false，任何子任务处理失败，都会终止整个任务组；<br>
  protected boolean continueOnSubTaskError;

  // 任务状态对象，记录任务的执行时间、统计点数等；<br>
  protected TASK_STATUS workTaskStatusEvent;

  // 任务的版本号，用于创建任务状态对象；<br>
  protected Serializable version;

  /**
   * 初始化工作组主流程任务<br>
   * @param taskKey 任务的主Key<br>
   * @param version 任务的版本号<br>
   * @param exceptionListener 上一级的异常处理监听器<br>
   */
  protected IDataAbstractWorkGroupMainTask(Serializable taskKey, Serializable version,
      IExceptionListener exceptionListener) {
    super(taskKey);
    this.version = version;
    this.exceptionListener = exceptionListener;
    this.continueOnSubTaskError = false;
    // Calls onSubTaskError at the time an error arrives, so subclass overrides apply. Sub-task
    // errors are logged and can end the group before the parent listener is told.
    this.subTaskExceptionListener = (ex) -> onSubTaskError(ex);
  }

  protected IDataAbstractWorkGroupMainTask(Serializable taskKey) {
    this(taskKey, null, null);
  }

  protected IDataAbstractWorkGroupMainTask(Serializable taskKey, Serializable version) {
    this(taskKey, version, null);
  }

  /**
   * <pre>
   * 处理(提交)一个子任务步骤；<br>
   * 返回的Future用于在需要时同步获取子任务结果，返回null表示不处理结果；<br>
   * </pre>
   * @param subTask 任务步骤对象
   * @return 子流程异步计算结果
   */
  protected abstract Future processSubTask(TASK_STEP subTask);


  /**
   * <pre>
   * 将子流程计算后的结果合并到主流程结果中；<br>
   * 子流程处理异常由onSubTaskError处理；<br>
   * </pre>
   * @param taskIndex 当前任务的Index号码
   * @param taskInfo 子任务步骤信息
   * @param taskResult 子任务结果
   * @return 子任务合并后的父最终处理结果
   */
  protected abstract TASK_RESULT processTaskResult(int taskIndex, TASK_STEP taskInfo,
      Object taskResult);

  /**
   * 执行获取队列中的任务，处理子任务结果，直到没有子任务、任务被取消或出现错误
   */
  @Override
  protected TASK_RESULT doTaskJob() {
    // Counts only steps that are actually executed. A step skipped by a break does not use up an
    // index.
    int taskIndex = 0;
    // 初始化任务状态对象
    initializeTaskJob();
    while (!isCancelled() && !isError() && hasSubTask()) {
      if (isCancelled() || isError()) {
        break;
      }
      // 获取下个任务步骤：key为子任务步骤，element为TRUE时先等待已提交的子任务完成，
      // value为FALSE时同步获取子任务结果;
      ThreeValueTuple<TASK_STEP, Boolean, Boolean> workTaskInfo = getNextSubTask();
      // A null tuple or a null step ends the loop even while hasSubTask is still true. Submitted
      // sub-tasks are still collected at the end.
      if ((workTaskInfo == null || workTaskInfo.getKey() == null)) {
        break;
      }
      if (Boolean.TRUE.equals(workTaskInfo.getElement())) {
        waitSubTaskCompleted();
      }
      // The wait above may have let a sub-task fail or cancel the group, so check again before
      // submitting another step.
      if (isCancelled() || isError()) {
        break;
      }
      executeSubTask(taskIndex++, workTaskInfo);
    }
    // Runs after a normal end, a cancel or an error alike, so already submitted sub-tasks are
    // always waited for before returning.
    return waitSubTaskCompleted();
  }

  /**
   * 执行子任务
   * @param taskIndex 任务序号
   * @param workTaskInfo 任务信息
   */
  protected void executeSubTask(int taskIndex,
      ThreeValueTuple<TASK_STEP, Boolean, Boolean> workTaskInfo) {
    TASK_STEP subWorkTask = workTaskInfo.getKey();
    // Only IDataWorkTask steps that ask for it get bound to this group's condition and listeners.
    // Any other Callable keeps its own state, and its failures are not routed here.
    if (subWorkTask instanceof IDataWorkTask && ((IDataWorkTask) subWorkTask).getUpdateReference()) {
      subWorkTask = (TASK_STEP) updateSubTaskReference((IDataWorkTask) subWorkTask);
    }
    Future subTaskResult = processSubTask(subWorkTask);
    // 进行结果处理
    if (subTaskResult != null && Boolean.FALSE.equals(workTaskInfo.getValue())) {
      try {
        processTaskResult(taskIndex, subWorkTask, subTaskResult.get());
      } catch (Exception ex) {
        onSubTaskError(ex);
      }
    }

  }

  /**
   * <b>等待已提交的子任务完成，并返回主任务结果：</b><br>
   * 子类需要汇总子任务结果时重载该方法；
   * @return 主任务处理结果
   */
  protected TASK_RESULT waitSubTaskCompleted() {
    // 默认的实现不进行子流程结果汇总，直接返回this.taskResult对象；
    return taskResult;
  }

  /**
   * 子流程出现异常后的处理；<br>
   * 记录异常，如果不允许子任务出错后继续，则终止任务组，然后交给异常监听器处理；
   * @param ex 子流程异常对象
   * @return 异常监听器的处理结果
   */
  protected boolean onSubTaskError(Throwable ex) {
    // The group is terminated before the listener runs, so the listener already sees isError as
    // true unless continueOnSubTaskError is set.
    logger.error(ex.getMessage(), ex);
    if (!continueOnSubTaskError) {
      terminateOnError();
    }
    return onException(ex);
  }


  /**
   * 初始化主流程处理，默认初始化任务状态对象；<br>
   */
  protected void initializeTaskJob() {
    // 初始化任务状态对象
    this.getWorkTaskStatusEvent();
  }

  /**
   * <pre>
   * 获取主任务处理结果;<br>
   * 如果当前任务已经结束、取消或异常终止，直接获取taskResult即可;<br>
   * 否则,调用一次waitSubTaskCompleted；
   * </pre>
   * @return 主任务处理结果
   */
  @Override
  public TASK_RESULT getResult() {
    // -9, 9 and 10 are the final stages set by call. Any other stage, including -1 while error
    // handling is under way, waits on sub-tasks.
    switch (taskStageCode.get()) {
      case -9:// 异常终止
      case 9:// 任务完成
      case 10:// 任务取消
        return taskResult;
      default:
        return waitSubTaskCompleted();
    }
  }

  protected TASK_STATUS getWorkTaskStatusEvent() {
    if (workTaskStatusEvent == null) {
      // Created once and lazily, with the statistic points taken at that moment. The cast is
      // unchecked, so a subclass with another TASK_STATUS type must call setWorkTaskStatusEvent
      // before the first use.
      workTaskStatusEvent = (TASK_STATUS) new IDataSimpleWorkTaskStatisticStatus(getTaskKey(),
          version, calcTaskTotalStatisticsPoints());
    }
    return workTaskStatusEvent;
  }

  /**
   * @param workTaskStatusEvent 需要设置工作任务状态对象
   */
  public void setWorkTaskStatusEvent(TASK_STATUS workTaskStatusEvent) {
    this.workTaskStatusEvent = workTaskStatusEvent;
  }


  // 任务组处于活动状态时，通过任务状态管理器检查取消标记，需要取消时取消整个任务组；<br>
  // 否则返回taskGroupCondition的取消标记；<br>
  @Override
  public boolean isCancelled() {
    // While the group is active, the status manager decides. A subclass must supply one, because
    // the base getWorkTaskStatusMgr returns null. Once cancel clears active, only cancelMode is
    // read.
    if (taskGroupCondition.active) {
      if (getWorkTaskStatusMgr().checkTaskCancelStatus(taskKey, true)) {
        this.cancel();
        return true;
      }
      return false;
    } else {
      return taskGroupCondition.cancelMode;
    }
  }

  // 允许子任务出错后继续时，子任务在共享的taskGroupCondition上记录的错误不终止任务组；<br>
  @Override
  public boolean isError() {
    // With continueOnSubTaskError set this is always false, so the main loop keeps fetching steps
    // after sub-task failures.
    return !continueOnSubTaskError && super.isError();
  }

  /**
   * @return 任务执行时间
   */
  public long getTaskExecutionTime() {
    // 任务执行时间由workTaskStatusEvent提供
    return getWorkTaskStatusEvent().getTaskExecutionTime();
  }

  /**
   * 实现空方法，子类可以重载
   * @param taskKey 任务UUID值
   * @param srcWorkTask 来源工作任务对象
   */
  @Override
  public void beforeTaskStart(Object taskKey, Callable srcWorkTask) {}


  /**
   * 实现空方法，子类可以重载
   * @param taskKey 任务UUID值
   * @param srcWorkTask 来源工作任务对象
   * @param taskResult 任务处理结果对象
   */
  @Override
  public void afterTaskCompleted(Object taskKey, Callable srcWorkTask, Object taskResult) {}

  /**
   * 实现空方法，子类可以重载
   * @param taskKey 任务UUID值
   * @param srcWorkTask 来源工作任务对象
   * @param error 任务处理异常对象
   */
  @Override
  public void onTaskError(Object taskKey, Callable srcWorkTask, Throwable error) {}


  /**
   * 将当前主流程的taskGroupCondition回写到子任务中，使主任务、子任务共用同一个状态，
   * 可以在主任务中，通过TaskGroupCondition控制子任务；<br>
   * 1.设置任务组条件
   * @param subWorkTask 子任务信息
   * @return 更新后的子任务
   */
  protected IDataWorkTask updateSubTaskReference(IDataWorkTask subWorkTask) {
    // Main and sub-tasks hold the same condition object, so a cancel or error on either side is
    // seen by both.
    subWorkTask.setTaskGroupCondition(this.taskGroupCondition);
    // 2.设置当前对象为子任务的taskStatusChangeListener
    subWorkTask.setTaskStatusChangeListener(this);
    // Replaces any exception listener the sub-task already had.
    if (subWorkTask instanceof IDataAbstractWorkTask) {
      ((IDataAbstractWorkTask) subWorkTask).setExceptionListener(subTaskExceptionListener);
    }
    return subWorkTask;
  }


  @Override
  public TaskGroupCondition getTaskGroupCondition() {
    return taskGroupCondition;
  }

  /**
   * @param taskGroupCondition 任务组控制条件
   */
  @Override
  public void setTaskGroupCondition(TaskGroupCondition taskGroupCondition) {
    this.taskGroupCondition = taskGroupCondition;
  }

  /**
   * @return the subTaskExceptionListener
   */
  public IExceptionListener getSubTaskExceptionListener() {
    return subTaskExceptionListener;
  }

  /**
   * @param subTaskExceptionListener the subTaskExceptionListener to set
   */
  public void setSubTaskExceptionListener(IExceptionListener subTaskExceptionListener) {
    this.subTaskExceptionListener = subTaskExceptionListener;
  }

  /**
   * @return the continueOnSubTaskError
   */
  public boolean isContinueOnSubTaskError() {
    return continueOnSubTaskError;
  }

  /**
   * @param continueOnSubTaskError the continueOnSubTaskError to set
   */
  public void setContinueOnSubTaskError(boolean continueOnSubTaskError) {
    this.continueOnSubTaskError = continueOnSubTaskError;
  }

  /**
   * @return the version
   */
  public Serializable getVersion() {
    return version;
  }

  /**
   * @param version the version to set
   */
  public void setVersion(Serializable version) {
    this.version = version;
  }

}
