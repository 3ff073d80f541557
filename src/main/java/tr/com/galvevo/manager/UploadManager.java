package tr.com.galvevo.manager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import tr.com.galvevo.enums.Config;
import tr.com.galvevo.events.UploadCompleteEvent;
import tr.com.galvevo.events.UploadFailedEvent;
import tr.com.galvevo.tasks.UploadFileTask;

/**
 * Runs at most MAX_CONCURRENT_UPLOAD_TASK uploads at once, keyed by absolute file path; extra
 * uploads wait in arrival order.
 */
public class UploadManager extends BaseManager {
	public enum UploadResult {
		NO_INTERNET_CONNECTION, ALREADY_UPLOADING, STARTED, WAITING
	}

	public static final UploadManager INSTANCE = new UploadManager();

	/**
	 * Plain HashMap: every read and write goes through synchronized (runningTasks), which also
	 * guards waitingTasks.
	 */
	private HashMap<String, UploadFileTask> runningTasks;
	private ArrayList<UploadFileTask> waitingTasks;

	private UploadManager() {
		EventBus.getDefault().register(this);
		runningTasks = new HashMap<String, UploadFileTask>();
		waitingTasks = new ArrayList<UploadFileTask>();
	}

	public HashMap<String, UploadFileTask> getRunningTasks() {
		return runningTasks;
	}

	public void setRunningTasks(HashMap<String, UploadFileTask> runningTasks) {
		this.runningTasks = runningTasks;
	}

	public ArrayList<UploadFileTask> getWaitingTasks() {
		return waitingTasks;
	}

	public void setWaitingTasks(ArrayList<UploadFileTask> waitingTasks) {
		this.waitingTasks = waitingTasks;
	}

	@Override
	protected void finalize() throws Throwable {
		EventBus.getDefault().unregister(this);
		super.finalize();
	}

	/**
	 * The offline check comes first, so nothing is queued without a connection. A path that is
	 * already running or waiting gives ALREADY_UPLOADING. When all slots are full the result is
	 * WAITING, and the task starts later, when a running upload completes or fails.
	 */
	public UploadResult upload(File fileToUpload, long folderId) {
		if (!ConnectionManager.getInstance().isOnline()) {
			return UploadResult.NO_INTERNET_CONNECTION;
		} else {
			synchronized (runningTasks) {
				// The duplicate check covers running and waiting tasks, so a path is queued once.
				boolean waiting = false;
				for (UploadFileTask w : waitingTasks) {
					waiting |= w.getFileToUpload().getAbsolutePath().equals(fileToUpload.getAbsolutePath());
				}
				if (waiting || runningTasks.containsKey(fileToUpload.getAbsolutePath())) {
					return UploadResult.ALREADY_UPLOADING;
				} else {
					UploadFileTask task;

					if (runningTasks.size() >= Config.MAX_CONCURRENT_UPLOAD_TASK
							.getIntValue()) {
						task = new UploadFileTask(fileToUpload, folderId);
						waitingTasks.add(task);
						return UploadResult.WAITING;
					}

					task = new UploadFileTask(fileToUpload, folderId);
					runningTasks.put(fileToUpload.getAbsolutePath(), task);

					executeTask(
							task,
							getExecutor(Config.MAX_CONCURRENT_UPLOAD_TASK
									.getIntValue()));

					return UploadResult.STARTED;
				}
			}
		}
	}

	/**
	 * Frees the finished path's slot and hands it to the oldest waiting upload.
	 */
	public void onEvent(UploadCompleteEvent sender) {
		synchronized (runningTasks) {
			File fileToUpload = sender.getFileToUpload();

			if (runningTasks.containsKey(fileToUpload.getAbsolutePath())) {
				runningTasks.remove(fileToUpload.getAbsolutePath());
			}

			if (waitingTasks.size() > 0) {
				UploadFileTask task = waitingTasks.get(0);

				runningTasks.put(task.getFileToUpload().getAbsolutePath(), task);
				waitingTasks.remove(0);

				executeTask(task, getExecutor(Config.MAX_CONCURRENT_UPLOAD_TASK
						.getIntValue()));
			}
		}
	}

	/**
	 * A failure frees its slot as a completion does, and hands it to the oldest waiting upload.
	 */
	public void onEvent(UploadFailedEvent sender) {
		synchronized (runningTasks) {
			File fileToUpload = sender.getFileToUpload();

			if (runningTasks.containsKey(fileToUpload.getAbsolutePath())) {
				runningTasks.remove(fileToUpload.getAbsolutePath());
			}

			if (waitingTasks.size() > 0) {
				UploadFileTask task = waitingTasks.get(0);

				runningTasks.put(task.getFileToUpload().getAbsolutePath(), task);
				waitingTasks.remove(0);

				executeTask(task, getExecutor(Config.MAX_CONCURRENT_UPLOAD_TASK
						.getIntValue()));
			}
		}
	}
}
