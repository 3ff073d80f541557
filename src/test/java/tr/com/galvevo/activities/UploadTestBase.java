/*
 * Helpers shared by the upload tests, on top of AppTestBase. They put files on the emulated
 * storage and media store, drive the Files screen through login and its add menu, find dialogs and
 * list rows by what they show, and read notification text. When one screen opens another, the
 * helpers pause the screen being left before building the next and stop it afterwards, so a test
 * can resume it later. freshInstall runs before every test and resets singletons that otherwise
 * carry state from one test to the next in the same process.
 */
package tr.com.galvevo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.helper.PhotoSynchronizer;
import tr.com.galvevo.manager.CameraSyncManager;
import tr.com.galvevo.manager.UploadManager;
import tr.com.galvevo.model.NimbusFile;

import static org.robolectric.Shadows.shadowOf;

/** What the upload tests share: files on the phone, the Files screen's lifecycle, and the folder dialogs. */
public abstract class UploadTestBase extends AppTestBase {
	/** A small picture for the phone's photos. */
	protected static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAwAAAAMCAIAAADZF8uwAAAAE0lEQVR42mN4UKBAEDGMKhqMigD6Oc8ByPmqfAAAAABJRU5ErkJggg==");

	/**
	 * A fresh process: the earlier tests leave the once-per-process camera scan and the upload
	 * queues (whose last events went to the looper of their test) behind.
	 */
	@Before
	public void freshInstall() {
		// Clearing this flag lets camera sync scan the phone's photos again in this test.
		PhotoSynchronizer.sync = false;
		// Stops a sync left over from an earlier test, whose events would go to that test's
		// looper.
		CameraSyncManager.INSTANCE.stopSync();
		// Both queues are emptied, so a task from an earlier test is neither counted as running
		// nor started here.
		UploadManager.INSTANCE.getRunningTasks().clear();
		UploadManager.INSTANCE.getWaitingTasks().clear();
	}

	/** Logs in through the login screen and gives the Files screen's controller, so that a test can leave and come back. */
	protected static ActivityController<FilesActivity> logInScreen(boolean rememberMe) {
		// Earlier starts are dropped right after the login screen's setup, so nextStarted returns
		// the intent the login itself causes.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup();
		dropStarted();
		typeLogin(login.get(), USERNAME, PASSWORD, rememberMe);
		Intent next = nextStarted(login.get());
		// The login screen is paused before the Files screen is set up, and stopped and destroyed
		// after it, the order Android uses when one activity replaces another.
		login.pause();
		ActivityController<FilesActivity> files = Robolectric.buildActivity(FilesActivity.class, next).setup();
		login.stop().destroy();
		// The root listing arrives from the server asynchronously, so the helper waits for
		// Documents before returning the controller.
		waitFor(() -> names((AdapterView<?>) files.get().findViewById(R.id.files_list)).contains("Documents"));
		return files;
	}

	/** Picks the add button's item at position on the Files screen, which stops as the picker it opens starts. */
	protected static <T extends Activity> ActivityController<T> openFromAdd(ActivityController<FilesActivity> files,
			int position, Class<T> picker) {
		dropStarted();
		files.get().findViewById(R.id.add).performClick();
		// dialogWith finds the add dialog by its list. The row at position is drawn with getView
		// and clicked.
		ListView options = dialogWith(R.id.avea_custom_add_list).findViewById(R.id.avea_custom_add_list);
		options.getAdapter().getView(position, null, options).performClick();
		files.pause();
		// As with login, the Files screen is paused before the picker is built and stopped after
		// it, leaving it stopped for a later restart.
		ActivityController<T> opened = Robolectric.buildActivity(picker, nextStarted(files.get())).setup();
		files.stop();
		return opened;
	}

	/** Writes a file on the phone's storage; a photo or video also goes into the media store, whose row it gives. */
	protected static Uri putOnPhone(String path, byte[] data, Uri mediaStore) throws IOException {
		File file = new File(android.os.Environment.getExternalStorageDirectory(), path);
		// Missing parent folders are made first, since Files.write fails when the parent does not
		// exist.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		if (mediaStore == null)
			return Uri.fromFile(file);
		ContentValues values = new ContentValues();
		// Only the DATA column is set, so the new row points at the file's path. The content URI
		// of that row is returned.
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		return RuntimeEnvironment.getApplication().getContentResolver().insert(mediaStore, values);
	}

	/** The newest dialog on screen that holds the view. */
	protected static Dialog dialogWith(int viewId) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog back and skips closed ones, so a later dialog with
		// the same view wins.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null)
				return shown.get(i);
		// A missing dialog fails the test with the view id instead of causing a
		// NullPointerException later.
		throw new AssertionError("no dialog shows view " + viewId);
	}

	/** The names of a list of cloud files or phone files. */
	protected static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// A list with no adapter yet gives an empty list, so waitFor conditions can poll before
		// loading ends.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Cloud lists hold NimbusFile items and phone lists hold File items; any other item
			// type makes the cast throw.
			names.add(item instanceof NimbusFile ? ((NimbusFile) item).getFileName() : ((File) item).getName());
		}
		return names;
	}

	/** Taps the row of that name, as the user taps it on the screen. */
	protected static void tap(AdapterView<?> list, String name) {
		int i = names(list).indexOf(name);
		if (i < 0)
			throw new AssertionError(name + " is not in " + names(list));
		// Clicking the view that getView returns runs whatever click handling the adapter set on
		// that row. A missing name fails with the list's current names.
		list.getAdapter().getView(i, null, list).performClick();
	}

	/** In a list of upload locations (a dialog's or the share screen's), opens the folder of that name. */
	protected static void openCloudFolder(View screen, String name) {
		tap((AdapterView<?>) screen.findViewById(R.id.alert_dialog_list), name);
		// Opening a folder is asynchronous, so the helper waits until the current-location label
		// shows the folder's name.
		waitFor(() -> name.equals(((TextView) screen.findViewById(R.id.current_location)).getText().toString()));
	}

	/** The text of the app's notification with that id. */
	protected static String notificationText(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(id);
		// Returns null while no notification with that id has been posted, so a waitFor comparing
		// texts simply keeps polling.
		return notification == null ? null : shadowOf(notification).getContentText().toString();
	}
}
