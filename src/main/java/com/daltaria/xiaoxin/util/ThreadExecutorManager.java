package com.daltaria.xiaoxin.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程池
 */
public class ThreadExecutorManager {

	private static ThreadExecutorManager instance;
	private final ExecutorService threadPool;

	private ThreadExecutorManager() {
		// 守护线程：不因后台任务未完而阻止进程退出
		threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
			private final AtomicInteger number = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ThreadExecutorManager-" + number.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * Created on the first call.
	 */
	public static ThreadExecutorManager getInstance() {
		if (instance == null) {
			synchronized (ThreadExecutorManager.class) {
				if (instance == null) {
					instance = new ThreadExecutorManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 在线程池里执行
	 */
	public void runInThreadPool(Runnable runnable) {
		threadPool.execute(runnable);
	}
}
