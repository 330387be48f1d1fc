/*
 * Declares ways to submit a work task for a Future or execute it without one. A task can also
 * carry a platform RequestContext or be flagged as helper-thread work, and one process-wide
 * instance is handed out.
 */
package kd.data.disf.task;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

/**
 * 工作任务管理器：提交或执行工作任务
 */
public abstract class IDataWorkTaskManager {

    /**
     * The instance is created eagerly when the class loads, so getInstance always returns the same
     * FSAWorkTaskManager object.
     */
    private static final IDataWorkTaskManager instance = new FSAWorkTaskManager();

    /**
     * @return 进程内的工作任务管理器
     */
    public static IDataWorkTaskManager getInstance() {
        return instance;
    }

    /**
     * @return 并行任务组默认的工作线程数，至少为1
     */
    public int getMaxThreadCnt() {
        // Uses the processor count, and the max keeps the result at least 1; 8 processors give 8.
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    public abstract <T> Future<T> submit(IDataWorkTask<T> workTask);

    public abstract <T> Future<T> submit(Callable<T> workTask, boolean asHelperThread);

    public abstract <T> Future<T> submit(IDataWorkTask<T> workTask, boolean asHelperThread);

    public abstract <T> Future<T> submit(IDataWorkTask<T> workTask, RequestContext requestContext);

    public abstract <T> Future<T> submit(Callable<T> workTask, RequestContext requestContext, boolean asHelperThread);

    public abstract void execute(Runnable workTask);

    public abstract void execute(IDataWorkTask<?> workTask);

    public abstract void execute(IDataWorkTask<?> workTask, boolean asHelperThread);

    public abstract void execute(Runnable workTask, RequestContext requestContext);

    public abstract void execute(IDataWorkTask<?> workTask, RequestContext requestContext, boolean asHelperThread);
}
