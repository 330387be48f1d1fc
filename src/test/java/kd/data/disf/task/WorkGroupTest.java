/*
 * Tests sequential and parallel work-task groups run through IDataWorkTaskManager. SequentialGroup
 * hands out queued steps as tuples of step, wait-first flag and false, and appends each step
 * result to taskResult. It also appends -1 every time the group waits, so the result string shows
 * where the waits fell. ParallelGroup hands out steps with false and true as the flags. Its tests
 * cover the worker limit, ending with an error, and continuing after an error. Every group here
 * uses the static FsaStatusConsumer as its status manager, and the cancel test sets its cancel
 * mark there.
 */
package kd.data.disf.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import kd.data.disf.model.impl.ThreeValueTuple;
import kd.data.disf.task.status.IDataSimpleWorkTaskStatisticStatus;
import kd.data.disf.task.status.IDataWorkTaskStatusMgr;
import kd.data.disf.task.status.StatusConsumerTest.FsaStatusConsumer;

public class WorkGroupTest {

	static final FsaStatusConsumer statusMgr = new FsaStatusConsumer();

	static class SequentialGroup extends IDataAbstractWorkGroupMainTask<List<Integer>, Callable<Integer>, IDataSimpleWorkTaskStatisticStatus> {
		/**
		 * Each tuple holds the step, whether to wait for the earlier steps before running it, and
		 * false as the third flag.
		 */
		final Deque<ThreeValueTuple<Callable<Integer>, Boolean, Boolean>> steps = new ArrayDeque<>();

		SequentialGroup(String key) {
			super(key);
			taskResult = new CopyOnWriteArrayList<>();
		}

		SequentialGroup step(boolean waitFirst, Callable<Integer> step) {
			steps.add(new ThreeValueTuple<>(step, waitFirst, false));
			return this;
		}

		@Override
		protected IDataWorkTaskStatusMgr getWorkTaskStatusMgr() {
			return statusMgr;
		}

		@Override
		public ThreeValueTuple<Callable<Integer>, Boolean, Boolean> getNextSubTask() {
			// Returns null once the deque is empty.
			return steps.poll();
		}

		@Override
		protected Future processSubTask(Callable<Integer> subTask) {
			return IDataWorkTaskManager.getInstance().submit(subTask, false);
		}

		@Override
		protected List<Integer> processTaskResult(int taskIndex, Callable<Integer> taskInfo, Object result) {
			taskResult.add((Integer) result);
			return taskResult;
		}

		@Override
		protected List<Integer> waitSubTaskCompleted() {
			// Adds -1 as a marker for each wait point.
			taskResult.add(-1);
			return taskResult;
		}
	}

	@Test
	public void sequentialGroupRunsStepsInOrder() throws Exception {
		SequentialGroup group = new SequentialGroup("seq-1").step(false, () -> 1).step(false, () -> 2)
				.step(true, () -> 3);
		// Trace: steps 1 and 2 start without waiting. Step 3 asks to wait first, which adds -1
		// before 3, and the final -1 comes from the wait at the end.
		assertEquals("[1, 2, -1, 3, -1]", IDataWorkTaskManager.getInstance().submit(group).get(5, TimeUnit.SECONDS).toString());
		assertFalse(group.isError());

		SequentialGroup failing = new SequentialGroup("seq-2").step(false, () -> 1).step(false, () -> {
			throw new IllegalStateException("step failed");
		}).step(false, () -> 3);
		// Step 2 throws, so the group stops after the wait: step 3 never runs and isError is true.
		assertEquals("[1, -1]", IDataWorkTaskManager.getInstance().submit(failing).get(5, TimeUnit.SECONDS).toString());
		assertTrue(failing.isError());

		// 步骤本身是工作任务时，失败会在共享的任务组条件上记录错误，允许出错继续时不终止任务组
		SequentialGroup tolerant = new SequentialGroup("seq-3");
		tolerant.setContinueOnSubTaskError(true);
		for (int i = 1; i <= 5; i++) {
			final int value = i;
			tolerant.step(false, new RunnableWorkTaskWrapper<Integer>(() -> {
				if (value == 3) {
					throw new IllegalStateException("step 3 failed");
				}
				return value * value;
			}, null));
		}
		assertEquals("[1, 4, 16, 25, -1]", IDataWorkTaskManager.getInstance().submit(tolerant).get(5, TimeUnit.SECONDS).toString());
	}

	@Test
	public void cancelMarkStopsGroupAtNextStep() throws Exception {
		// started signals that step 2 is running. release holds step 2 until the cancel mark has
		// been set, so the mark is already there before step 3 would be fetched.
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		SequentialGroup group = new SequentialGroup("seq-cancel").step(false, () -> 1).step(false, () -> {
			started.countDown();
			release.await(5, TimeUnit.SECONDS);
			return 2;
		}).step(false, () -> 3);
		Future<List<Integer>> result = IDataWorkTaskManager.getInstance().submit(group);
		assertTrue(started.await(5, TimeUnit.SECONDS));
		statusMgr.markTaskCancel("seq-cancel");
		release.countDown();
		// Step 2 finishes and its result is kept, then the final wait adds -1, and step 3 never
		// runs.
		assertEquals("[1, 2, -1]", result.get(5, TimeUnit.SECONDS).toString());
		assertTrue(group.isCancelled());
	}

	static class ParallelGroup extends IDataAbstractParallelWorkTaskGroup<List<Integer>, Callable<Integer>, IDataSimpleWorkTaskStatisticStatus> {
		final Deque<Callable<Integer>> steps = new ArrayDeque<>();

		ParallelGroup(String key) {
			super(key, 1L);
			// A synchronized list, because results from several parallel steps may be added at
			// once.
			taskResult = Collections.synchronizedList(new ArrayList<>());
		}

		@Override
		protected IDataWorkTaskStatusMgr getWorkTaskStatusMgr() {
			return statusMgr;
		}

		@Override
		protected ThreeValueTuple<Callable<Integer>, Boolean, Boolean> doGetNextSubTask() {
			Callable<Integer> step = steps.poll();
			// Returns null once the deque is empty. Otherwise each step gets false and true as its
			// flags.
			return step == null ? null : new ThreeValueTuple<>(step, false, true);
		}

		@Override
		protected List<Integer> processTaskResult(int taskIndex, Callable<Integer> taskInfo, Object result) {
			taskResult.add((Integer) result);
			return taskResult;
		}
	}

	@Test
	public void parallelGroupRunsEveryStepOnceWithinWorkerLimit() throws Exception {
		AtomicInteger running = new AtomicInteger();
		AtomicInteger maxRunning = new AtomicInteger();
		ParallelGroup group = new ParallelGroup("par-1");
		group.setMaxWorkerThreadCnt(4);
		for (int i = 0; i < 50; i++) {
			final int value = i;
			// 步骤本身也是工作任务，完成时同样通知任务组
			group.steps.add(new RunnableWorkTaskWrapper<Integer>(() -> {
				// maxRunning keeps the peak number of steps running at the same time, which must
				// stay at or below the worker limit of 4.
				maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
				// Sleeping 0 to 2 ms varies the step lengths, so steps overlap and finish out of
				// order.
				Thread.sleep(value % 3);
				running.decrementAndGet();
				return value;
			}, null));
		}
		List<Integer> result = new ArrayList<>(IDataWorkTaskManager.getInstance().submit(group).get(20, TimeUnit.SECONDS));
		// Sorted because completion order is not fixed. Each value from 0 to 49 must then appear
		// exactly once.
		Collections.sort(result);
		assertEquals(50, result.size());
		for (int i = 0; i < 50; i++) {
			assertEquals(Integer.valueOf(i), result.get(i));
		}
		assertTrue(maxRunning.get() <= 4);
		assertFalse(group.isError());
		// Once the group has finished, no worker threads are counted as running.
		assertEquals(0, group.getRunningWorkerThreadCnt());
	}

	@Test
	public void parallelGroupEndsWithErrorWhenStepsFail() throws Exception {
		ParallelGroup group = new ParallelGroup("par-2");
		group.setMaxWorkerThreadCnt(2);
		for (int i = 0; i < 10; i++) {
			// These are plain callables, not wrapped, and every one throws. Without
			// continue-on-error the group ends in error.
			group.steps.add(() -> {
				Thread.sleep(2);
				throw new IllegalStateException("always fails");
			});
		}
		IDataWorkTaskManager.getInstance().submit(group).get(20, TimeUnit.SECONDS);
		assertTrue(group.isError());

		ParallelGroup tolerant = new ParallelGroup("par-3");
		tolerant.setContinueOnSubTaskError(true);
		tolerant.setMaxWorkerThreadCnt(2);
		for (int i = 0; i < 10; i++) {
			final int value = i;
			tolerant.steps.add(new RunnableWorkTaskWrapper<Integer>(() -> {
				if (value == 3) {
					throw new IllegalStateException("one fails");
				}
				return value;
			}, null));
		}
		// One of the ten steps fails, so 9 results remain. With continue-on-error set, the group
		// does not end in error.
		assertEquals(9, IDataWorkTaskManager.getInstance().submit(tolerant).get(20, TimeUnit.SECONDS).size());
		assertFalse(tolerant.isError());
	}
}
