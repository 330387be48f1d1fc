/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.dlock.DLock:
 * a distributed lock, here a JVM-wide table of reentrant locks by key.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DLock {

	private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

	private final String key;

	private final ReentrantLock lock;

	private DLock(String key) {
		this.key = key;
		this.lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
	}

	public static DLock createReentrant(String key) {
		return new DLock(key);
	}

	/**
	 * Does not block; false when another owner holds the key.
	 */
	public boolean tryLock() {
		return lock.tryLock();
	}

	public void close() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	@Override
	public String toString() {
		return "DLock [" + key + "]";
	}
}
