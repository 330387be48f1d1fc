/*
 * Stand-in for the Kingdee Cosmic platform enum kd.bos.ext.fi.thread.TaskType:
 * the thread pools that work tasks run on.
 */
package kd.bos.ext.fi.thread;

public enum TaskType {

	FSA_WORK_TASK,

	FSA_HELPER_TASK
}
