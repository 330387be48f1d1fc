/*
 * Gives a task's transaction log a get and set slot for its DLock.
 */
package kd.data.disf.task;

import kd.bos.dlock.DLock;

/**
 * 工作任务的事务日志，保存抢占执行时获得的分布式锁；toString()需稳定标识该日志
 *
 * @param <ID> 日志主键类型
 */
public interface IWorkTaskTransLog<ID> {

    DLock getDlock();

    void setDlock(DLock dlock);
}
