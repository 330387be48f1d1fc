package kd.data.disf.enums;

/**
 * 
 *
 *  <br>Details : 
 *  	工作任务事务日志的执行状态
 */
public enum WorkTaskExecutionStatusEnum {

	/** 等待执行 **/
	WAITING,

	/** 执行中 **/
	PROCESSING,

	/** 执行成功 **/
	SUCCESS,

	/** 执行失败 **/
	FAILURE
}
