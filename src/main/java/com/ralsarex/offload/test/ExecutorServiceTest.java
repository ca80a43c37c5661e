/*
 * Holds one static fixed pool of three worker threads, created when the class is loaded and shared
 * by all callers, next to an empty run method and an inner Callable.
 */
package com.ralsarex.offload.test;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExecutorServiceTest {
	static ExecutorService service = Executors.newFixedThreadPool(3);

	public static void run() {
	}

	class MyTask implements Callable<Future<String>> {

		@Override
		public Future<String> call() throws Exception {
			return null;
		}

	}

}
