/*
 * Runs BaseTask objects with at most MAX_RUNNING_TASK_COUNT executing at once, keeping the rest in
 * a FIFO queue. The singleton subscribes to the default EventBus, and each BaseTask posted there
 * counts as a finished task whose slot goes to the queue head.
 */
package tr.com.galvevo.manager;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import tr.com.galvevo.tasks.BaseTask;

public class TaskManager {
	static int MAX_RUNNING_TASK_COUNT = 5;
	public static final TaskManager INSTANCE = new TaskManager();
	Queue<BaseTask> taskQueue;
	AtomicInteger runningTaskCount;

	private TaskManager() {
		taskQueue = new LinkedList<BaseTask>();
		runningTaskCount = new AtomicInteger(0);
		EventBus.getDefault().register(this);
	}

	public void addTask(BaseTask task) {
		synchronized (taskQueue) {
			taskQueue.add(task);

			if (runningTaskCount.get() < MAX_RUNNING_TASK_COUNT) {
				// The head is polled rather than the task just added, so tasks queued earlier
				// start first.
				BaseTask queueTask = taskQueue.poll();
				queueTask.execute((Void) null);
				runningTaskCount.incrementAndGet();
			}
		}
	}

	public void onEvent(BaseTask sender) {
		// Example: with 5 running and 2 queued, a posted task drops the count to 4, the head
		// starts, and the count returns to 5.
		if (runningTaskCount.decrementAndGet() <= MAX_RUNNING_TASK_COUNT) {
			synchronized (taskQueue) {
				if (taskQueue.size() > 0) {
					BaseTask queueTask = taskQueue.poll();
					queueTask.execute((Void) null);
					runningTaskCount.incrementAndGet();
				}
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		EventBus.getDefault().unregister(this);
		super.finalize();
	}
}
