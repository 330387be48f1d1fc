/*
 * Contract for a unit of work that can be submitted as a Callable or run as a Runnable, exposing
 * its UUID, key, stage code and result, its cancel, error and done state, and setters for its
 * tenant request context, group condition, status-change listener and reference-update flag.
 */
package kd.data.disf.task;

import java.io.Serializable;
import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.data.disf.event.IWorkTaskStatusChangeListener;
import kd.data.disf.event.NotifyEvent;

/**
 * 工作任务：可作为Callable提交，也可作为Runnable执行
 *
 * @param <T> 任务结果类型
 */
public interface IDataWorkTask<T> extends Callable<T>, Runnable {

    String getTaskUUId();

    Serializable getTaskKey();

    int getTaskStageCode();

    T getResult();

    boolean cancel(boolean mayInterruptIfRunning);

    /**
     * 取消任务，不中断运行中的线程
     */
    default boolean cancel() {
        return cancel(false);
    }

    boolean isCancelled();

    boolean isError();

    boolean isDone();

    void notifiyEvent(NotifyEvent evt);

    RequestContext getTenantRequestContext();

    void setRequestContext(RequestContext requestContext);

    void setTaskGroupCondition(TaskGroupCondition taskGroupCondition);

    void setTaskStatusChangeListener(IWorkTaskStatusChangeListener taskStatusChangeListener);

    void setUpdateReference(boolean updateReference);

    boolean getUpdateReference();
}
