/*
 * Tests the status consumer that publishes task statistic status events to the FSA cache module
 * and merges the updates for each task key, including setting and clearing cancel marks. It also
 * tests that the worker thread of AsyncStreamPipe ends when the queue is idle and that a new
 * thread starts on fresh data. FsaStatusConsumer is public and static so that the group tests can
 * use it as their status manager.
 */
package kd.data.disf.task.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import kd.data.disf.cache.IDataCacheModule;
import kd.data.disf.event.IWorkTaskStatusEvent;
import kd.data.disf.stream.pipe.AsyncStreamPipe;

public class StatusConsumerTest {

	public static class FsaStatusConsumer extends AbstractIDataWorkTaskStatusConsumer {
		@Override
		protected IDataCacheModule getCacheModel() {
			return IDataCacheModule.FSA;
		}
	}

	@Test
	public void publishesAndMergesThroughTheCache() throws Exception {
		FsaStatusConsumer consumer = new FsaStatusConsumer();
		IDataSimpleWorkTaskStatisticStatus first = new IDataSimpleWorkTaskStatisticStatus("job-1", 1L, 100);
		// The first statistic of the two updates is 10 and 5, giving 15 after the merge. The
		// second statistic is 8 and 5, giving 13.
		first.updateTaskStatistics(10, 8, 1, 1, 100);
		consumer.updateTaskStatus(first);
		IDataSimpleWorkTaskStatisticStatus second = new IDataSimpleWorkTaskStatisticStatus("job-1", 1L, 100);
		second.updateTaskStatistics(5, 5, 0, 0, 100);
		second.errorUpdateStatus("failed once");
		consumer.updateTaskStatus(second);

		IDataSimpleWorkTaskStatisticStatus cached = null;
		// Polls up to 100 times, 20 ms apart, until the merged total of 15 shows up in the cache.
		for (int i = 0; i < 100; i++) {
			IWorkTaskStatusEvent event = consumer.getCachedWorkTaskStatusEvent("job-1");
			if (event != null && ((IDataSimpleWorkTaskStatisticStatus) event).getTaskStatisticsPoints()[0] == 15) {
				cached = (IDataSimpleWorkTaskStatisticStatus) event;
				break;
			}
			Thread.sleep(20);
		}
		assertEquals(15, cached.getTaskStatisticsPoints()[0]);
		assertEquals(13, cached.getTaskProcRecStatistics()[1]);
		assertEquals("failed once", cached.getStatusMessage());
		// The message and the error set by the second update survive the merge, and the merged
		// status counts as ended with an error.
		assertTrue(cached.isTaskEnd() && cached.isWithError());

		assertFalse(consumer.checkTaskCancelStatus("job-1"));
		consumer.markTaskCancel("job-1");
		assertTrue(consumer.checkTaskCancelStatus("job-1"));
		// Checking with true returns the mark and clears it, so the next plain check is false.
		assertTrue(consumer.checkTaskCancelStatus("job-1", true));
		assertFalse(consumer.checkTaskCancelStatus("job-1"));
	}

	@Test
	public void pipeThreadEndsWhenIdleAndRestartsOnData() throws Exception {
		AsyncStreamPipe<String> pipe = new AsyncStreamPipe<>();
		BlockingQueue<Thread> workers = new LinkedBlockingQueue<>();
		// The consumer records the thread that handles each block.
		pipe.attach(block -> workers.add(Thread.currentThread()));
		pipe.putToQueue("a");
		Thread worker = workers.poll(5, TimeUnit.SECONDS);
		// Once the queue has drained, the worker thread ends by itself. New data then starts a new
		// worker.
		worker.join(5000);
		assertFalse(worker.isAlive());
		pipe.putToQueue("b");
		assertNotNull(workers.poll(5, TimeUnit.SECONDS));
	}
}
