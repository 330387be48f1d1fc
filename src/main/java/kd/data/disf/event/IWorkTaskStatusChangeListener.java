/*
 * Hooks around a work task's run, each given the task key and the source Callable: before start,
 * after completion with its result, and on error with the Throwable.
 */
package kd.data.disf.event;

import java.util.concurrent.Callable;

/**
 * 
 *
 *  <br>Details : 
 *  	工作任务状态变化的监听器
 */
public interface IWorkTaskStatusChangeListener {

	public void beforeTaskStart(Object taskKey, Callable srcWorkTask);

	public void afterTaskCompleted(Object taskKey, Callable srcWorkTask, Object taskResult);

	public void onTaskError(Object taskKey, Callable srcWorkTask, Throwable error);
}
