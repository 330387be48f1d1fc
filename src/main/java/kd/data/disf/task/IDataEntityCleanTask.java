package kd.data.disf.task;

import kd.data.disf.listener.IExceptionListener;
import kd.data.disf.model.impl.IDataMapEntry;

/**
 * <pre>
 * <h2>实体数据清理任务：</h2>
 * 记录待清理的实体表名、批量凭证Id以及是否为冲回模式；<br>
 * 任务结果为IDataMapEntry对象；<br>
 * </pre>
 */
public class IDataEntityCleanTask extends IDataAbstractWorkTask<IDataMapEntry<Long, String>>
    implements IFinallyTask {
  
	/**
	 * 待清理的实体表名字
	 */
	protected String targetEntityName;
	
	/**
	 * 当次批量记录的凭证Id
	 */
	protected String batchToken;
	/**
	 * 是否是冲回模式
	 */
	protected boolean rollbackMode;

  /**
   * 初始化一个处理组控制的清理任务
   * @param uniqueId 任务Key
   * @param exceptionListener 异常监听器
   * @param taskGroupCondition 任务组条件
   */
  public IDataEntityCleanTask(String uniqueId, IExceptionListener exceptionListener,
      TaskGroupCondition taskGroupCondition) {
    // With a shared condition, a group cancelled before this task starts skips doTaskJob and ends
    // at stage 10.
    super(uniqueId, exceptionListener, taskGroupCondition);
  }


  /**
   * 初始化一个清理任务
   * @param uniqueId 任务Key
   * @param exceptionListener 异常监听器
   */
  public IDataEntityCleanTask(String uniqueId, IExceptionListener exceptionListener) {
    super(uniqueId, exceptionListener);
  }


  /**
   * 初始化一个清理任务
   * @param taskKey 任务Key
   */
  public IDataEntityCleanTask(String taskKey) {
    super(taskKey);
  }
  
  
  
  /**
   * 清理任务的处理，调用父类的call方法
   * @return 清理结果
   */
  @Override
  protected IDataMapEntry<Long, String> doTaskJob() {
	  // Returns whatever taskResult held before call, so the result is only what was set
	  // beforehand. It is null if nothing was set.
	  return this.taskResult;
  }

/**
 * @return the targetEntityName
 */
public String getTargetEntityName() {
	return targetEntityName;
}


/**
 * @param targetEntityName the targetEntityName to set
 */
public void setTargetEntityName(String targetEntityName) {
	this.targetEntityName = targetEntityName;
}


/**
 * @return the batchToken
 */
public String getBatchToken() {
	return batchToken;
}


/**
 * @param batchToken the batchToken to set
 */
public void setBatchToken(String batchToken) {
	this.batchToken = batchToken;
}


/**
 * @return the rollbackMode
 */
public boolean isRollbackMode() {
	return rollbackMode;
}


/**
 * @param rollBack the rollbackMode to set
 */
@Override
public void setRollBack(boolean rollBack) {
	// Fulfils the IFinallyTask contract, and it is the only setter for rollbackMode.
	this.rollbackMode = rollBack;
}


  
}
