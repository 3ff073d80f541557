/*
 * Limits concurrent thumbnail downloads to Config.MAX_CONCURRENT_THUMB_TASK, keyed by file id.
 * Requests beyond the limit wait in arrival order. A DownloadThumbnailEvent posted on the default
 * EventBus frees the finished id's slot and starts the oldest waiting task. Both methods lock on
 * the runningTasks map, so checks and moves between the two collections happen as one step.
 */
package tr.com.galvevo.manager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import tr.com.galvevo.enums.Config;
import tr.com.galvevo.events.DownloadThumbnailEvent;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.tasks.BaseTask;
import tr.com.galvevo.tasks.DownloadThumbnailTask;

public class ThumbnailManager extends BaseManager {
	public static final ThumbnailManager INSTANCE = new ThumbnailManager();

	// keyed by file id
	private ConcurrentHashMap<Long, BaseTask> runningTasks;
	/**
	 * Tasks are appended and taken from index 0, so this list is first in, first out.
	 */
	private ArrayList<DownloadThumbnailTask> waitingTasks;

	public ThumbnailManager() {
		runningTasks = new ConcurrentHashMap<Long, BaseTask>();
		waitingTasks = new ArrayList<DownloadThumbnailTask>();

		EventBus.getDefault().register(this);
	}

	public ConcurrentHashMap<Long, BaseTask> getRunningTasks() {
		return runningTasks;
	}

	public void setRunningTasks(
			ConcurrentHashMap<Long, BaseTask> runningTasks) {
		this.runningTasks = runningTasks;
	}

	public ArrayList<DownloadThumbnailTask> getWaitingTasks() {
		return waitingTasks;
	}

	public void setWaitingTasks(ArrayList<DownloadThumbnailTask> waitingTasks) {
		this.waitingTasks = waitingTasks;
	}

	@Override
	protected void finalize() throws Throwable {
		EventBus.getDefault().unregister(this);
		super.finalize();
	}

	public void downloadThumbnail(NimbusFile thumbnailToDownload,
			String destination) {
		synchronized (runningTasks) {
			// A file id that is already downloading or waiting is ignored, so repeated requests for
			// the same thumbnail start only one task.
			boolean waiting = false;
			for (DownloadThumbnailTask w : waitingTasks) {
				waiting |= w.getThumbnailToDownload().getId() == thumbnailToDownload.getId();
			}
			if (!waiting && !runningTasks.containsKey(thumbnailToDownload.getId())) {
				DownloadThumbnailTask task;

				// Example: with a limit of 3 and 3 running, a fourth id is parked here. When one
				// finishes, onEvent moves it into the map and runs it, and the count is back at 3.
				if (runningTasks.size() >= Config.MAX_CONCURRENT_THUMB_TASK
						.getIntValue()) {
					task = new DownloadThumbnailTask(thumbnailToDownload,
							destination);

					waitingTasks.add(task);
				} else {
					task = new DownloadThumbnailTask(thumbnailToDownload,
							destination);
					runningTasks.put(thumbnailToDownload.getId(), task);

					executeTask(
							task,
							getExecutor(Config.MAX_CONCURRENT_THUMB_TASK
									.getIntValue()));
				}
			}
		}
	}

	public void onEvent(DownloadThumbnailEvent sender) {
		synchronized (runningTasks) {
			NimbusFile thumbnailToDownload = sender.getThumbnailToDownload();

			// The finished id is dropped before a waiting task is promoted. The promoted task is
			// put into runningTasks before it executes, so a repeat request for its id is ignored
			// while it runs.
			if (runningTasks.containsKey(thumbnailToDownload.getId())) {
				runningTasks.remove(thumbnailToDownload.getId());
			}

			if (waitingTasks.size() > 0) {
				DownloadThumbnailTask task = waitingTasks.get(0);

				runningTasks.put(task.getThumbnailToDownload().getId(), task);
				waitingTasks.remove(0);

				executeTask(task, getExecutor(Config.MAX_CONCURRENT_THUMB_TASK
						.getIntValue()));
			}
		}
	}
}
