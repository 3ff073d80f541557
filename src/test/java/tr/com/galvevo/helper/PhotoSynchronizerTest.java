/*
 * Tests camera sync end to end against the test server. onNetwork fakes the active connection.
 * setSync goes through the menu to Settings, turns sync on with a network choice and comes back,
 * and that resume of the Files screen starts the sync. The tests then wait on the sync
 * notification or on the server's Camera Uploads folder. They check that only photos not yet in
 * that folder are uploaded, that sync off or Wi-Fi only on a mobile network uploads nothing, that
 * a failing photo does not block the next one, and that the manifest's receiver gets the camera's
 * new-picture broadcast.
 */
package tr.com.galvevo.helper;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.FilesActivity;
import tr.com.galvevo.activities.SettingsActivity;
import tr.com.galvevo.activities.UploadTestBase;
import tr.com.galvevo.listeners.UploadButtonClickListener;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.FileManager;
import tr.com.galvevo.manager.FileManager.FileOperationResult;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.tasks.CreateFolderTask;

/** Camera sync, which the Files screen's resume starts, and the camera's new-picture broadcast. */
public class PhotoSynchronizerTest extends UploadTestBase {

	static void onNetwork(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets a connected active network of the given type. The tests switch between TYPE_WIFI
		// and TYPE_MOBILE to check each sync choice.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** From the files menu to Settings, where the user sets camera sync, and back to the Files screen. */
	static void setSync(ActivityController<FilesActivity> files, int choice) {
		dropStarted();
		files.get().findViewById(R.id.menu_button).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.settings));
		// The Files screen is paused before Settings is built and stopped after it, as when one
		// activity covers another.
		files.pause();
		ActivityController<SettingsActivity> settings = Robolectric
				.buildActivity(SettingsActivity.class, nextStarted(files.get())).setup();
		files.stop();
		ListView rows = settings.get().findViewById(R.id.settings_list);
		rows.getAdapter().getView(2, null, rows).performClick();
		// The toggle is set checked directly rather than clicked, so calling setSync while sync is
		// already on keeps it on instead of turning it off.
		Dialog sync = dialogWith(R.id.sync_ok_button);
		((ToggleButton) sync.findViewById(R.id.sync_control_button)).setChecked(true);
		sync.findViewById(choice).performClick();
		sync.findViewById(R.id.sync_ok_button).performClick();
		// Back finishes Settings. Files is restarted and resumed before Settings is stopped and
		// destroyed, and that resume starts the sync.
		settings.get().onBackPressed();
		settings.pause();
		files.restart().resume();
		settings.stop().destroy();
	}

	static Long cameraUploads() {
		// Returns null while the root has no Camera Uploads folder, which is how the tests see
		// that no sync ran.
		return server.findFile(USERNAME, 0, "Camera Uploads");
	}

	@Test
	public void onWifiTheFilesScreensResumeUploadsEachPhotoNotYetInCameraUploads() throws Exception {
		putOnPhone("DCIM/Camera/sea.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The clip goes into the video store, yet Camera Uploads is expected to hold only sea.png.
		putOnPhone("DCIM/Camera/clip.mp4", "a short film".getBytes(UTF_8), MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		onNetwork(ConnectivityManager.TYPE_WIFI);
		ActivityController<FilesActivity> files = logInScreen(true);
		setSync(files, R.id.wifi_only);
		// The expected text is "1/1 " followed by the completion string: one item of one uploaded.
		String done = "1/1 " + files.get().getString(R.string.file_sync_complete);
		waitFor(() -> done.equals(notificationText(UploadButtonClickListener.cameraSyncUploadNotificationId)));
		long camera = cameraUploads();
		assertEquals(Arrays.asList("sea.png"), server.childNames(USERNAME, camera));
		// partType shows the upload was sent with the image's MIME type.
		assertEquals("image/png", server.partType(server.findFile(USERNAME, camera, "sea.png")));

		// the app opened again later uploads only the photo taken since
		putOnPhone("DCIM/Camera/sky.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The Files screen is destroyed and built anew from the launch intent without a login, so
		// the stored login and sync setting are reused.
		files.pause().stop().destroy();
		Robolectric.buildActivity(FilesActivity.class, launchApp()).setup();
		waitFor(() -> server.childNames(USERNAME, camera).size() == 2);
		assertEquals(Arrays.asList("sea.png", "sky.png"), server.childNames(USERNAME, camera));
		// Two UPLOAD_FILE events in all, one per photo, show that sea.png was not sent a second
		// time.
		assertEquals(2, server.eventActions(USERNAME).stream().filter("UPLOAD_FILE"::equals).count());
		// the folder's check is over, so the user can rename it
		NimbusFile folder = DatabaseManager.INSTANCE.getNimbusFileById(camera);
		// STARTED means the rename was accepted. Waiting for FileManager's running tasks to empty
		// keeps the rename from outliving the test.
		assertEquals(FileOperationResult.STARTED, FileManager.INSTANCE.renameFile(folder, "Kamera"));
		waitFor(() -> FileManager.INSTANCE.getRunningTasks().isEmpty());
	}

	@Test
	public void syncOffOrWifiOnlyOnAMobileNetworkUploadsNothing() throws Exception {
		putOnPhone("DCIM/Camera/sea.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		onNetwork(ConnectivityManager.TYPE_WIFI);
		ActivityController<FilesActivity> files = logInScreen(false); // a login turns sync off
		// Any folder creation a sync began is awaited first, so a missing Camera Uploads really
		// means no sync ran.
		waitForFileTasks();
		assertNull(cameraUploads());
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		// On a mobile network, Wi-Fi only must not even create the folder.
		setSync(files, R.id.wifi_only);
		waitForFileTasks();
		assertNull(cameraUploads());
		// Wi-Fi and others syncs on the mobile network too
		setSync(files, R.id.wifi_plus_others);
		String done = "1/1 " + files.get().getString(R.string.file_sync_complete);
		// Wi-Fi and others finishes with the same notification text as the Wi-Fi sync.
		waitFor(() -> done.equals(notificationText(UploadButtonClickListener.cameraSyncUploadNotificationId)));
		assertEquals(Arrays.asList("sea.png"), server.childNames(USERNAME, cameraUploads()));
	}

	@Test
	public void aPhotoThatFailsHandsItsPlaceToTheNextOne() throws Exception {
		putOnPhone("DCIM/Camera/gone.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		putOnPhone("DCIM/Camera/sea.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// deleted from the card while the media store still lists it: its upload fails
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/gone.png").delete();
		onNetwork(ConnectivityManager.TYPE_WIFI);
		setSync(logInScreen(true), R.id.wifi_only);
		// The wait ends once sea.png is in Camera Uploads, after gone.png's upload has failed. The
		// next line checks that gone.png is not there.
		waitFor(() -> cameraUploads() != null && server.childNames(USERNAME, cameraUploads()).contains("sea.png"));
		assertEquals(Arrays.asList("sea.png"), server.childNames(USERNAME, cameraUploads()));
	}

	/** Waits until no folder is being made (a sync starts by making Camera Uploads). */
	static void waitForFileTasks() {
		// Other task types may still be running; only CreateFolderTask instances are awaited.
		waitFor(() -> FileManager.INSTANCE.getRunningTasks().values().stream().noneMatch(t -> t instanceof CreateFolderTask));
	}

	@Test
	public void theCamerasNewPictureBroadcastReachesTheReceiver() throws Exception {
		Uri photo = putOnPhone("DCIM/Camera/sea.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Context app = RuntimeEnvironment.getApplication();
		// the system finds the receiver by the manifest's filter and hands it the broadcast
		Intent picture = new Intent("android.hardware.action.NEW_PICTURE").setDataAndType(photo, "image/png");
		// Resolving the action through the manifest's intent filters must give exactly one
		// receiver.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(picture, 0);
		assertEquals(1, receivers.size());
		// The broadcast is made explicit with the receiver's class name. The main looper is then
		// idled so onReceive runs before the log is read.
		app.sendBroadcast(picture.setClassName(app, receivers.get(0).activityInfo.name));
		shadowOf(Looper.getMainLooper()).idle();
		// The first log under the tag "PICTURE PATH ", trailing space included, must be the
		// photo's file path on storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/sea.png").getPath(),
				ShadowLog.getLogsForTag("PICTURE PATH ").get(0).msg);
	}
}
