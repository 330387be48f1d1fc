/*
 * Supplies a task group's steps one at a time through getNextSubTask. hasSubTask reports true
 * unless an implementation overrides it.
 */
package kd.data.disf.task;

import kd.data.disf.model.impl.ThreeValueTuple;

/**
 * 任务组的步骤提供者
 *
 * @param <TASK_STEP> 任务步骤类型
 */
public interface IDataWorkTaskStepProvider<TASK_STEP> {

    /**
     * @return 下个任务步骤：key为步骤，element为TRUE时先等待已提交的步骤完成，value为FALSE时同步获取结果；
     *         null或key为null时结束
     */
    ThreeValueTuple<TASK_STEP, Boolean, Boolean> getNextSubTask();

    default boolean hasSubTask() {
        return true;
    }
}
