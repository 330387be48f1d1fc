/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.ext.fi.thread.ThreadService:
 * one unbounded cached thread pool per TaskType; each task runs with a copy of the given
 * RequestContext installed as its thread's context.
 */
package kd.bos.ext.fi.thread;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadService {

	private static final Map<TaskType, ExecutorService> POOLS = new ConcurrentHashMap<>();

	private static ExecutorService pool(TaskType type) {
		return POOLS.computeIfAbsent(type, t -> Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, t.name());
			thread.setDaemon(true);
			return thread;
		}));
	}

	public static <T> Future<T> submit(Callable<T> task, TaskType type, RequestContext ctx) {
		return pool(type).submit(() -> {
			RequestContext.copyAndSet(ctx);
			return task.call();
		});
	}

	public static void execute(Runnable task, TaskType type, RequestContext ctx) {
		pool(type).execute(() -> {
			RequestContext.copyAndSet(ctx);
			task.run();
		});
	}
}
