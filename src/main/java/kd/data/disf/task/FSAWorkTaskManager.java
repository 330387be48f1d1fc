/*
 * Routes work tasks onto the platform ThreadService, choosing between the FSA work task type and
 * the FSA helper task type. Most overloads delegate to submit(IDataWorkTask, RequestContext), to
 * the Callable submit with a helper flag, or to the three-argument execute. Every path hands
 * ThreadService a context, creating one for the thread pool when the caller gives none.
 */
package kd.data.disf.task;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;

public class FSAWorkTaskManager extends IDataWorkTaskManager {

    @Override
    public <T> Future<T> submit(IDataWorkTask<T> workTask) {
        return this.submit(workTask, null);
    }

    @Override
    public <T> Future<T> submit(Callable<T> workTask, boolean asHelperThread) {
        return this.submit(workTask, null, asHelperThread);
    }

    @Override
    public <T> Future<T> submit(IDataWorkTask<T> workTask, boolean asHelperThread) {

        // A helper submission gets a fresh thread-pool context rather than a caller's one; with
        // false it takes the ordinary work path with a null context, which is then replaced by a
        // fresh one as well.
        if (asHelperThread) {
            RequestContext requestContext = RequestContextCreator.createForThreadPool();
            workTask.setRequestContext(requestContext);
            return ThreadService.submit(workTask, TaskType.FSA_HELPER_TASK, requestContext);
        } else {
            return this.submit(workTask, null);
        }
    }

    @Override
    public <T> Future<T> submit(IDataWorkTask<T> workTask, RequestContext requestContext) {
        if (requestContext == null) {
            requestContext = RequestContextCreator.createForThreadPool();
        }
        // The task is given the same context object that ThreadService receives, so the task and
        // the pool thread agree on it.
        workTask.setRequestContext(requestContext);
        return ThreadService.submit(workTask, TaskType.FSA_WORK_TASK, requestContext);
    }

    @Override
    public <T> Future<T> submit(Callable<T> workTask, RequestContext requestContext, boolean asHelperThread) {
        if (requestContext == null) {
            requestContext = RequestContextCreator.createForThreadPool();
        }

        if (asHelperThread) {
            // Here the Callable is wrapped and only ThreadService receives the context; the flag
            // alone picks the helper or the work task type.
            return ThreadService.submit(new RunnableWorkTaskWrapper(workTask, null), TaskType.FSA_HELPER_TASK, requestContext);
        } else {
            return ThreadService.submit(new RunnableWorkTaskWrapper(workTask, null), TaskType.FSA_WORK_TASK, requestContext);
        }
    }

    @Override
    public void execute(Runnable workTask) {
        this.execute(workTask, null);
    }

    @Override
    public void execute(IDataWorkTask<?> workTask) {
        this.execute(workTask, false);
    }

    @Override
    public void execute(IDataWorkTask<?> workTask, boolean asHelperThread) {
        this.execute(workTask, null, asHelperThread);
    }

    @Override
    public void execute(Runnable workTask, RequestContext requestContext) {
        // A plain Runnable is wrapped so it can take the IDataWorkTask path, and it runs as an
        // ordinary work task, never as a helper.
        this.execute(new RunnableWorkTaskWrapper(workTask, null), requestContext, false);
    }

    @Override
    public void execute(IDataWorkTask<?> workTask, RequestContext requestContext, boolean asHelperThread) {
        if (requestContext == null) {
            requestContext = RequestContextCreator.createForThreadPool();
        }
        workTask.setRequestContext(requestContext);

        if (asHelperThread) {
            ThreadService.execute(workTask, TaskType.FSA_HELPER_TASK, requestContext);
        } else {
            ThreadService.execute(workTask, TaskType.FSA_WORK_TASK, requestContext);
        }
    }
}
