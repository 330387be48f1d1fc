/*
 * Hands queued items, in FIFO order, to every attached consumer on a single daemon worker thread.
 * putToQueue enqueues and then starts the worker if none is running. The worker exits once a poll
 * has waited IDLE_MILLIS and the queue is still empty, so the next put starts a fresh thread; the
 * worker field is only changed under the instance monitor.
 */
package kd.data.disf.stream.pipe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.disf.stream.datablock.IAsyncStreamDataBlock;

/**
 * 
 *
 *  <br>Details : 
 *  	异步管道：队列中的数据由后台守护线程按先进先出的顺序依次交给挂接的消费者；
 *  	线程在数据放入时启动，空闲超过IDLE_MILLIS后退出，不再占用线程
 *
 * @param <T> 数据类型
 */
public class AsyncStreamPipe<T> {

	private static final Log logger = LogFactory.getLog(AsyncStreamPipe.class);

	private static final long IDLE_MILLIS = 1000L;

	private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<>();

	/**
	 * Copy-on-write lets consumers be attached while the worker is iterating the list.
	 */
	private final List<Consumer<IAsyncStreamDataBlock<T>>> consumers = new CopyOnWriteArrayList<>();

	private Thread worker;

	private synchronized void startWorker() {
		if (worker == null) {
			worker = new Thread(this::drain, "AsyncStreamPipe");
			worker.setDaemon(true);
			worker.start();
		}
	}

	public void attach(Consumer<IAsyncStreamDataBlock<T>> consumer) {
		consumers.add(consumer);
	}

	public void putToQueue(T data) throws InterruptedException {
		queue.put(data);
		startWorker();
	}

	private void drain() {
		while (true) {
			T data;
			try {
				data = queue.poll(IDLE_MILLIS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ex) {
				return;
			}
			if (data == null) {
				// Rechecking under the lock that startWorker holds means an item put just after
				// the timed-out poll is either seen here, keeping this worker alive, or finds
				// worker null and starts a new one.
				synchronized (this) {
					if (queue.isEmpty()) {
						worker = null;
						return;
					}
				}
				continue;
			}
			IAsyncStreamDataBlock<T> dataBlock = () -> data;
			for (Consumer<IAsyncStreamDataBlock<T>> consumer : consumers) {
				try {
					consumer.accept(dataBlock);
				} catch (Exception ex) {
					// 消费者异常不终止管道线程
					logger.error(ex.getMessage(), ex);
				}
			}
		}
	}
}
