/*
 * Adapts a Callable or a Runnable into a keyed work task. Each constructor sets exactly one of the
 * two fields.
 */
package kd.data.disf.task;

import java.util.concurrent.Callable;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 将Callable或Runnable包装为工作任务
 *
 * @param <T> 任务结果类型
 */
public class RunnableWorkTaskWrapper<T> extends IDataAbstractWorkTask<T> {

    protected Callable<T> callable;

    protected Runnable runnable;

    public RunnableWorkTaskWrapper(Callable<T> callable, Object taskKey) {
        super(taskKey);
        this.callable = callable;
    }

    public RunnableWorkTaskWrapper(Runnable runnable, Object taskKey) {
        super(taskKey);
        this.runnable = runnable;
    }

    @Override
    protected T doTaskJob() {
        // The Runnable path has no result, so it returns null.
        if (callable == null) {
            runnable.run();
            return null;
        }
        try {
            return callable.call();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // Checked exceptions are wrapped in KDBizException with an empty error code and the
            // cause's message; runtime exceptions pass through unchanged.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }
}
