/*
 * Tests IDataAbstractStriveWorkTask with workers that compete for the same transaction logs. These
 * live in the static backlog map, which both tests and all workers share. LogWorker returns every
 * WAITING log on each query. It claims a log by switching it from WAITING to PROCESSING with
 * ConcurrentHashMap.replace, so only one worker can win a given log. Other statuses are written
 * without any check, and every processed id is appended to the shared processed list.
 */
package kd.data.disf.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import kd.bos.dlock.DLock;
import kd.data.disf.enums.WorkTaskExecutionStatusEnum;

public class StriveWorkTaskTest {

	/**
	 * The second test expects the lock key to be the prefix, a slash and this toString value.
	 */
	static class TransLog implements IWorkTaskTransLog<Integer> {
		final int id;
		DLock dlock;

		TransLog(int id) {
			this.id = id;
		}

		@Override
		public DLock getDlock() {
			return dlock;
		}

		@Override
		public void setDlock(DLock dlock) {
			this.dlock = dlock;
		}

		@Override
		public String toString() {
			return "TransLog-" + id;
		}
	}

	/** 内存中的待处理事务日志 */
	static final Map<TransLog, WorkTaskExecutionStatusEnum> backlog = new ConcurrentHashMap<>();

	static final List<Integer> processed = new CopyOnWriteArrayList<>();

	static class LogWorker extends IDataAbstractStriveWorkTask<Integer, Integer> {

		LogWorker(String key) {
			super(key);
		}

		@Override
		protected List<Object> queryWaitingJobLogRecords(IWorkTaskTransLog<Integer> previousLog, int batchSize) {
			List<Object> result = new ArrayList<>();
			backlog.forEach((log, status) -> {
				if (status == WorkTaskExecutionStatusEnum.WAITING) {
					result.add(log);
				}
			});
			return result;
		}

		@Override
		protected IWorkTaskTransLog<Integer> convertToWorkTaskTransLog(Object stepJob) {
			return (TransLog) stepJob;
		}

		@Override
		protected IWorkTaskSetpResult processTaskStep(IWorkTaskTransLog<Integer> taskTransLog) {
			processed.add(((TransLog) taskTransLog).id);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return new IWorkTaskSetpResult() {
			};
		}

		@Override
		protected void processTaskStepResult(IWorkTaskTransLog<Integer> taskTransLog, IWorkTaskSetpResult taskStepResult,
				Throwable ex) {
		}

		@Override
		protected IWorkTaskTransLog<Integer> updateTaskTransLogStatus(IWorkTaskTransLog<Integer> taskTransLog,
				WorkTaskExecutionStatusEnum status, String reason, Throwable ex) {
			TransLog log = (TransLog) taskTransLog;
			if (status == WorkTaskExecutionStatusEnum.PROCESSING) {
				// replace succeeds only while the log is still WAITING. The worker that loses the
				// race gets null instead of the log.
				return backlog.replace(log, WorkTaskExecutionStatusEnum.WAITING, status) ? log : null;
			}
			backlog.put(log, status);
			return log;
		}

		@Override
		protected String getDLockKeyPrefix() {
			return "strive-test";
		}
	}

	@Test
	public void competingWorkersProcessEachLogOnce() throws Exception {
		for (int i = 1; i <= 6; i++) {
			backlog.put(new TransLog(i), WorkTaskExecutionStatusEnum.WAITING);
		}
		Future<Integer> first = IDataWorkTaskManager.getInstance().submit(new LogWorker("w1"));
		Future<Integer> second = IDataWorkTaskManager.getInstance().submit(new LogWorker("w2"));
		first.get(10, TimeUnit.SECONDS);
		second.get(10, TimeUnit.SECONDS);
		// Six processed entries with six distinct ids means each log was processed exactly once,
		// and all six end as SUCCESS.
		assertEquals(6, processed.size());
		assertEquals(6, new HashSet<>(processed).size());
		assertEquals(6, backlog.values().stream().filter(WorkTaskExecutionStatusEnum.SUCCESS::equals).count());
	}

	@Test
	public void lockIsReleasedWhenTheLogIsTakenMeanwhile() throws Exception {
		// taken is never put into the backlog, so its claim through replace fails and returns
		// null. Afterwards its lock key must be free to acquire.
		TransLog taken = new TransLog(99);
		IDataWorkTaskManager.getInstance().submit(new LogWorker("w3") {
			@Override
			protected List<Object> queryWaitingJobLogRecords(IWorkTaskTransLog<Integer> previousLog, int batchSize) {
				return new ArrayList<>(Arrays.asList(taken));
			}
		}).get(10, TimeUnit.SECONDS);
		assertTrue(DLock.createReentrant("strive-test/TransLog-99").tryLock());
	}
}
