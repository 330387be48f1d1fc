/*
 * Claims and runs queued work items recorded as transaction logs, using a distributed lock so that
 * concurrent workers do not process the same item. doTaskJob fetches a batch of waiting logs
 * through the subclass query, locks the first one it can and marks it PROCESSING. It then runs
 * processTaskStep and processTaskStepResult on that log and records SUCCESS or FAILURE. While
 * enableStriveTask is true, it keeps taking further logs after the current one under the first
 * lock, and after releasing that lock it starts again with a fresh locked fetch. Subclasses supply
 * the query, the conversion, the step logic, the status update and the lock key prefix.
 */
package kd.data.disf.task;

import java.util.List;

import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.disf.enums.WorkTaskExecutionStatusEnum;
import kd.data.disf.listener.IExceptionListener;

/**
 * 具备原子获取抢占执行任务能力的工作任务模型实体类
 * 尝试获取任务分支的适合需要分布式锁，所以主要用在分库分表环境下的被分片任务执行
 *
 * @param <ID> 任务事务日志对象ID类型
 * @param <T>  任务返回结果类型
 */
public abstract class IDataAbstractStriveWorkTask<ID, T> extends IDataAbstractWorkTask<T> {

    private static final Log logger = LogFactory.getLog(IDataAbstractStriveWorkTask.class);

    /**
     * 是否启用抢占式任务类
     * 如果不启用则该实例只处理当前事务, 不继续获取后续待处理事务
     */
    protected boolean enableStriveTask;

    /**
     * 每次获取任务日志大小
     */
    protected int fetchLogBatchSize = 1000;

    /**
     * 分布式锁超时时间
     */
    protected long dlockTimeOutValue;

    /**
     * 获取分布式锁重试次数
     */
    protected int dlockRetryCnt;


    /**
     * 当前工作线程内的任务事务对象
     */
    protected IWorkTaskTransLog<ID> currentWorkTaskTransLog;

    public IDataAbstractStriveWorkTask(Object taskKey) {
        super(taskKey);
        // Strive mode is on by default; only the three-argument public constructor lets a caller
        // turn it off.
        enableStriveTask = true;
    }

    /**
     * 构造方法
     *
     * @param taskKey             任务主键
     * @param currentWorkTaskTransLog 当任务事务日志对象
     */
    public IDataAbstractStriveWorkTask(Object taskKey,
                                       IWorkTaskTransLog<ID> currentWorkTaskTransLog) {
        super(taskKey);
        this.currentWorkTaskTransLog = currentWorkTaskTransLog;
        this.enableStriveTask = true;
    }

    /**
     * 构造方法
     *
     * @param taskKey             任务主键
     * @param currentWorkTaskTransLog 当任务事务日志对象
     */
    public IDataAbstractStriveWorkTask(Object taskKey,
                                       IWorkTaskTransLog<ID> currentWorkTaskTransLog, boolean enableStriveTask) {
        super(taskKey);
        this.currentWorkTaskTransLog = currentWorkTaskTransLog;
        this.enableStriveTask = enableStriveTask;
    }


    /**
     * 构造方法
     *
     * @param taskKey           任务主键
     * @param exceptionListener 自定义任务执行异常监听器
     */
    protected IDataAbstractStriveWorkTask(Object taskKey, IExceptionListener exceptionListener) {
        // A new TaskGroupCondition is created for this task, whereas the next constructor takes
        // one from the caller.
        super(taskKey, exceptionListener, new TaskGroupCondition());
        this.enableStriveTask = true;
    }

    /**
     * 构造方法
     *
     * @param taskKey            任务主键
     * @param exceptionListener  自定义任务执行异常监听器
     * @param taskGroupCondition 任务工作组条件
     */
    protected IDataAbstractStriveWorkTask(Object taskKey, IExceptionListener exceptionListener,
                                          TaskGroupCondition taskGroupCondition) {
        super(taskKey, exceptionListener, taskGroupCondition);
        this.enableStriveTask = true;
    }

    @Override
    public String toString() {
        return "IDataAbstractStriveWorkTask [enableStriveTask =" + this.enableStriveTask +
                ", fetchLogBatchSize=" + fetchLogBatchSize +
                ", dlockTimeOutValue=" + dlockTimeOutValue +
                ", dlockRetryCnt=" + dlockRetryCnt +
                ", currentWorkTaskTransLog=" + currentWorkTaskTransLog +
                ", taskKey=" + taskKey +
                ", taskTypeCode=" + taskTypeCode +
                ", requestContext=" + requestContext +
                ", taskResult=" + taskResult +
                ", exceptionListener=" + exceptionListener +
                ", taskGroupCondition=" + taskGroupCondition +
                ", taskStageCode=" + taskStageCode +
                ']';
    }

    /**
     * 根据给定的基准即使查找等待处理的作业日志信息
     *
     * @param previousLog 基准日志事务对象
     * @param batchSize    每次获取的记录数
     * @return 待处理的作业日志记录
     */
    protected abstract List<Object> queryWaitingJobLogRecords(IWorkTaskTransLog<ID> previousLog, int batchSize);

    /**
     * 转换查询数据库返回值对象为IWorkTaskTransLog事务日志对象
     */
    protected abstract IWorkTaskTransLog<ID> convertToWorkTaskTransLog(Object stepJob);

    /**
     * 处理任务实际业务步骤
     *
     * @param taskTransLog 事务日志
     * @return 任务处理结果
     */
    protected abstract IWorkTaskSetpResult processTaskStep(IWorkTaskTransLog<ID> taskTransLog);


    /**
     * 处理任务结果
     *
     * @param taskTransLog   事务日志
     * @param taskStepResult 任务处理结果
     * @param ex             处理过程中发生的异常, 可能为空值
     */
    protected abstract void processTaskStepResult(IWorkTaskTransLog<ID> taskTransLog,
            IWorkTaskSetpResult taskStepResult,
                                                  Throwable ex);

    protected void processTaskStepResult(IWorkTaskTransLog<ID> taskTransLog,
                                         IWorkTaskSetpResult taskStepResult) {
        // Used on the success path, so the exception argument is null.
        this.processTaskStepResult(taskTransLog, taskStepResult, null);
    }


    /**
     * 更新事务日志
     */
    protected abstract IWorkTaskTransLog<ID> updateTaskTransLogStatus(
            IWorkTaskTransLog<ID> taskTransLog,
            WorkTaskExecutionStatusEnum status,
            String reason,
            Throwable ex);


    /**
     * 获得分布式锁key note: 不同的业务主题区别命名。最后尽量带上id
     */
    protected abstract String getDLockKeyPrefix();


    /**
     * 构造分布式锁key: 前缀加各参数, 以'/'分隔
     *
     * @return String 分布式锁key值
     */
    protected String buildDLockKey(Object... params) {
        // Example: with prefix K, buildDLockKey(7, "a") yields K/7/a; with no arguments the key is
        // the prefix alone, and a null argument is written as null.
        StringBuilder buf = new StringBuilder();
        buf.append(getDLockKeyPrefix());
        for (Object v : params) {
            buf.append('/').append(v);
        }
        return buf.toString();
    }

    /**
     * 任务执行
     */
    @Override
    protected T doTaskJob() {
        // 支持从当前事务继续执行
        if (currentWorkTaskTransLog == null) {
            // 尝试查询并锁定要处理的工作任务
            // 并执行预定处理流程
            currentWorkTaskTransLog = this.getNextWaitingJob(null,true);
        }
        // Nothing could be claimed, so the task ends at once with its current result.
        if (currentWorkTaskTransLog == null) {
            return this.taskResult;
        }

        Exception executeException = null;

        // Outer loop: each round starts from a log that owns a lock; with strive mode on, once
        // that lock is released it fetches again from the start with a new lock, and it stops only
        // when that fetch finds nothing.
        do {
            // The lock belongs to the first log of this round; later logs taken in the inner loop
            // are claimed without their own lock and run while this one is held, and it is
            // released only when the inner loop stops.
            DLock curLoopLock = currentWorkTaskTransLog.getDlock();
            try {
                // Inner loop: with strive mode off it handles one log; otherwise it goes on with
                // logs after the current one, and it leaves currentWorkTaskTransLog null when none
                // remain.
                do {
                    // Reset for each log so that one failure does not mark the next log as failed.
                    executeException = null;
                    try {
                        IWorkTaskSetpResult taskStepResult;
                        // 执行任务步骤
                        if ((taskStepResult =
                                this.processTaskStep(currentWorkTaskTransLog)) != null) {
                            // 处理任务执行结果
                            this.processTaskStepResult(currentWorkTaskTransLog,
                                    taskStepResult);
                        }
                    } catch (Exception ex) {
                        // Errors from the step or from result handling are caught here, so the log
                        // is still marked, with the exception message as the reason, and the loop
                        // goes on to further logs.
                        executeException = ex;
                        this.onException(ex);
                    }

                    //根据任务执行结果更新事务日志状态
                    this.updateTaskTransLogStatus(currentWorkTaskTransLog,
                            executeException == null ?
                                    WorkTaskExecutionStatusEnum.SUCCESS : WorkTaskExecutionStatusEnum.FAILURE,
                            executeException != null ?
                                    executeException.getMessage() : null,
                            executeException);

                } while (enableStriveTask &&
                        (currentWorkTaskTransLog =
                                this.getNextWaitingJob(currentWorkTaskTransLog,false)) != null);

            } finally {
                try {
                    if (curLoopLock != null) {
                        // Closing in finally releases the round's lock even when a status update
                        // throws; a failure to close is reported and does not stop the next round.
                        curLoopLock.close();
                    }
                } catch (Exception ex) {
                    this.onException(ex);
                }
            }
        } while (enableStriveTask &&
                (currentWorkTaskTransLog = this.getNextWaitingJob(null,true)) != null);

        return this.taskResult;
    }

    /**
     * 在当前事务基础上查找后续待处理事务
     */
    protected IWorkTaskTransLog<ID> getNextWaitingJob(IWorkTaskTransLog<ID> previousLog, boolean needRequestDLock) {
        // Fetches up to fetchLogBatchSize candidates after previousLog and returns the first one
        // it can claim, or null when the batch is empty or none can be claimed. Example: if the
        // first candidate's lock is held elsewhere and the second locks and moves to PROCESSING,
        // the second is returned.
        List<Object> queryLogResult;

        //查询待执行任务事务日志
        queryLogResult =
                this.queryWaitingJobLogRecords(previousLog, this.fetchLogBatchSize);

        if (logger.isInfoEnabled()) {
            logger.info("queryWaitingJobLogRecords result cnt = " + (queryLogResult != null ? queryLogResult.size() : 0));
        }

        if (queryLogResult != null && !queryLogResult.isEmpty()) {
            IWorkTaskTransLog<ID> waitingTaskTransLog;
            // 当前事务是否获取了抢占执行锁标志
            boolean lockSuccess = !needRequestDLock;

            // 获得有效的日志信息对象
            for (Object stepJob : queryLogResult) {
                // 解析事务日志记录值
                waitingTaskTransLog = this.convertToWorkTaskTransLog(stepJob);

                // 基于事务信息获取分布式锁
                if (needRequestDLock) {
                    // Without a lock request, every candidate counts as locked and only the
                    // PROCESSING update decides; the inner loop of doTaskJob relies on this.
                    lockSuccess = this.requestTransLogLock(waitingTaskTransLog);
                }

                // 获取锁成功，将事务记录状态设置为执行中值
                if (lockSuccess &&
                        this.updateTaskTransLogStatus(waitingTaskTransLog,
                                WorkTaskExecutionStatusEnum.PROCESSING, null, null) != null
                ) {
                    if (logger.isInfoEnabled()) {
                        logger.info(String.format("queryWaitingJobLogRecords Success return IWorkTaskTransLog=%s", waitingTaskTransLog));
                    }
                    return waitingTaskTransLog;
                }
                // 状态更新失败时释放已获取的锁
                if (needRequestDLock && lockSuccess) {
                    // A candidate whose status update returned null gives its lock back here, so
                    // it does not stay locked while unclaimed.
                    waitingTaskTransLog.getDlock().close();
                }
            }
        }
        return null;
    }

    /**
     * 使用事务信息获取分布式锁
     */
    protected boolean requestTransLogLock(IWorkTaskTransLog<ID> transLog) {
        // 尝试获取工作任务的执行锁
        // 构建唯一分布式锁key
        String dlockKeyBuf = buildDLockKey(transLog);
        // 当前事务是否获取了抢占执行锁标志
        boolean lockSuccess = false;
        DLock dlock = null;

        try {
            // tryLock does not wait, so a log locked by another worker is skipped at once; on
            // success the lock is stored on the log, and it is released when that log's lock is
            // later closed.
            dlock = DLock.createReentrant(dlockKeyBuf);
            if (lockSuccess = dlock.tryLock()) {
                transLog.setDlock(dlock);
            }
        } catch (Exception ex) {
            //如果出现了异常，则有可能事务日志状态未不允许做排他锁控制的状态（如最终执行状态等）
            //默认不阻塞处理队列中其它可能需要排他锁控制的事务执行
            this.onException(ex);
            // A failure while locking marks this log FAILURE and reports it as not claimed, so the
            // caller moves on to the next candidate.
            this.updateTaskTransLogStatus(transLog, WorkTaskExecutionStatusEnum.FAILURE, ex.getMessage(), ex);
        } finally {
            if (logger.isInfoEnabled()) {
                logger.info(String.format("queryWaitingJobLogRecords Get Lock Result=%s, LockInfo=%s, IWorkTaskTransLog=%s", lockSuccess, dlock, transLog));
            }
            // 如果获取锁失败，则释放锁信息
            if (dlock != null && !lockSuccess) {
                // Only a lock that was created but not obtained is closed here; an obtained lock
                // stays open on the log.
                dlock.close();
            }
        }
        return lockSuccess;
    }

    /**
     * 根据需要重写方法, 实现不同的重试管理模型或者任务状态机
     */
    protected int retryDLockCnt() {
        return dlockRetryCnt;
    }


    public long getDlockTimeOutValue() {
        return dlockTimeOutValue;
    }

    public void setDlockTimeOutValue(long dlockTimeOutValue) {
        this.dlockTimeOutValue = dlockTimeOutValue;
    }

    public int getDlockRetryCnt() {
        return dlockRetryCnt;
    }

    public void setDlockRetryCnt(int dlockRetryCnt) {
        this.dlockRetryCnt = dlockRetryCnt;
    }


    public int getFetchLogBatchSize() {
        return fetchLogBatchSize;
    }

    public void setFetchLogBatchSize(int fetchLogBatchSize) {
        this.fetchLogBatchSize = fetchLogBatchSize;
    }

    public boolean isEnableStriveTask() {
        return enableStriveTask;
    }

    public void setEnableStriveTask(boolean enableStriveTask) {
        this.enableStriveTask = enableStriveTask;
    }
}
