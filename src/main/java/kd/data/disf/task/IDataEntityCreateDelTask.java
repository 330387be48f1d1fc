package kd.data.disf.task;

import kd.data.disf.listener.IExceptionListener;

/**
 * 实体创建/删除任务；<br>
 * 记录目标实体表名，任务结果为目标实体表名；<br>
 */
public class IDataEntityCreateDelTask extends IDataAbstractWorkTask<Object> {
  
	/**
	 * 目标实体表名字
	 */
	protected String targetEntityName;
	/**
	 * true:创建；false:删除；
	 */
	protected boolean createMode;

  /**
   * 初始化一个处理组控制的实体创建/删除任务
   * @param uniqueId 任务Key
   * @param exceptionListener 异常监听器
   * @param taskGroupCondition 任务组条件
   */
  public IDataEntityCreateDelTask(String uniqueId, IExceptionListener exceptionListener,
      TaskGroupCondition taskGroupCondition) {
    // With a shared condition, a group cancelled before this task starts skips doTaskJob.
    super(uniqueId, exceptionListener, taskGroupCondition);
  }


  /**
   * 初始化一个实体创建/删除任务
   * @param uniqueId 任务Key
   * @param exceptionListener 异常监听器
   */
  public IDataEntityCreateDelTask(String uniqueId, IExceptionListener exceptionListener) {
    super(uniqueId, exceptionListener);
  }


  /**
   * 初始化一个实体创建/删除任务
   * @param taskKey 任务Key
   */
  public IDataEntityCreateDelTask(String taskKey) {
    super(taskKey);
  }
  
  
  

  /**
   * 任务处理，返回目标实体表名
   * @return 目标实体表名
   */
  @Override
  protected Object doTaskJob() {
		// The result is the entity name held when doTaskJob runs, or null if none was set.
		return targetEntityName;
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
  
}
