package tr.com.galvevo.manager;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tr.com.galvevo.tasks.BaseTask;

public class BaseManager {
	// Executor instance used to handle tasks concurrently
	private ExecutorService executor;

	// Creates the fixed-size thread pool on first use and reuses it afterwards.
	protected synchronized ExecutorService getExecutor(int requestedThreadCount) {
		// Only the first caller's thread count takes effect. Later calls get the same pool
		// whatever count they pass.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(requestedThreadCount);
		}
		return executor;
	}

	// executes the given task with the help of given executor instance
	@SuppressLint("InlinedApi")
	protected static void executeTask(BaseTask task, ExecutorService executor) {
		// From Honeycomb on, the task runs on the given pool. Older versions hand it to
		// TaskManager, and the executor is not used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor, (Void[]) null);
		} else {
			TaskManager.INSTANCE.addTask(task);
		}
	}

	// cancels the task being executed
	public static void cancelTask(BaseTask task) {
		task.cancel(true);
	}
}
