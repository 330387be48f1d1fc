/*
 * Exposes a single setter for the rollback flag of a cleanup task.
 */
package kd.data.disf.task;

/**
 * 任务组结束时执行的收尾任务，可按回滚模式执行
 */
public interface IFinallyTask {

    void setRollBack(boolean rollBack);
}
