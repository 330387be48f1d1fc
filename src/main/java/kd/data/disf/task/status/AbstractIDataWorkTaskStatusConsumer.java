/*
 * Keeps the latest status of each task, plus a cancel flag per task, in a distributed cache.
 * Events given to updateTaskStatus are queued on an async pipe; the constructor makes this object
 * the pipe's consumer, so each event later reaches accept. accept can merge the event with the
 * status already cached for that task before writing its JSON form back under the task's key.
 * Cancel flags sit in the same cache under a separate key form, so they never overwrite a status
 * snapshot. Every write expires after getCacheTimeOut().
 */
package kd.data.disf.task.status;

import com.alibaba.fastjson.JSONArray;

import java.util.function.Consumer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.disf.cache.DistributeCache;
import kd.data.disf.cache.IDataCacheModule;
import kd.data.disf.event.IWorkTaskStatusEvent;
import kd.data.disf.stream.datablock.IAsyncStreamDataBlock;
import kd.data.disf.stream.pipe.AsyncStreamPipe;
import kd.data.disf.utils.IDataBeanUtil;
import kd.data.disf.utils.IDataJsonUtil;
import kd.data.disf.utils.IDataValueUtil;

public abstract class AbstractIDataWorkTaskStatusConsumer implements Consumer<IAsyncStreamDataBlock<IWorkTaskStatusEvent>>, IDataWorkTaskStatusMgr {

    private static final Log logger = LogFactory.getLog(AbstractIDataWorkTaskStatusConsumer.class);

    /**
     * Default expiry passed on every cache put; subclasses change it by overriding
     * getCacheTimeOut.
     */
    private static final int cacheTimeOut = 600;

    protected abstract IDataCacheModule getCacheModel();

    protected int getCacheTimeOut() {
        return cacheTimeOut;
    }

    protected AsyncStreamPipe<IWorkTaskStatusEvent> processPipe = new AsyncStreamPipe<>();

    protected DistributeCache cache;

    /**
     * The cache is looked up on first use rather than in the constructor, so getCacheModel is not
     * called while the subclass is still being built.
     */
    public DistributeCache getDistributeCache() {
        if (cache == null) {

            cache = DistributeCache.getCache(this.getCacheModel());
        }
        return cache;
    }

    protected AbstractIDataWorkTaskStatusConsumer() {
        // Registers this object as the pipe's consumer, so updateTaskStatus only enqueues and the
        // cache write happens later in accept.
        this.processPipe.attach(this);
        logger.info(String.format("IDataWorkTaskStatusConsumer Started! [%s]", this.getClass().getName()));
    }

    @Override
    public void updateTaskStatus(IWorkTaskStatusEvent taskStatus) throws InterruptedException {
        processPipe.putToQueue(taskStatus);
    }

    @Override
    public boolean checkTaskCancelStatus(Object taskId, boolean removeFromCache) {
        String cacheKey;
        // Reads the value markTaskCancel stores under the control key, before any removal, so the
        // result still reflects a flag that is about to be cleared.
        boolean result = IDataValueUtil.getBoolean(getDistributeCache().get(cacheKey = getTaskCacheKey(taskId, true)));
        // Removing the flag makes the check one-shot: a later check returns false until
        // markTaskCancel runs again.
        if (removeFromCache) {
            getDistributeCache().remove(cacheKey);
        }
        return result;
    }

    @Override
    public void markTaskCancel(Object taskId) {
        getDistributeCache().put(getTaskCacheKey(taskId, true), "y", getCacheTimeOut());
    }

    protected void putCacheValue(Object taskId, Object value) {
        getDistributeCache().put(getTaskCacheKey(taskId, false), IDataJsonUtil.toJSONString(value), getCacheTimeOut());
    }

    @Override
    public IWorkTaskStatusEvent getCachedWorkTaskStatusEvent(Object taskId) {
        // Index 0 of the cached array holds a class name, as written by appendSerializedArray in
        // the status class. That class is created from the whole array; a missing or empty entry
        // gives null.
        JSONArray jsonArray = IDataValueUtil.toJSONArray(getDistributeCache().get(getTaskCacheKey(taskId, false)));
        if (jsonArray != null && !jsonArray.isEmpty()) {
            return IDataBeanUtil.getClassNewInstance(IDataBeanUtil.getClassByName(String.valueOf(jsonArray.get(0))), jsonArray);
        }
        return null;
    }

    /**
     * The control key uses a double bar, so the two keys never collide: module M and task 42 give
     * "M||42" for the cancel flag and "M|42" for the status.
     */
    protected String getTaskCacheKey(Object taskId, boolean controlMode) {
        if (controlMode) {
            return getCacheModel() + "||" + taskId;
        }
        return getCacheModel() + "|" + taskId;
    }

    @Override
    public void accept(IAsyncStreamDataBlock<IWorkTaskStatusEvent> dataBlock) {
        IWorkTaskStatusEvent taskStatus;
        Object taskId;
        // Null blocks and blocks without data are dropped without writing anything.
        if (dataBlock != null && (taskStatus = dataBlock.getData()) != null) {
            taskId = taskStatus.getTaskId();
            // When merging, the cached counts are added into the new event before it overwrites
            // the cache entry. Without merging, the new event replaces the cached one as it is.
            if (taskStatus.needMergeStatus()) {
                IWorkTaskStatusEvent oldStatus = getCachedWorkTaskStatusEvent(taskId);
                taskStatus.mergeTaskStatus(oldStatus);
            }
            putCacheValue(taskId, taskStatus);

        }
    }

}
