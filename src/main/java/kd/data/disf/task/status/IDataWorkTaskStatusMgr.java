/*
 * Contract for queuing task status events, setting and checking a per-task cancel flag, and
 * reading back the last stored status of a task.
 */
package kd.data.disf.task.status;

import kd.data.disf.event.IWorkTaskStatusEvent;

public interface IDataWorkTaskStatusMgr {

    void updateTaskStatus(IWorkTaskStatusEvent taskStatus) throws InterruptedException;

    /**
     * 任务中断状态
     *
     * @param removeFromCache 是否在检查后从缓存中移除
     */
    boolean checkTaskCancelStatus(Object taskId, boolean removeFromCache);

    /**
     * Checks without clearing the flag, so repeated checks keep seeing the cancellation.
     */
    default boolean checkTaskCancelStatus(Object taskId) {
        return checkTaskCancelStatus(taskId, false);
    }

    /**
     * 任务中断标记
     */
    void markTaskCancel(Object taskId);

    IWorkTaskStatusEvent getCachedWorkTaskStatusEvent(Object taskId);

}
