/*
 * Serializable status record for a work task, keyed by task ID, that tracks end state, execution
 * time and a status message, can take an error message, and carries a flag saying whether its
 * statistics should be merged with another event through mergeTaskStatus.
 */
package kd.data.disf.event;

import java.io.Serializable;

/**
 * 
 *
 *  <br>Details : 
 *  	工作任务状态事件，序列化为{"v":[className, ...]}并可合并
 */
public interface IWorkTaskStatusEvent extends Serializable {

	public Serializable getTaskId();

	public boolean needMergeStatus();

	public void setNeedMergeStatus(boolean mergeStatus);

	/**
	 * 合并另一个状态事件的统计
	 */
	public void mergeTaskStatus(IWorkTaskStatusEvent targetStatusEvent);

	public void errorUpdateStatus(String statusMessage);

	public long getTaskExecutionTime();

	public boolean isTaskEnd();

	public void updateTaskEndStatus(boolean endStatus);

	public void updateStatusMessage(String statusMessage);
}
