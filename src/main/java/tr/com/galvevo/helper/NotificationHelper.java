/*
 * Posts status-bar notifications that report download, upload and camera-sync progress. Every
 * method funnels into newNotification; the others build "completed/total label" text from public
 * static counters on ContextMenuClickListener and UploadButtonClickListener, so those counters
 * must be current before these methods are called. Each kind of operation reuses one notification
 * id, so a later notification of the same kind replaces the earlier one instead of stacking.
 */
package tr.com.galvevo.helper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.ContextMenuClickListener;
import tr.com.galvevo.listeners.UploadButtonClickListener;

public class NotificationHelper {
	
	/**
	 * Builds a notification with the app icon, the title as ticker text and the current time, then
	 * posts it under id. A second call with the same id overwrites the notification already shown
	 * under that id.
	 */
	public static void newNotification(Activity activity, String title, String content, int id) {
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.tt_main_icon,
				title, when);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The pending intent wraps an Intent with no target set. FLAG_UPDATE_CURRENT reuses a
		// matching pending intent and replaces its extras.
		PendingIntent pIntent = PendingIntent.getActivity(
				activity.getApplicationContext(), 0, new Intent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(activity, title, content, pIntent);

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);
		mNotificationManager.notify(id, notification);
	}
	
	/**
	 * The text reads completed/total followed by the in-progress label; with two of five downloads
	 * finished it starts "2/5".
	 */
	public static void showStartNotificationForDownload(Activity activity) {
		newNotification ( activity,
				activity.getResources().getString(R.string.app_name_string),
				ContextMenuClickListener.completedCount + "/"
						+ ContextMenuClickListener.downloadTotalCount + " "
						+ activity.getResources().getString(R.string.file_downloading),
				ContextMenuClickListener.downloadNotificationId);
	}
	
	public static void showStartNotificationForUpload(Activity activity) {
		newNotification (activity,
				activity.getResources().getString(R.string.app_name_string),
				UploadButtonClickListener.completedCount + "/"	+ UploadButtonClickListener.uploadTotalCount + " "
						+ activity.getResources().getString(R.string.file_upload_begin),
				UploadButtonClickListener.uploadNotificationId);
	}
	
	public static void showStartNotificationForUploadCameraPhoto(Activity activity) {
		newNotification ( activity,
				activity.getResources().getString(R.string.app_name_string),
				UploadButtonClickListener.cameraSyncCompletedCount + "/"
						+ UploadButtonClickListener.cameraSyncTotalCount + " "
						+ activity.getResources().getString(R.string.file_sync_begin),
				UploadButtonClickListener.cameraSyncUploadNotificationId);
	}
	
	/**
	 * Chooses the finished label only when the completed count equals the total. With 4 of 5 done
	 * it shows 4/5 and the in-progress label; at 5 of 5 it shows the complete label. Both use the
	 * same download id, so the message updates in place.
	 */
	public static void showCompleteNotificationForDownload(Activity activity) {
		if (ContextMenuClickListener.completedCount == ContextMenuClickListener.downloadTotalCount) {
			newNotification(activity, activity.getResources().getString(R.string.app_name_string),
							ContextMenuClickListener.completedCount + "/" + ContextMenuClickListener.downloadTotalCount
									+ " "+ activity.getResources().getString(R.string.file_download_complete),
							ContextMenuClickListener.downloadNotificationId);
		}
		else {
			newNotification(activity, activity.getResources().getString(R.string.app_name_string),
						ContextMenuClickListener.completedCount + "/" + ContextMenuClickListener.downloadTotalCount
								+ " "+ activity.getResources().getString(R.string.file_downloading),
						ContextMenuClickListener.downloadNotificationId);
		}
	}
	
	/**
	 * Same choice as for downloads, using the upload counters and upload id.
	 */
	public static void showCompleteNotificationForUpload(Activity activity) {
		if (UploadButtonClickListener.completedCount == UploadButtonClickListener.uploadTotalCount) {
			newNotification(activity, activity.getResources().getString(R.string.app_name_string),
						UploadButtonClickListener.completedCount + "/"	+ UploadButtonClickListener.uploadTotalCount
								+ " "+ activity.getResources().getString(R.string.file_upload_complete),
						UploadButtonClickListener.uploadNotificationId);
		}
		else {
			newNotification(activity, activity.getResources().getString(R.string.app_name_string),
						UploadButtonClickListener.completedCount + "/"	+ UploadButtonClickListener.uploadTotalCount
								+ " "	+ activity.getResources().getString(R.string.file_upload_begin),
						UploadButtonClickListener.uploadNotificationId);
		}
	}
	
	/**
	 * Camera-sync variant; the counts come from cameraSyncCompletedCount and cameraSyncTotalCount.
	 */
	public static void showCompleteNotificationForUploadCameraPhoto(Activity activity) {
		if (UploadButtonClickListener.cameraSyncCompletedCount == UploadButtonClickListener.cameraSyncTotalCount ) {
			newNotification(activity, activity.getResources().getString(R.string.app_name_string),
						UploadButtonClickListener.cameraSyncCompletedCount + "/"+ UploadButtonClickListener.cameraSyncTotalCount
								+ " "+ activity.getResources().getString(R.string.file_sync_complete),
						UploadButtonClickListener.cameraSyncUploadNotificationId);
		}
		else {
			newNotification(activity, activity.getResources().getString(R.string.app_name_string),
					UploadButtonClickListener.cameraSyncCompletedCount + "/"	+ UploadButtonClickListener.cameraSyncTotalCount
							+ " "	+ activity.getResources().getString(R.string.file_sync_begin),
					UploadButtonClickListener.cameraSyncUploadNotificationId);
		}
	}
	
	/**
	 * Uses the camera-sync id, so the sync-closed message replaces any sync progress notification.
	 */
	public static void showStopSync(Activity activity) {
		newNotification(activity, activity.getResources().getString(R.string.app_name_string),
				activity.getString(R.string.sync_closed),
				UploadButtonClickListener.cameraSyncUploadNotificationId);
	}

}
