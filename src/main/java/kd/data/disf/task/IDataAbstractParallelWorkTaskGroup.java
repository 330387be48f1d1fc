/*
 * Runs a group's sub-task steps in parallel on a bounded set of worker threads that share one
 * waiting queue. processSubTask puts each step on waitingTaskQueue and starts a SubWorkTaskWrapper
 * worker only while fewer than maxWorkerThreadCnt are running. Each worker keeps polling the
 * queue, calls the step and hands its output to processTaskResult. When the pool is full and steps
 * are already waiting, suspendGetNextTask makes getNextSubTask wait until a worker drains the
 * queue below the limit or exits through afterTaskCompleted. waitSubTaskCompleted joins the
 * registered workers and starts new ones if steps remain.
 */
package kd.data.disf.task;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.disf.event.IWorkTaskStatusEvent;
import kd.data.disf.listener.IExceptionListener;
import kd.data.disf.model.impl.IDataMapEntry;
import kd.data.disf.model.impl.ThreeValueTuple;

/**
 * 多线程并行子任务分组执行类
 *
 * @param <TASK_RESULT> 任务结果泛型类型
 * @param <TASK_STEP>   子任务泛型类型
 * @param <TASK_STATUS> 任务状态泛型类型
 */
public abstract class IDataAbstractParallelWorkTaskGroup<TASK_RESULT, TASK_STEP extends Callable, TASK_STATUS extends IWorkTaskStatusEvent> extends IDataAbstractWorkGroupMainTask<TASK_RESULT, TASK_STEP, TASK_STATUS> {

    private static final Log logger = LogFactory.getLog(IDataAbstractParallelWorkTaskGroup.class);

    /**
     * 最大并行线程数
     */
    protected int maxWorkerThreadCnt = IDataWorkTaskManager.getInstance().getMaxThreadCnt();

    /**
     * 运行中的工作线程数量
     */
    protected AtomicInteger runningWorkerThreadCnt;

    /**
     * 已注册工作线程
     */
    protected Map<Object, Map.Entry<SubWorkTaskWrapper, Future>> registeredWorkThreads;

    /**
     * 已完成任务的任务结果
     */
    protected Map<Object, List<Object>> completedTaskResults;


    /**
     * 等待任务队列
     */
    protected ConcurrentLinkedDeque<TASK_STEP> waitingTaskQueue;

    /**
     * Flag shared by the producer and the workers: while true, getNextSubTask waits instead of
     * fetching another step, and the object itself is the monitor used to wake that wait.
     */
    protected AtomicBoolean suspendGetNextTask = new AtomicBoolean(false);


    /**
     * 子任务基本包装类
     * 重新实现的 doTaskJob 中关联 处理子任务结果信息，只适合多线程并行计算的任务分组主任务实现
     */
    protected class SubWorkTaskWrapper extends IDataAbstractWorkTask<TASK_RESULT> {


        /**
         * taskResult数据处理方法
         */
        protected BiFunction<ThreeValueTuple<Object, Integer, TASK_STEP>, Object, TASK_RESULT> taskResultProcessFunc;

        protected SubWorkTaskWrapper(Object taskKey,
                                     IExceptionListener exceptionListener, TaskGroupCondition taskGroupCondition,
                                     BiFunction<ThreeValueTuple<Object, Integer, TASK_STEP>, Object, TASK_RESULT> taskResultProcessFunc) {
            super(taskKey, exceptionListener, taskGroupCondition);
            this.taskResultProcessFunc = taskResultProcessFunc;
        }

        @Override
        protected TASK_RESULT doTaskJob() {
            // taskIndex counts the steps this worker has run, starting at 0, and goes to the
            // result function with the worker's UUID; taskResult is overwritten by each processed
            // step, so the worker returns the result of the last step it handled, or the inherited
            // value if it ran none.
            int taskIndex = 0;
            TASK_STEP taskStep;
            // 只要等待任务队列不为空，就需要将等待任务推出执行
            while (!isCancelled() && !waitingTaskQueue.isEmpty()) {
                // 取出等待任务队列首元素执行任务, 队列已被其它工作线程取空时返回null
                if ((taskStep = waitingTaskQueue.pollFirst()) != null) {
                    // 执行子任务
                    try {
                        // 执行任务结果数据处理
                        this.taskResult = this.taskResultProcessFunc.apply(
                                new ThreeValueTuple<>(this.getTaskUUId(),
                                        taskIndex++, taskStep
                                ), taskStep.call());
                    } catch (Exception e) {
                        // 子任务失败时按continueOnSubTaskError终止或继续任务组, 工作线程正常退出以释放名额
                        logger.error(e.getMessage(), e);
                        onException(e);
                    }
                }
            }
            return taskResult;
        }

        public BiFunction<ThreeValueTuple<Object, Integer, TASK_STEP>, Object, TASK_RESULT> getTaskResultProcessFunc() {
            return taskResultProcessFunc;
        }

        public void setTaskResultProcessFunc(BiFunction<ThreeValueTuple<Object, Integer, TASK_STEP>, Object, TASK_RESULT> taskResultProcessFunc) {
            this.taskResultProcessFunc = taskResultProcessFunc;
        }
    }

    protected IDataAbstractParallelWorkTaskGroup(Serializable taskKey,
                                                 Serializable version, IExceptionListener exceptionListener) {
        super(taskKey, version, exceptionListener);
        // The queue, the registry and the counter are concurrent types because workers and the
        // submitting thread use them at once; completedTaskResults is a plain HashMap that is only
        // written under the registeredWorkThreads lock in afterTaskCompleted.
        waitingTaskQueue = new ConcurrentLinkedDeque<>();
        completedTaskResults = new HashMap<>(4);
        registeredWorkThreads = new ConcurrentHashMap<>(4);
        // 执行工作线程计数器
        runningWorkerThreadCnt = new AtomicInteger(0);
    }

    protected IDataAbstractParallelWorkTaskGroup(Serializable taskKey,
                                                 Serializable version) {
        this(taskKey, version, null);
    }

    @Override
    public ThreeValueTuple<TASK_STEP, Boolean, Boolean> getNextSubTask() {
        // The flag is rechecked every second, so a resume signal that arrives between the check
        // and the wait costs at most about one second; an interrupt ends the wait and returns null
        // instead of a step.
        while (suspendGetNextTask.get()) {
            synchronized (suspendGetNextTask) {
                try {
                    suspendGetNextTask.wait(1000L);
                } catch (InterruptedException ex) {
                    // 被中断时恢复中断标记，停止获取子任务
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return this.doGetNextSubTask();
    }

    /**
     * 获得下一个子任务
     */
    protected abstract ThreeValueTuple<TASK_STEP, Boolean, Boolean> doGetNextSubTask();

    /**
     * 异步提交子任务并执行
     *
     * @param subWorkTask 子任务对象
     */
    @Override
    protected Future processSubTask(TASK_STEP subWorkTask) {
        if (subWorkTask == null) {
            return null;
        }

        Future taskFutureResult = null;
        // 在执行任务的工作线程数量达未到最大并发线程数时，新建一个工作工作线程,
        // 否则提交给已提交的工作线程, 工作线程执行结束以后去已提交的等待任务队列中获取最早提交的任务执行
        boolean canAddNewThread = runningWorkerThreadCnt.get() < maxWorkerThreadCnt;
        // Capacity is sampled once, before the step is queued. Example with maxWorkerThreadCnt 2:
        // the first two steps each start a worker; a third step that arrives while both run and
        // one step is still queued sets the suspend flag and is queued without a new worker, so
        // this call returns null.
        if (!canAddNewThread && !waitingTaskQueue.isEmpty()) {
            this.changeGetNextTaskSuspendStatus(true);
        }

        // The step is queued before deciding on a worker, so a running worker can pick it up even
        // when none is started here.
        waitingTaskQueue.add(subWorkTask);

        synchronized (waitingTaskQueue) {
            waitingTaskQueue.notifyAll();
        }

        // 新增子任务工作线程
        if (!waitingTaskQueue.isEmpty() && canAddNewThread) {
            // 执行工作线程计数器累加
            runningWorkerThreadCnt.incrementAndGet();
            // 实例化工作任务
            SubWorkTaskWrapper taskWrapper = new SubWorkTaskWrapper(UUID.randomUUID().toString(),
                    subTaskExceptionListener,
                    taskGroupCondition,
                    (taskInfo, taskResult) -> {
                        // 执行子任务后的数据处理逻辑
                        TASK_RESULT processedResult = this.processTaskResult(taskInfo.getElement(), taskInfo.getValue(), taskResult);
                        // Each processed step can lift the suspension once fewer steps are waiting
                        // than the thread limit; with a limit of 4 and 3 queued steps, fetching
                        // resumes.
                        if (this.suspendGetNextTask.get() && this.waitingTaskQueue.size() < this.maxWorkerThreadCnt) {
                            this.changeGetNextTaskSuspendStatus(false);
                        }
                        return processedResult;
                    });
            updateSubTaskReference(taskWrapper);
            // Submitting inside the lock means afterTaskCompleted, which takes the same lock,
            // cannot look up this worker's key before its entry is in the map, so its remove there
            // finds the entry and frees the slot.
            synchronized (registeredWorkThreads) {
                // 注册并提交新的子线程
                registeredWorkThreads.put(taskWrapper.getTaskUUId(),
                        new IDataMapEntry<>(
                                taskWrapper,
                                taskFutureResult = IDataWorkTaskManager.getInstance()
                                        .submit(taskWrapper, false)));
            }
        }
        // Non-null only when this call started a new worker.
        return taskFutureResult;
    }

    /**
     * 取消执行主任务
     *
     * @param mayInterruptIfRunning 如果主任务执行线程已经开始执行，该状态为true或者false分别指示是否需要中断任务执行线程的执行状态
     * @return boolean 是否成功
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Clearing the queue first leaves workers nothing more to poll, so their loops end after
        // the step in hand.
        waitingTaskQueue.clear();
        // 取消全部运行中的分组子线程
        boolean isCancelled;
        synchronized (taskGroupCondition) {
            // cancelMode is read under the condition's own lock; when it is already set, the
            // workers and the parent cancel are skipped and true is returned.
            isCancelled = taskGroupCondition.cancelMode;
        }
        if (!isCancelled) {
            synchronized (registeredWorkThreads) {
                for (Map.Entry<SubWorkTaskWrapper, Future> taskEn : registeredWorkThreads.values()) {
                    if (taskEn.getValue() != null) {
                        // cancel(true) also interrupts a worker that is in the middle of a step.
                        taskEn.getValue().cancel(true);
                    }
                }
            }
            return super.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    /**
     * 等待提取子任务执行后获取结果
     */
    @Override
    protected TASK_RESULT waitSubTaskCompleted() {
        // 等待分组子任务执行退出, 子任务结果已由工作线程处理; 工作线程都已退出而等待队列仍有任务时, 重新启动工作线程
        do {
            // Iterates the live registry while afterTaskCompleted removes finished workers, which
            // the concurrent map allows; a failed worker future is logged and passed to
            // onSubTaskError, and the wait goes on with the others.
            for (Map.Entry<SubWorkTaskWrapper, Future> taskEn : registeredWorkThreads.values()) {
                if (taskEn == null) {
                    continue;
                }
                try {
                    taskEn.getValue().get();
                } catch (InterruptedException e) {
                    // 被中断时恢复中断标记，停止等待
                    Thread.currentThread().interrupt();
                    return taskResult;
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    this.onSubTaskError(ex);
                    continue;
                }
            }
        } while (!waitingTaskQueue.isEmpty() && !isCancelled() && !isError()
                && processSubTask(waitingTaskQueue.pollFirst()) != null);
        // The do-while repeats only while steps remain, the group is neither cancelled nor failed,
        // and processSubTask really started a new worker for the polled step.
        return taskResult;
    }

    /**
     * 当队列已满的时候暂停获取下一个任务
     * 避免一次性获取过多的任务步骤数据导致内存溢出
     */
    protected void changeGetNextTaskSuspendStatus(boolean suspend) {
        // Acts only on a real change, and only a resume notifies; suspending needs no signal
        // because the waiters poll the flag.
        if (suspend != this.suspendGetNextTask.get()) {
            this.suspendGetNextTask.set(suspend);
            if (!suspend) {
                synchronized (this.suspendGetNextTask) {
                    this.suspendGetNextTask.notifyAll();
                }
            }
        }
    }

    @Override
    public void afterTaskCompleted(Object taskKey, Callable srcWorkTask, Object taskResult) {
        boolean registeredWorker;
        synchronized (registeredWorkThreads) {
            // Every completed key gets its result appended to a list, but only a key still
            // registered as a worker frees a slot and lifts the suspension, so completions of
            // other tasks do not lower the running count.
            registeredWorker = registeredWorkThreads.remove(taskKey) != null;
            completedTaskResults.computeIfAbsent(taskKey, (v) -> new LinkedList<>())
                    .add(taskResult);
        }
        // 只有任务组自己的工作线程退出时才释放名额, 并恢复获取下个任务
        if (registeredWorker) {
            this.runningWorkerThreadCnt.decrementAndGet();
            this.changeGetNextTaskSuspendStatus(false);
        }
    }

    public boolean getSuspendGetNextTask() {
        return suspendGetNextTask.get();
    }

    public int getMaxWorkerThreadCnt() {
        return maxWorkerThreadCnt;
    }

    public void setMaxWorkerThreadCnt(int maxWorkerThreadCnt) {
        // Read on each processSubTask call, so a change affects only later workers; the default
        // comes from the shared work task manager.
        this.maxWorkerThreadCnt = maxWorkerThreadCnt;
    }

    public int getRunningWorkerThreadCnt() {
        return runningWorkerThreadCnt.get();
    }
}
