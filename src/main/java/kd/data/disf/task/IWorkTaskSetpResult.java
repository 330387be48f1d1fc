package kd.data.disf.task;

/**
 * 工作任务步骤的执行结果(标记接口)
 */
public interface IWorkTaskSetpResult {
}
