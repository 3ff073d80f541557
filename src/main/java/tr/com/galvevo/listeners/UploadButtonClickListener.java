package tr.com.galvevo.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.FileExplorerActivity;
import tr.com.galvevo.activities.PhotoVideoActivity;
import tr.com.galvevo.activities.ShareActivity;
import tr.com.galvevo.helper.NotificationHelper;
import tr.com.galvevo.manager.UploadManager;

/**
 * Uploads the files picked in the hosting activity. The file list and target folder come from
 * static fields of that activity, chosen by its simple class name.
 */
public class UploadButtonClickListener implements View.OnClickListener {
	/**
	 * These ids and counters are static, so every listener instance shares them.
	 */
	public static int uploadNotificationId = 63728;
	public static int completedCount = 0;
	public static int uploadTotalCount = 0;
	public static int cameraSyncUploadNotificationId = 98626;
	public static int cameraSyncCompletedCount = 0;
	public static int cameraSyncTotalCount = 0;
	private Activity activity;

	public UploadButtonClickListener(Activity activity) {
		setActivity(activity);
	}

	@Override
	public void onClick(View v) {

		long idToUpload;
		Iterator<File> itr;
		// The match is on the simple class name, so a renamed activity falls through to the
		// share-folder branch.
		String activityName = getActivity().getClass().getSimpleName();

		if (activityName.equals("FileExplorerActivity")) {
			// we are uploading into general explorer
			itr = FileExplorerActivity.filesToUpload.iterator();
			idToUpload = FileExplorerActivity.idToUpload;
		} else if (activityName.equals("PhotoVideoActivity")) {
			itr = PhotoVideoActivity.filesToUpload.iterator();
			idToUpload = PhotoVideoActivity.idToUpload;
		} else {
			// we are uploading into share folder
			itr = ShareActivity.filesToUpload.iterator();
			idToUpload = ShareActivity.currentShareFolder.getId();
		}

		File fileToUpload;

		// Each file's result is reported on its own, so n files can show up to n toasts.
		while (itr.hasNext()) {
			fileToUpload = itr.next();

			// We use the upload manager to perform upload operations.
			// Upload method returns the result of the request and it's impact
			// on
			// queue.

			UploadManager.UploadResult uploadResult = UploadManager.INSTANCE.upload(
					fileToUpload, idToUpload);
			// Recomputed after every request: running plus waiting plus completed. With 2 running,
			// 3 waiting and 1 completed, the total is 6.
			uploadTotalCount = UploadManager.INSTANCE.getRunningTasks().size()
					+ UploadManager.INSTANCE.getWaitingTasks().size()
					+ completedCount;

			switch (uploadResult) {
			case NO_INTERNET_CONNECTION:
				// there is no internet connection, user should be informed
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.no_network_connection_toast),
						Toast.LENGTH_LONG).show();

				break;
			case ALREADY_UPLOADING:
				// there is already an ongoing upload operation for this file
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.upload_in_progress),
						Toast.LENGTH_LONG).show();

				break;
			case STARTED:
				// user is informed about the upload operation started
				NotificationHelper.showStartNotificationForUpload(getActivity());
				// a toast is shown for user convenience
				Toast.makeText(
						getActivity(),
						fileToUpload.getName()
								+ " "
								+ getActivity().getString(R.string.upload_begin),
						Toast.LENGTH_LONG).show();
				break;
			case WAITING:
				// this task is added to the waiting list; the user is told
				// that the request is queued
				NotificationHelper.showStartNotificationForUpload(getActivity());
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.upload_added_to_queue),
						Toast.LENGTH_LONG).show();

				break;
			}
		}

		// dismiss the activity after upload clicked
		if (activityName.equals("ShareActivity")) {
			// Only ShareActivity is sent to the back with its task. Every other caller is
			// finished, including one that took the share-folder branch above.
			activity.moveTaskToBack(true);
		} else {
			activity.finish();
		}

	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
