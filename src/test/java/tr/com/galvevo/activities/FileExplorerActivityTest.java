/*
 * Tests uploads from the phone into the cloud: picking files in FileExplorerActivity, choosing or
 * making a target folder in the path dialog, and how the upload queue handles uploads that fail.
 * It uses UploadTestBase's helpers to put files on the phone, log in through a controller, open
 * screens from the add button and read dialogs. It checks the outcome on the Files screen and in
 * the StubServer's stored names, bytes and part types, as well as the toast and the upload
 * notification.
 */
package tr.com.galvevo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.UploadButtonClickListener;
import tr.com.galvevo.manager.UploadManager;
import tr.com.galvevo.manager.UploadManager.UploadResult;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Uploading files picked in the file explorer into a chosen cloud folder. */
public class FileExplorerActivityTest extends UploadTestBase {

	@Test
	public void twoTickedFilesGoToAFolderMadeInThePathDialogAndTheFilesScreenShowsThem() throws Exception {
		File report = new File(putOnPhone("Download/report.txt", "Quarter: 42".getBytes(UTF_8), null).getPath());
		putOnPhone("Download/notes", "no extension".getBytes(UTF_8), null);
		ActivityController<FilesActivity> files = logInScreen(false);

		// the add button's "files" item opens the explorer at the phone's file system
		ActivityController<FileExplorerActivity> explorer = openFromAdd(files, 2, FileExplorerActivity.class);
		ListView phone = explorer.get().findViewById(R.id.list);
		// The explorer starts at the file system root. The download folder's absolute path,
		// without its leading slash, is split into names and tapped one by one, so /a/b/Download
		// taps a, then b, then Download.
		for (String dir : report.getParentFile().getAbsolutePath().substring(1).split("/"))
			tap(phone, dir);
		// Each file's box is ticked through a fresh adapter view at that file's position.
		for (String name : new String[] { "report.txt", "notes" })
			phone.getAdapter().getView(names(phone).indexOf(name), null, phone)
					.findViewById(R.id.files_explorer_row_checkBox).performClick();

		// the path dialog: into Documents, a new folder there, into it, choose
		explorer.get().findViewById(R.id.path_to_upload).performClick();
		Dialog where = dialogWith(R.id.alert_dialog_list);
		openCloudFolder(where.getWindow().getDecorView(), "Documents");
		where.findViewById(R.id.new_folder).performClick();
		Dialog name = dialogWith(R.id.avea_search_edittext);
		((EditText) name.findViewById(R.id.avea_search_edittext)).setText("Reports");
		name.findViewById(R.id.ok_button).performClick();
		// The new folder appears in the dialog's list only after the server has answered, so the
		// test waits for it before opening it.
		waitFor(() -> names((AdapterView<?>) where.findViewById(R.id.alert_dialog_list)).contains("Reports"));
		openCloudFolder(where.getWindow().getDecorView(), "Reports");
		where.findViewById(R.id.choose).performClick();
		// The button now shows the chosen folder's name.
		assertEquals("Reports", ((Button) explorer.get().findViewById(R.id.path_to_upload)).getText().toString());

		explorer.get().findViewById(R.id.upload).performClick();
		// Pressing upload finishes the explorer at once, and the uploads go on in the background.
		assertTrue(explorer.get().isFinishing());
		// These steps repeat Android's order for returning to the Files screen: the explorer
		// pauses, Files restarts and resumes, then the explorer stops and is destroyed.
		explorer.pause();
		files.restart().resume();
		explorer.stop().destroy();

		// The server finds the new folder by name under Documents, which sits under the root id 0.
		long reports = server.findFile(USERNAME, server.findFile(USERNAME, 0, "Documents"), "Reports");
		ListView cloud = files.get().findViewById(R.id.files_list);
		// The Files screen must show the target folder with both files, in the same order the
		// server lists them.
		waitFor(() -> names(cloud).equals(Arrays.asList("notes", "report.txt")));
		assertEquals("Reports", ((TextView) files.get().findViewById(R.id.current_folder_text)).getText().toString());
		assertEquals(Arrays.asList("notes", "report.txt"), server.childNames(USERNAME, reports));
		long uploaded = server.findFile(USERNAME, reports, "report.txt");
		assertArrayEquals("Quarter: 42".getBytes(UTF_8), server.fileBytes(uploaded));
		// the part goes with the file's MIME type, and as plain bytes when the name has no extension
		assertEquals("text/plain", server.partType(uploaded));
		assertEquals("application/octet-stream", server.partType(server.findFile(USERNAME, reports, "notes")));
		// Each file gets its own completion toast, and the notification counts both files.
		assertTrue(ShadowToast.showedToast("report.txt " + files.get().getString(R.string.upload_complete)));
		assertEquals("2/2 " + files.get().getString(R.string.file_upload_complete),
				notificationText(UploadButtonClickListener.uploadNotificationId));
	}

	@Test
	public void uploadsThatFailHandTheirPlacesToTheWaitingOne() throws Exception {
		File report = new File(putOnPhone("Download/report.txt", "Quarter: 42".getBytes(UTF_8), null).getPath());
		logInScreen(false);
		// three picked files, gone from the phone since, take the three places and fail
		for (String gone : new String[] { "a.txt", "b.txt", "c.txt" })
			assertEquals(UploadResult.STARTED, UploadManager.INSTANCE.upload(new File(report.getParentFile(), gone), 0));
		assertEquals(UploadResult.WAITING, UploadManager.INSTANCE.upload(report, 0));
		// The waiting upload must still arrive once the failing ones end, so a failure frees its
		// place in the queue.
		waitFor(() -> server.findFile(USERNAME, 0, "report.txt") != null);
		assertArrayEquals("Quarter: 42".getBytes(UTF_8), server.fileBytes(server.findFile(USERNAME, 0, "report.txt")));
	}
}
