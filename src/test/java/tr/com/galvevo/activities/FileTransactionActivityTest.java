/*
 * Tests the transfer history screen, which lists the user's recorded events with the newest on top
 * and clears them through its menu. The first test makes a download and a folder, opens the
 * history from the Files menu, checks both rows and clears them. The second test makes the server
 * refuse the clearing and checks that the event stays.
 */
package tr.com.galvevo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.ConvertViewClickListener;
import tr.com.galvevo.manager.FileManager;
import tr.com.galvevo.manager.UserManager;

/** The transfer history and clearing it. */
public class FileTransactionActivityTest extends AppTestBase {

	/**
	 * A row is checked by its text and by the resource id its icon was created from.
	 */
	private static void assertRow(View row, String text, int icon) {
		assertEquals(text, ((TextView) row.findViewById(R.id.log_text)).getText().toString());
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.log_row_imageview)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theFilesMenuShowsTheWeeksEventsAndClearingEmptiesTheList() throws Exception {
		FilesActivity files = logIn(false);
		OpenFileTest.installViewer(files);
		OpenFileTest.row(files.findViewById(R.id.files_list), "readme.txt").performClick();
		// Waiting for the download dialog to close records the download before the folder is made,
		// which fixes the order of the two rows.
		waitFor(() -> !ConvertViewClickListener.downloadProgressDialog.isShowing());
		FileManager.INSTANCE.createFolder("Trips", 0L);
		waitFor(() -> server.childNames(USERNAME, 0).contains("Trips"));

		dropStarted();
		files.findViewById(R.id.menu_button).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.file_transaction));
		FileTransactionActivity history = Robolectric.buildActivity(FileTransactionActivity.class, nextStarted(files)).setup().get();
		ListView list = history.findViewById(R.id.upload_list);
		// Both events must be laid out as rows before they are read.
		waitFor(() -> list.getChildCount() == 2);
		// The folder, made last, is on top with the tick icon; the download is below it with the
		// download icon.
		assertRow(list.getChildAt(0), "Trips " + files.getString(R.string.create_folder_string), R.drawable.tt_tik);
		assertRow(list.getChildAt(1), "readme.txt " + files.getString(R.string.download_file_string), R.drawable.tt_indir_icon);

		shadowOf(history).clickMenuItem(R.id.clear_transaction_list);
		waitFor(() -> history.getString(R.string.file_transaction_delete_success).equals(ShadowToast.getTextOfLatestToast()));
		// Clearing must empty both the screen's list and the server's record of events.
		waitFor(() -> list.getAdapter().getCount() == 0 && server.eventActions(USERNAME).isEmpty());
		assertEquals(View.VISIBLE, history.findViewById(R.id.list_is_empty).getVisibility());
		// the list is fetched again; its reply comes before the test ends
		waitFor(() -> UserManager.INSTANCE.getRunningTasks().isEmpty());
	}

	@Test
	public void aClearingThatTheServerRefusesKeepsTheHistory() {
		FilesActivity files = logIn(false);
		FileManager.INSTANCE.createFolder("Trips", 0L);
		waitFor(() -> files.getString(R.string.dir_creation_success).equals(ShadowToast.getTextOfLatestToast()));
		// Here the history screen is built directly, without an intent.
		FileTransactionActivity history = Robolectric.buildActivity(FileTransactionActivity.class).setup().get();
		ListView list = history.findViewById(R.id.upload_list);
		waitFor(() -> list.getChildCount() == 1);

		// Every call to the delete path now gets HTTP 500, so the clearing fails and the one event
		// stays on the server.
		server.failCalls("/user/events/deletePojo", 500);
		shadowOf(history).clickMenuItem(R.id.clear_transaction_list);
		waitFor(() -> files.getString(R.string.file_transaction_delete_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.eventActions(USERNAME).size());
	}
}
