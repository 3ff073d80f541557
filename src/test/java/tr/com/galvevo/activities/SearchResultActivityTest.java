/*
 * Drives search from the Files screen against the test server. The search helper fills in the
 * search dialog and presses OK. searchResults logs in, searches, and builds SearchResultActivity
 * from the intent that Files started. The tests cover which matches are listed and in what order,
 * opening a found folder, the no-match toast, the limits on query length, and renaming a result
 * from its row's options menu.
 */
package tr.com.galvevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.RowButtonClickListener;
import tr.com.galvevo.model.NimbusFile;

/** Searching the cloud from the Files screen. */
public class SearchResultActivityTest extends AppTestBase {

	/** Types the query into the search button's dialog and presses its search button. */
	private static void search(FilesActivity files, String query) {
		// The search button opens an AlertDialog, which is then read as the latest one.
		files.findViewById(R.id.search).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.avea_search_edittext)).setText(query);
		dialog.findViewById(R.id.ok_button).performClick();
	}

	/** Searches from a new Files screen and opens the result screen it starts. */
	private static SearchResultActivity searchResults(String query) {
		FilesActivity files = logIn(false);
		// Clears earlier started intents, so nextStarted returns the search screen's intent.
		dropStarted();
		search(files, query);
		return Robolectric.buildActivity(SearchResultActivity.class, nextStarted(files)).setup().get();
	}

	@Test
	public void theMatchesOfTheWholeTreeAreListedAndAFoundFolderOpens() {
		SearchResultActivity results = searchResults("o");
		ListView list = results.findViewById(R.id.search_result_list);
		// Waits until the results are laid out before reading the adapter.
		View documents = OpenFileTest.row(list, "Documents");
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			found.add(((NimbusFile) list.getAdapter().getItem(i)).getFileName());
		assertEquals(Arrays.asList("Documents", "notes.txt", "todo.txt", "Photos", "orange.png"), found);

		documents.performClick();
		// Opening a folder replaces the results with its contents; the row Empty shows that the
		// load finished.
		OpenFileTest.row(list, "Empty");
		assertEquals(3, list.getAdapter().getCount());
		// The top bar now names the opened folder.
		assertEquals("Documents", ((TextView) results.findViewById(R.id.top_bar_text)).getText().toString());
	}

	@Test
	public void aQueryThatMatchesNothingSaysSo() {
		SearchResultActivity results = searchResults("xyz");
		waitFor(() -> results.getString(R.string.search_no_match).equals(ShadowToast.getTextOfLatestToast()));
		// With no matches, no adapter is ever set on the list.
		assertEquals(null, ((ListView) results.findViewById(R.id.search_result_list)).getAdapter());
	}

	@Test
	public void anEmptyOrTooLongQueryIsRefused() {
		FilesActivity files = logIn(false);
		dropStarted();
		// A query of spaces only is refused with the failure toast.
		search(files, "   ");
		assertEquals(files.getString(R.string.search_failure), ShadowToast.getTextOfLatestToast());
		// Twenty-one letters is too long: no result screen is started.
		search(files, "abcdefghijklmnopqrstu");
		assertNull(shadowOf(files).getNextStartedActivity());
		search(files, " abcdefghijklmnopqrst ");
		// Spaces are trimmed first, so twenty letters with spaces around them is accepted and
		// passed on trimmed.
		assertEquals("abcdefghijklmnopqrst", shadowOf(files).getNextStartedActivity().getStringExtra("query"));
	}

	@Test
	public void aResultsOptionsMenuRenamesItAndTheSearchIsShownAgain() {
		SearchResultActivity results = searchResults("todo");
		ListView list = results.findViewById(R.id.search_result_list);
		// The row's image button opens that file's options menu.
		OpenFileTest.row(list, "todo.txt").findViewById(R.id.files_row_imagebutton).performClick();
		ListView options = RowButtonClickListener.contextMenu.findViewById(R.id.avea_custom_add_list);
		// The options list is filled asynchronously; the test waits until all four entries are
		// there.
		waitFor(() -> options.getChildCount() == 4);
		// The second entry renames the file.
		options.getChildAt(1).performClick();

		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.avea_search_edittext)).setText("todo-done.txt");
		rename.findViewById(R.id.ok_button).performClick();
		// The new name shows up in the results list.
		OpenFileTest.row(list, "todo-done.txt");
		long documents = server.findFile(USERNAME, 0, "Documents");
		// The rename also reached the server, inside Documents.
		assertTrue(server.childNames(USERNAME, documents).contains("todo-done.txt"));
	}
}
