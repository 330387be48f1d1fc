/*
 * Status event that holds one task's progress, record counters, timings, message and end or error
 * flags. v1, v2 and v3 from the base model are the task id, the version and the merge flag.
 * updateTaskStatistics adds counts as work runs, and mergeTaskStatus adds in the counts of an
 * older cached event for the same task. appendSerializedArray writes the fields to a positional
 * array headed by the class name, and updateValueArray reads them back in the same order. The
 * getters are hidden from fastjson and Jackson serialization.
 */
package kd.data.disf.task.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Arrays;

import kd.data.disf.event.IEventObject;
import kd.data.disf.event.IWorkTaskStatusEvent;
import kd.data.disf.model.impl.IDataBaseModel;

public class IDataSimpleWorkTaskStatisticStatus extends IDataBaseModel<Serializable, Serializable, Boolean> implements IWorkTaskStatusEvent, IEventObject<Serializable> {

    private static final long serialVersionUID = 2238580037958350090L;

    // Task-Level
    protected int[] taskStatisticsPoints;
    /**
     * Slot 0 is the start time in milliseconds, slot 1 the time of the latest update;
     * getTaskExecutionTime uses their difference.
     */
    protected long[] totalTaskTimeCost;
    /**
     * Slots 0 to 3 count fetched, processed, skipped-error and error records. Slot 4 is only
     * changed by mergeTaskStatus.
     */
    protected long[] taskProcRecStatistics;

    protected String statusMessage;

    protected boolean withError;
    protected boolean taskEnd;

    public IDataSimpleWorkTaskStatisticStatus(Serializable taskId, Serializable versionId, Boolean needMergeStatus, int totalTaskStatisticsPoints) {
        super(taskId, versionId, needMergeStatus);
        initTaskStatistics(totalTaskStatisticsPoints);
    }

    public IDataSimpleWorkTaskStatisticStatus(Serializable taskId, Serializable versionId, int totalTaskStatisticsPoints) {
        super(taskId, versionId, Boolean.TRUE);
        initTaskStatistics(totalTaskStatisticsPoints);
    }

    public IDataSimpleWorkTaskStatisticStatus(JSONArray jsonArray) {
        super(jsonArray);
    }

    public IDataSimpleWorkTaskStatisticStatus(Object[] v) {
        super(v);
    }

    @Override
    public String toString() {
        return "IDataSimpleWorkTaskStatisticStatus{" +
                "taskStatisticsPoints=" + Arrays.toString(taskStatisticsPoints) +
                ", totalTaskTimeCost=" + Arrays.toString(totalTaskTimeCost) +
                ", taskProcRecStatistics=" + Arrays.toString(taskProcRecStatistics) +
                ", statusMessage='" + statusMessage + '\'' +
                ", withError=" + withError +
                ", taskEnd=" + taskEnd +
                '}';
    }

    /**
     * Slot 0 of taskStatisticsPoints counts progress points so far and slot 1 holds the expected
     * total. A total of 0 means unknown until updateTaskStatistics supplies one. Both timestamps
     * start equal, so execution time begins at 0.
     */
    protected final void initTaskStatistics(int totalTaskStatisticsPoints) {
        this.taskStatisticsPoints = new int[2];
        this.taskStatisticsPoints[0] = 0;
        this.taskStatisticsPoints[1] = totalTaskStatisticsPoints;

        this.totalTaskTimeCost = new long[2];
        this.totalTaskTimeCost[0] = System.currentTimeMillis();
        this.totalTaskTimeCost[1] = totalTaskTimeCost[0];

        this.taskProcRecStatistics = new long[5];
        this.taskProcRecStatistics[0] = 0;
        this.taskProcRecStatistics[1] = 0;
        this.taskProcRecStatistics[2] = 0;
        this.taskProcRecStatistics[3] = 0;
        this.taskProcRecStatistics[4] = 0;

        this.withError = false;
        this.taskEnd = false;
    }

    public IDataSimpleWorkTaskStatisticStatus copy() {
        // The copy keeps the ids, the merge flag, the total points and the original start time.
        // Its counters and progress restart at zero, and its last-update time is the moment of
        // copying.
        IDataSimpleWorkTaskStatisticStatus newCopy = new IDataSimpleWorkTaskStatisticStatus(v1, v2, v3, this.taskStatisticsPoints[1]);
        newCopy.totalTaskTimeCost[0] = this.totalTaskTimeCost[0];
        return newCopy;
    }

    /**
     * Progress advances by fetchDataCnt, not processDataCnt. Example: a fresh status with total 0
     * given (10, 8, 1, 1, 100) gets counters 10/8/1/1, total 100, and returns 10. A second call
     * with (5, 5, 0, 0, 200) returns 15, and the total stays 100 because it is already non-zero.
     */
    public int updateTaskStatistics(int fetchDataCnt, int processDataCnt, int skipErrorDataCnt, int errorDataCnt, int totalTaskPoint) {
        this.taskProcRecStatistics[0] += fetchDataCnt;
        this.taskProcRecStatistics[1] += processDataCnt;
        this.taskProcRecStatistics[2] += skipErrorDataCnt;
        this.taskProcRecStatistics[3] += errorDataCnt;

        this.totalTaskTimeCost[1] = System.currentTimeMillis();
        if (this.taskStatisticsPoints[1] == 0 && totalTaskPoint != 0) {
            this.taskStatisticsPoints[1] = totalTaskPoint;
        }
        return this.taskStatisticsPoints[0] += fetchDataCnt;
    }

    public int updateTaskStatistics(int fetchDataCnt, int processDataCnt, int skipErrorDataCnt, int totalTaskPoint) {
        // Same update with the error count left at 0.
        return updateTaskStatistics(fetchDataCnt, processDataCnt, skipErrorDataCnt, 0, totalTaskPoint);
    }

    @Override
    public void errorUpdateStatus(String statusMessage) {
        this.setStatusMessage(statusMessage);
        this.setWithError(true);
        this.updateTaskEndStatus(true);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    @Override
    protected int getArraySize() {
        // Adds seven slots for this class. The count has to change whenever appendSerializedArray
        // and updateValueArray gain or lose an entry.
        return super.getArraySize() + 7;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        int idx = 0;

        // Readers pick the class from this name at index 0. The order of the entries that follow
        // must match updateValueArray exactly.
        targetArray[idx++] = this.getClass().getName();

        targetArray[idx++] = v1;
        targetArray[idx++] = v2;
        targetArray[idx++] = v3;

        targetArray[idx++] = taskStatisticsPoints;
        targetArray[idx++] = totalTaskTimeCost;
        targetArray[idx++] = taskProcRecStatistics;
        targetArray[idx++] = statusMessage;
        targetArray[idx++] = withError;
        targetArray[idx] = taskEnd;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] v) {
        // Starts at index 1 to skip the class name written at index 0.
        int idx = 1;

        this.v1 = getString(v, idx++);
        // The version is read back through getLong, whatever Serializable type it had when
        // written.
        this.v2 = getLong(v, idx++);
        this.v3 = getBoolean(v, idx++);

        this.taskStatisticsPoints = getIntArray(v, idx++);
        this.totalTaskTimeCost = getLongArray(v, idx++);
        this.taskProcRecStatistics = getLongArray(v, idx++);
        this.statusMessage = getString(v, idx++);
        this.withError = getBoolean(v, idx++);
        this.taskEnd = getBoolean(v, idx);
    }


    @Override
    public void mergeTaskStatus(IWorkTaskStatusEvent targetStatusEvent) {
        // A null event or an event of another type leaves this one unchanged, because instanceof
        // is false for both.
        if (!(targetStatusEvent instanceof IDataSimpleWorkTaskStatisticStatus)) {
            return;
        }
        IDataSimpleWorkTaskStatisticStatus status = (IDataSimpleWorkTaskStatisticStatus) targetStatusEvent;
        // Only progress and the five counters are summed; this event keeps its own total, times,
        // message and flags. Example: old progress 10 plus new progress 5 gives 15.
        this.taskStatisticsPoints[0] += status.taskStatisticsPoints[0];
        for (int i = 0; i < this.taskProcRecStatistics.length; i++) {
            this.taskProcRecStatistics[i] += status.taskProcRecStatistics[i];
        }
    }

    @JSONField(serialize = false)
    @JsonIgnore
    @Override
    public long getTaskExecutionTime() {
        // Example: a start of 1000 and a last update of 4500 give 3500 ms.
        return totalTaskTimeCost[1] - totalTaskTimeCost[0];
    }

    @JSONField(serialize = false)
    @JsonIgnore
    @Override
    public boolean isTaskEnd() {
        return taskEnd;
    }

    /**
     * 更新任务结束状态
     */
    @Override
    public void updateTaskEndStatus(boolean endStatus) {
        this.taskEnd = endStatus;
    }

    /**
     * 更新任务状态描述信息
     */
    @Override
    public void updateStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public Serializable getEventId() {
        // The event id is the task id.
        return v1;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    @Override
    public Serializable getTaskId() {
        return v1;
    }

    public void setTaskId(Serializable taskKey) {
        this.v1 = taskKey;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Serializable getVersion() {
        return v2;
    }

    public void setVersion(Serializable version) {
        this.v2 = version;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    @Override
    public boolean needMergeStatus() {
        return v3;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    @Override
    public void setNeedMergeStatus(boolean mergeStatus) {
        this.v3 = mergeStatus;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public int[] getTaskStatisticsPoints() {
        // Returns the array itself, so a caller that changes it changes this status.
        return taskStatisticsPoints;
    }

    public void setTaskStatisticsPoints(int[] taskStatisticsPoints) {
        this.taskStatisticsPoints = taskStatisticsPoints;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public long[] getTotalTaskTimeCost() {
        return totalTaskTimeCost;
    }

    public void setTotalTaskTimeCost(long[] totalTaskTimeCost) {
        this.totalTaskTimeCost = totalTaskTimeCost;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public long[] getTaskProcRecStatistics() {
        return taskProcRecStatistics;
    }

    public void setTaskProcRecStatistics(long[] taskProcRecStatistics) {
        this.taskProcRecStatistics = taskProcRecStatistics;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public boolean isWithError() {
        return withError;
    }

    public void setWithError(boolean withError) {
        this.withError = withError;
    }
}
