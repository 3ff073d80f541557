/*
 * Drives the Files screen end to end against the StubServer after logging in through AppTestBase.
 * It covers browsing and going back, refreshing, creating, renaming, deleting, sharing and
 * downloading, and the download queue. Small helpers read the list's visible names, wait for a
 * named row, and open a row's options or a dialog's list item through the listeners' static
 * fields, which hold those dialogs. Each test checks what the screen shows and then what the
 * server recorded: its children, its event actions and its stored bytes.
 */
package tr.com.galvevo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.listeners.AddButtonClickListener;
import tr.com.galvevo.listeners.AddListClickListener;
import tr.com.galvevo.listeners.ContextMenuClickListener;
import tr.com.galvevo.listeners.RowButtonClickListener;
import tr.com.galvevo.manager.DownloadManager;
import tr.com.galvevo.manager.DownloadManager.DownloadResult;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.manager.StoreManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.ServiceUtil;

/** The Files screen. */
public class FilesActivityTest extends AppTestBase {

	/** The names the list shows, once it shows rows. */
	private static List<String> names(ListView list) {
		// Only the rows laid out as children are read. A name that is not laid out is missing, and
		// a list not yet filled gives an empty list.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.files_row_textview)).getText().toString());
		return names;
	}

	private static String folder(FilesActivity files) {
		return ((TextView) files.findViewById(R.id.current_folder_text)).getText().toString();
	}

	/**
	 * Waits until the name shows, then takes the child at that name's index, so the view matches
	 * the name as long as the list does not change between the two reads.
	 */
	private static View row(ListView list, String name) {
		waitFor(() -> names(list).contains(name));
		return list.getChildAt(names(list).indexOf(name));
	}

	/** Clicks the item at position of a dialog's list. */
	private static void pick(ListView dialogList, int position) {
		// The click goes to a view made by the adapter rather than to a laid-out child, so the
		// dialog's list need not be laid out.
		dialogList.getAdapter().getView(position, null, dialogList).performClick();
	}

	/** Opens the options menu of the named row and picks 0 download, 1 rename, 2 share or 3 delete. */
	private static void options(ListView list, String name, int position) {
		row(list, name).findViewById(R.id.files_row_imagebutton).performClick();
		// The row's option dialog is reached through RowButtonClickListener's static contextMenu
		// field.
		pick(RowButtonClickListener.contextMenu.findViewById(R.id.avea_custom_add_list), position);
	}

	private static void back(FilesActivity files) {
		// Back is sent as a key-down event straight to onKeyDown, which this screen uses to go up
		// a folder.
		files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void browseOpensFoldersSaysWhenOneIsEmptyAndBackGoesUpToTheRootThenAsksToExit() {
		FilesActivity files = logIn(false);
		ListView list = files.findViewById(R.id.files_list);
		String root = files.getString(R.string.ana_dizin);
		row(list, "readme.txt");
		// The root as the server gives it: Documents, Photos and readme.txt, in that order.
		assertEquals(Arrays.asList("Documents", "Photos", "readme.txt"), names(list));
		assertEquals(root, folder(files));

		row(list, "Documents").performClick();
		waitFor(() -> folder(files).equals("Documents"));
		row(list, "Empty").performClick();
		waitFor(() -> folder(files).equals("Empty"));
		// Entering the empty folder shows the empty-list view; going back to Documents hides it
		// again.
		assertEquals(View.VISIBLE, files.findViewById(R.id.list_is_empty).getVisibility());

		back(files);
		waitFor(() -> folder(files).equals("Documents"));
		assertEquals(View.GONE, files.findViewById(R.id.list_is_empty).getVisibility());
		back(files);
		waitFor(() -> folder(files).equals(root));
		row(list, "readme.txt");

		// At the root there is no folder left to go up to, so back asks whether to leave, and yes
		// finishes the screen.
		back(files);
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_text);
		assertEquals(files.getString(R.string.exit_confirm_message), message.getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes_button).performClick();
		assertTrue(files.isFinishing());
	}

	@Test
	public void refreshFromTheMenuReloadsTheFolderFromTheServer() throws Exception {
		FilesActivity files = logIn(false);
		ListView list = files.findViewById(R.id.files_list);
		row(list, "readme.txt");
		// made on the server by another device; the screen's own reload would answer from the local copy
		ServiceUtil.call(NimbusService.CREATE_FOLDER, "From the web", 0L, SessionManager.INSTANCE.getSessionToken());
		files.findViewById(R.id.menu_button).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup menu's listener is called directly with the refresh item, as a tap on that
		// item would call it.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.refresh));
		row(list, "From the web");
	}

	/** Types the name into the add button's new folder dialog and presses create. */
	private static void createFolder(FilesActivity files, String name) {
		files.findViewById(R.id.add).performClick();
		// Item 0 of the add list is the new folder entry.
		pick(AddButtonClickListener.addList.findViewById(R.id.avea_custom_add_list), 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.avea_search_edittext)).setText(name);
		dialog.findViewById(R.id.ok_button).performClick();
		// The progress dialog closing marks the end of the server call, whether it succeeded or
		// failed.
		waitFor(() -> !AddListClickListener.createFolderProgressDialog.isShowing());
	}

	@Test
	public void theAddButtonCreatesAFolderInTheOpenFolder() {
		FilesActivity files = logIn(false);
		ListView list = files.findViewById(R.id.files_list);
		row(list, "Documents").performClick();
		waitFor(() -> folder(files).equals("Documents"));
		createFolder(files, "Travel");
		assertEquals(files.getString(R.string.dir_creation_success), ShadowToast.getTextOfLatestToast());
		row(list, "Travel");
		// The folder is found under Documents on the server, which shows it was made in the open
		// folder and not in the root.
		assertNotNull(server.findFile(USERNAME, server.findFile(USERNAME, 0, "Documents"), "Travel"));
	}

	@Test
	public void aFolderWithAnEmptyNameIsRefused() {
		FilesActivity files = logIn(false);
		row(files.findViewById(R.id.files_list), "readme.txt");
		// A name of only spaces is refused: the screen shows the failure toast and the server's
		// root keeps its three entries.
		createFolder(files, "   ");
		assertEquals(files.getString(R.string.dir_creation_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Documents", "Photos", "readme.txt"), server.childNames(USERNAME, 0));
	}

	@Test
	public void renameFromTheRowsOptions() {
		FilesActivity files = logIn(false);
		ListView list = files.findViewById(R.id.files_list);
		options(list, "readme.txt", 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = dialog.findViewById(R.id.avea_search_edittext);
		// The rename dialog starts filled with the file's current name.
		assertEquals("readme.txt", name.getText().toString());
		name.setText("welcome.txt");
		dialog.findViewById(R.id.ok_button).performClick();
		row(list, "welcome.txt");
		assertFalse(names(list).contains("readme.txt"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("readme.txt , welcome.txt"));
		assertEquals(Arrays.asList("Documents", "Photos", "welcome.txt"), server.childNames(USERNAME, 0));
		// The rename is the first of the user's recorded event actions.
		assertEquals("RENAME_FILE", server.eventActions(USERNAME).get(0));
	}

	@Test
	public void deleteFromTheRowsOptionsAfterAreYouSure() {
		FilesActivity files = logIn(false);
		ListView list = files.findViewById(R.id.files_list);
		// The ids are taken before the delete, since the server no longer finds these names after
		// it.
		long photos = server.findFile(USERNAME, 0, "Photos");
		long blue = server.findFile(USERNAME, photos, "blue.png");
		options(list, "Photos", 3);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(files.getString(R.string.are_you_sure), shadowOf(sure).getMessage().toString());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !names(list).contains("Photos"));
		assertEquals(Arrays.asList("Documents", "readme.txt"), names(list));
		assertEquals("Photos " + files.getString(R.string.delation_success_folder), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Documents", "readme.txt"), server.childNames(USERNAME, 0));
		// The file inside the deleted folder has no bytes left, so removing a folder also removes
		// what it held.
		assertNull(server.fileBytes(blue));
		assertEquals("REMOVE_FOLDER", server.eventActions(USERNAME).get(0));
	}

	/** Opens the share dialog of the named row and fills in the description and the two passwords. */
	private static View shareDialog(ListView list, String name, String description, String password, String again) {
		options(list, name, 2);
		// The share dialog is read from ContextMenuClickListener's static field. Ticking
		// withPassword makes the two password fields count.
		AlertDialog dialog = ContextMenuClickListener.shareDialog;
		((EditText) dialog.findViewById(R.id.desc_edit_text)).setText(description);
		((CheckBox) dialog.findViewById(R.id.withPassword)).setChecked(true);
		((EditText) dialog.findViewById(R.id.file_pass_edit_text)).setText(password);
		((EditText) dialog.findViewById(R.id.file_pass_again_edit_text)).setText(again);
		return dialog.findViewById(R.id.share);
	}

	@Test
	public void shareByAPublicLinkWithAPasswordAndAnExpiryDate() throws Exception {
		FilesActivity files = logIn(false);
		ListView list = files.findViewById(R.id.files_list);
		View share = shareDialog(list, "readme.txt", "For you", "secret1", "secret1");
		EditText date = ContextMenuClickListener.shareDialog.findViewById(R.id.file_valid_date_text);
		date.performClick();
		// The expiry date is set ten days ahead through the date picker. The field shows it as
		// day.month.year with a one-based month, so Calendar's zero-based month gets 1 added.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 10);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String picked = day.get(Calendar.DAY_OF_MONTH) + "." + (day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.YEAR);
		waitFor(() -> date.getText().toString().equals(picked));
		dropStarted();
		share.performClick();

		Intent chooser = nextStarted(files);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("For you"));
		// The link is the text's last line, after the final newline.
		String link = text.substring(text.lastIndexOf('\n') + 1);
		assertTrue(link, link.startsWith(server.getBaseUrl() + "/public/"));
		// Without the password the public link answers 401; with the password as a query parameter
		// it serves the file's exact bytes.
		assertEquals(401, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
		try (InputStream in = new URL(link + "?password=secret1").openStream()) {
			assertArrayEquals(server.fileBytes(server.findFile(USERNAME, 0, "readme.txt")), in.readAllBytes());
		}
		assertEquals("SHARE_FILE", server.eventActions(USERNAME).get(0));
	}

	@Test
	public void theShareDialogRefusesPasswordsThatDifferOrAreEmptyAndAnEndThatIsNotAfterToday() {
		FilesActivity files = logIn(false);
		View share = shareDialog(files.findViewById(R.id.files_list), "readme.txt", "For you", "secret1", "secret2");
		// Differing passwords are refused first. Cleared passwords then get their own message, and
		// the dialog stays open.
		share.performClick();
		assertEquals(files.getString(R.string.invalid_password_toast), ShadowToast.getTextOfLatestToast());
		((EditText) ContextMenuClickListener.shareDialog.findViewById(R.id.file_pass_edit_text)).setText("");
		((EditText) ContextMenuClickListener.shareDialog.findViewById(R.id.file_pass_again_edit_text)).setText("");
		share.performClick();
		assertEquals(files.getString(R.string.pass_doesnt_entered), ShadowToast.getTextOfLatestToast());
		assertTrue(ContextMenuClickListener.shareDialog.isShowing());

		EditText date = ContextMenuClickListener.shareDialog.findViewById(R.id.file_valid_date_text);
		String shown = date.getText().toString();
		date.performClick();
		Calendar today = Calendar.getInstance();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Today as the end date is refused with a toast and the field keeps its earlier text, so
		// an end date must be after today.
		picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> files.getString(R.string.date_pick_failure).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shown, date.getText().toString());
		// No share event was recorded, so none of the refused attempts reached the server.
		assertFalse(server.eventActions(USERNAME).contains("SHARE_FILE"));
	}

	@Test
	public void offlineAShareWithAPasswordSaysSoAndLeavesNoProgressUp() {
		FilesActivity files = logIn(false);
		View share = shareDialog(files.findViewById(R.id.files_list), "readme.txt", "For you", "secret1", "secret1");
		// The network is cut after the dialog is filled but before share is pressed, so the check
		// happens on the click itself.
		shadowOf((ConnectivityManager) files.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		share.performClick();
		assertEquals(files.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
		// The progress dialog field may be null when no share ever started, hence the null check
		// before isShowing.
		assertFalse(ContextMenuClickListener.shareFileProgressDialog != null && ContextMenuClickListener.shareFileProgressDialog.isShowing());
	}

	@Test
	public void downloadACopyToThePhonesStorageUnderTheAppsFolder() throws Exception {
		FilesActivity files = logIn(false);
		// The app's download folder on the card; the test checks that its name equals the app name
		// string.
		File folder = StoreManager.INSTANCE.getDownloadPath();
		File copy = new File(folder, "notes.txt");
		ListView list = files.findViewById(R.id.files_list);
		row(list, "Documents").performClick();
		waitFor(() -> folder(files).equals("Documents"));
		options(list, "notes.txt", 0);
		// The downloading toast shows at once, and the test then waits for completion.
		assertEquals("notes.txt " + files.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
		String complete = "notes.txt " + files.getString(R.string.download_complete);
		waitFor(() -> complete.equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(files.getString(R.string.app_name_string), folder.getName());
		long id = server.findFile(USERNAME, server.findFile(USERNAME, 0, "Documents"), "notes.txt");
		assertArrayEquals(server.fileBytes(id), Files.readAllBytes(copy.toPath()));
		NotificationManager manager = (NotificationManager) files.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification's text must end with the completion string.
		Notification notification = shadowOf(manager).getNotification(ContextMenuClickListener.downloadNotificationId);
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
				.endsWith(files.getString(R.string.file_download_complete)));
	}

	/** A file as the server's list gives it (with its size and hash), in a folder of the root or in the root. */
	private static NimbusFile cloudFile(String folder, String name) throws Exception {
		// A null folder means the root, whose id is 0; otherwise the folder is looked up among the
		// root's children.
		long parent = folder == null ? 0 : server.findFile(USERNAME, 0, folder);
		// The list comes from a direct service call, so the test gets the server's file objects
		// rather than the screen's copies.
		Result list = ServiceUtil.call(NimbusService.GET_LIST_ACTIVE, parent, SessionManager.INSTANCE.getSessionToken());
		for (NimbusFile file : (NimbusFile[]) list.getRoot())
			if (file.getFileName().equals(name))
				return file;
		// A missing name fails the test, naming the folder it was searched in.
		throw new AssertionError(name + " is not in " + folder);
	}

	@Test
	public void failedDownloadsHandTheirPlacesToTheWaitingOnesAndAWaitingOneCanBeCancelled() throws Exception {
		FilesActivity files = logIn(false);
		// three copies damaged on the server take the three places and fail
		for (NimbusFile damaged : new NimbusFile[] { cloudFile("Documents", "notes.txt"),
				cloudFile("Documents", "todo.txt"), cloudFile("Photos", "blue.png") }) {
			// Each file's first stored byte is overwritten before its download starts, and all
			// three downloads start at once.
			server.fileBytes(damaged.getId())[0] = 'w';
			assertEquals(DownloadResult.STARTED, DownloadManager.INSTANCE.downloadFile(damaged));
		}
		NimbusFile readme = cloudFile(null, "readme.txt");
		// Further downloads wait in the queue. readme.txt is cancelled while it still waits, so it
		// never reaches the card.
		assertEquals(DownloadResult.WAITING, DownloadManager.INSTANCE.downloadFile(cloudFile("Photos", "orange.png")));
		assertEquals(DownloadResult.WAITING, DownloadManager.INSTANCE.downloadFile(readme));
		assertTrue(DownloadManager.INSTANCE.cancelDownload(readme));

		String complete = "orange.png " + files.getString(R.string.download_complete);
		waitFor(() -> complete.equals(ShadowToast.getTextOfLatestToast()));
		// The queue must end empty, with the cancelled download removed as well.
		waitFor(() -> DownloadManager.INSTANCE.getRunningTasks().isEmpty());
		assertFalse(new File(StoreManager.INSTANCE.getDownloadPath(), "readme.txt").exists());
	}
}
