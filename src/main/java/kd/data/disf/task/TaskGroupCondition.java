/*
 * Flags and counters shared by one task group's threads. volatile makes writes visible to other
 * threads, but ++ is not atomic, hence the lock.
 */
package kd.data.disf.task;

/**
 * 任务组的共享状态：活动、取消、错误标记及子任务计数，计数在synchronized(condition)下修改
 */
public class TaskGroupCondition {

    public volatile boolean active = true;

    public volatile boolean cancelMode;

    public volatile boolean withError;

    public volatile int startedSubTaskCnt;

    public volatile int completedSubTaskCnt;

    public volatile int cancelledSubTaskCnt;

    public volatile int errorTerminiatedSubTaskCnt;
}
