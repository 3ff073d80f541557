/*
 * Runs camera-photo uploads, keyed by each file's absolute path, with at most the configured
 * number running at once; extra requests wait in a first-in, first-out list. uploadCameraPhoto
 * decides whether a request is rejected, queued or started. The complete and failed event handlers
 * free a running slot and start the oldest waiting task. The runningTasks map also serves as the
 * lock that guards both collections across all of these paths.
 */
package tr.com.galvevo.manager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import tr.com.galvevo.enums.Config;
import tr.com.galvevo.events.UploadCameraPhotoCompleteEvent;
import tr.com.galvevo.events.UploadCameraPhotoFailedEvent;
import tr.com.galvevo.tasks.UploadCameraPhotoTask;

public class CameraSyncManager extends BaseManager {
	/**
	 * This is the shared instance; building it registers with EventBus, which is how the onEvent
	 * methods get called.
	 */
	public static final CameraSyncManager INSTANCE = new CameraSyncManager();

	// this map is to keep the list of running tasks for
	// quick reference
	private HashMap<String, UploadCameraPhotoTask> runningTasks = null;
	// waitingTasks is the list of tasks to be performed whenever a current task
	// is finished.
	private ArrayList<UploadCameraPhotoTask> waitingTasks = null;

	private CameraSyncManager() {
		EventBus.getDefault().register(this);
		runningTasks = new HashMap<String, UploadCameraPhotoTask>();
		waitingTasks = new ArrayList<UploadCameraPhotoTask>();
	}

	public HashMap<String, UploadCameraPhotoTask> getRunningTasks() {
		return runningTasks;
	}

	public void setRunningTasks(
			HashMap<String, UploadCameraPhotoTask> runningTasks) {
		this.runningTasks = runningTasks;
	}

	public ArrayList<UploadCameraPhotoTask> getWaitingTasks() {
		return waitingTasks;
	}

	public void setWaitingTasks(ArrayList<UploadCameraPhotoTask> waitingTasks) {
		this.waitingTasks = waitingTasks;
	}

	@Override
	protected void finalize() throws Throwable {
		EventBus.getDefault().unregister(this);
		super.finalize();
	}

	public UploadResult uploadCameraPhoto(File fileToUpload,
			long idTargetFolderForUpload) {
		UploadResult result;
		// When offline, nothing is recorded, so the caller has to submit the file again later.
		if (!ConnectionManager.getInstance().isOnline()) {
			result = UploadResult.NO_INTERNET_CONNECTION;
		} else {
			// Holding this lock keeps the duplicate check, the capacity check and the insert
			// atomic with respect to the event handlers. Without it, two calls for the same path
			// could both pass the check.
			synchronized (runningTasks) {
				// The duplicate check covers running and waiting tasks, so a path is queued once.
				boolean waiting = false;
				for (UploadCameraPhotoTask w : waitingTasks) {
					waiting |= w.getFileToUpload().getAbsolutePath().equals(fileToUpload.getAbsolutePath());
				}
				if (waiting || runningTasks.containsKey(fileToUpload.getAbsolutePath())) {
					result = UploadResult.ALREADY_UPLOADING;
				} else if (runningTasks.size() >= Config.MAX_CONCURRENT_CAMERA_SYNC_UPLOAD_TASK
						.getIntValue()) {
					// For example, with a limit of 2 and two paths already running, a third
					// distinct path is appended here and is not started.
					UploadCameraPhotoTask t = new UploadCameraPhotoTask(
							fileToUpload, idTargetFolderForUpload);
					waitingTasks.add(t);
					result = UploadResult.WAITING;
				} else {
					UploadCameraPhotoTask t = new UploadCameraPhotoTask(
							fileToUpload, idTargetFolderForUpload);
					// The task is registered before it runs, so a repeat call sees
					// ALREADY_UPLOADING and the handlers can find it by the event's path.
					runningTasks.put(fileToUpload.getAbsolutePath(), t);
					// The count only matters on the first call, because getExecutor builds the
					// pool once. On older platforms the task goes to TaskManager instead.
					executeTask(t,
							getExecutor(Config.MAX_CONCURRENT_CAMERA_SYNC_UPLOAD_TASK
									.getIntValue()));
					result = UploadResult.STARTED;
				}
			}
		}
		return result;
	}

	/**
	 * STARTED means the task is executing now, and WAITING means it is queued. ALREADY_UPLOADING
	 * means the path is already in either collection, and NO_INTERNET_CONNECTION means nothing was
	 * done.
	 */
	public enum UploadResult {
		NO_INTERNET_CONNECTION, ALREADY_UPLOADING, STARTED, WAITING
	}

	// methods for EventBus
	public void onEvent(UploadCameraPhotoCompleteEvent event) {
		synchronized (runningTasks) {
			File uploadedFile = event.getFileToUpload();
			// The guard makes removal a no-op for a path that is not in the map, for example after
			// stopSync. A waiting task is still promoted.
			if (getRunningTasks().containsKey(uploadedFile.getAbsolutePath())) {
				runningTasks.remove(uploadedFile.getAbsolutePath());
			}
			if (waitingTasks.size() > 0) {
				// Now that one of the running tasks is finished, a task from
				// waiting
				// tasks list should be started.
				UploadCameraPhotoTask t = waitingTasks.get(0);
				// Index 0 is the oldest task because requests are appended, so waiting tasks start
				// in order. One finish starts at most one task, which keeps the running count
				// within the limit.
				runningTasks.put(t.getFileToUpload().getAbsolutePath(), t);
				waitingTasks.remove(0);
				executeTask(
						t,
						getExecutor(Config.MAX_CONCURRENT_CAMERA_SYNC_UPLOAD_TASK
								.getIntValue()));
			}
		}
	}

	/**
	 * A failure frees the slot and, as a completion does, starts the oldest waiting task.
	 */
	public void onEvent(UploadCameraPhotoFailedEvent event) {
		synchronized (runningTasks) {
			File fileToUpload = event.getFileToUpload();
			if (getRunningTasks().containsKey(fileToUpload.getAbsolutePath())) {
				runningTasks.remove(fileToUpload.getAbsolutePath());
			}
			if (waitingTasks.size() > 0) {
				UploadCameraPhotoTask t = waitingTasks.get(0);
				runningTasks.put(t.getFileToUpload().getAbsolutePath(), t);
				waitingTasks.remove(0);
				executeTask(
						t,
						getExecutor(Config.MAX_CONCURRENT_CAMERA_SYNC_UPLOAD_TASK
								.getIntValue()));
			}
		}
	}

	/**
	 * Asks each running task to cancel, then empties both collections under the lock. Any later
	 * event for a cancelled task finds nothing to remove or promote.
	 */
	public void stopSync() {
		HashMap<String, UploadCameraPhotoTask> runningTasks = getRunningTasks();
		synchronized (runningTasks) {
			Set<String> allKeys = runningTasks.keySet();
			Iterator<String> itr = allKeys.iterator();
			while (itr.hasNext()) {
				String currentKey = itr.next();
				UploadCameraPhotoTask cancelledTask = runningTasks.get(currentKey);
				BaseManager.cancelTask(cancelledTask);
			}
			runningTasks.clear();
			getWaitingTasks().clear();
		}
	}

}
