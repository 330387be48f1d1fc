/*
 * Tests single work tasks run through IDataWorkTaskManager. The first test checks that the
 * caller's RequestContext reaches the worker thread, and how the status listener and the exception
 * listener are called on success and on failure. The others check plain Callable and Runnable
 * submission, that IDataFutureWrapper.get blocks until a source future is attached, and the
 * results of the entity create and clean tasks.
 */
package kd.data.disf.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.data.disf.event.IWorkTaskStatusChangeListener;
import kd.data.disf.listener.IExceptionListener;

public class WorkTaskTest {

	/**
	 * doTaskJob reads the user id from RequestContext on the thread that runs it, so the result
	 * shows which context the task ran under.
	 */
	static class UserTask extends IDataAbstractWorkTask<String> {
		final boolean fail;

		UserTask(boolean fail, IExceptionListener listener) {
			super("user-task", listener);
			this.fail = fail;
		}

		@Override
		protected String doTaskJob() {
			if (fail) {
				throw new IllegalStateException("boom");
			}
			return "user=" + RequestContext.get().getUserId();
		}
	}

	/**
	 * Records the listener callbacks, in the order they arrive, into a thread-safe list.
	 */
	static class Recorder implements IWorkTaskStatusChangeListener {
		final List<String> events = new CopyOnWriteArrayList<>();

		@Override
		public void beforeTaskStart(Object taskKey, Callable srcWorkTask) {
			events.add("before");
		}

		@Override
		public void afterTaskCompleted(Object taskKey, Callable srcWorkTask, Object taskResult) {
			events.add("after:" + taskResult);
		}

		@Override
		public void onTaskError(Object taskKey, Callable srcWorkTask, Throwable error) {
			events.add("error:" + error.getMessage());
		}
	}

	@Test
	public void asyncTaskRunsWithCallersContext() throws Exception {
		RequestContext.get().setUserId("u7");
		List<Throwable> errors = new CopyOnWriteArrayList<>();
		UserTask task = new UserTask(false, errors::add);
		Recorder recorder = new Recorder();
		task.setTaskStatusChangeListener(recorder);
		// The user id set on the calling thread before submit appears in the result, so the
		// manager runs the task under the caller's context.
		assertEquals("user=u7", IDataWorkTaskManager.getInstance().submit(task).get(5, TimeUnit.SECONDS));
		assertEquals("[before, after:user=u7]", recorder.events.toString());
		assertTrue(task.isDone() || task.getTaskStageCode() == 9);

		UserTask failing = new UserTask(true, errors::add);
		failing.setTaskStatusChangeListener(recorder);
		try {
			IDataWorkTaskManager.getInstance().submit(failing).get(5, TimeUnit.SECONDS);
			throw new AssertionError();
		} catch (ExecutionException expected) {
			assertEquals("boom", expected.getCause().getMessage());
		}
		assertTrue(recorder.events.contains("error:boom"));
		assertTrue(recorder.events.contains("after:null"));
		assertEquals("boom", errors.get(0).getMessage());
		assertTrue(failing.isError());
	}

	@Test
	public void plainCallableAndRunnableRun() throws Exception {
		assertEquals(Integer.valueOf(5), IDataWorkTaskManager.getInstance().submit(() -> 5, false).get(5, TimeUnit.SECONDS));
		CountDownLatch ran = new CountDownLatch(1);
		IDataWorkTaskManager.getInstance().execute(ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void futureWrapperWaitsForSubmission() throws Exception {
		UserTask task = new UserTask(false, null);
		IDataFutureWrapper<String> wrapper = new IDataFutureWrapper<>(task);
		// The waiting thread calls wrapper.get before any source future exists. After 100 ms it
		// must still be blocked.
		FutureTask<String> waiting = new FutureTask<>(wrapper::get);
		new Thread(waiting).start();
		Thread.sleep(100);
		assertTrue(!waiting.isDone());
		// The context set just before submit is the one the task runs with, so the result is
		// "user=u8".
		RequestContext.get().setUserId("u8");
		wrapper.setSrcFuture(IDataWorkTaskManager.getInstance().submit(task));
		assertEquals("user=u8", waiting.get(5, TimeUnit.SECONDS));
		assertTrue(wrapper.isDone());
	}

	@Test
	public void entityTasksReturnTheirResults() throws Exception {
		// The create task returns its target entity name. The clean task in rollback mode returns
		// null.
		IDataEntityCreateDelTask create = new IDataEntityCreateDelTask("create");
		create.setTargetEntityName("t_demo");
		Future<Object> created = IDataWorkTaskManager.getInstance().submit(create);
		assertEquals("t_demo", created.get(5, TimeUnit.SECONDS));
		IDataEntityCleanTask clean = new IDataEntityCleanTask("clean");
		clean.setRollBack(true);
		assertNull(IDataWorkTaskManager.getInstance().submit(clean).get(5, TimeUnit.SECONDS));
		assertTrue(clean.isRollbackMode());
	}
}
