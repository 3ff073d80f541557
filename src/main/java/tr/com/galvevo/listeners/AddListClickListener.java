/*
 * Handles a row of the add dialog: row 0 opens a folder-name dialog, row 1 starts
 * PhotoVideoActivity, and any other position starts FileExplorerActivity. The folder dialog reads
 * a name and asks FileManager to create it under the folder open in either the share or the files
 * screen. It reports the result with a progress dialog or a toast.
 */
package tr.com.galvevo.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.BaseActivity;
import tr.com.galvevo.activities.FileExplorerActivity;
import tr.com.galvevo.activities.FilesActivity;
import tr.com.galvevo.activities.PhotoVideoActivity;
import tr.com.galvevo.activities.ShareActivity;
import tr.com.galvevo.manager.FileManager;

public class AddListClickListener implements View.OnClickListener {

	/**
	 * Progress dialog shown while a folder creation is under way; it is public and static so code
	 * outside this listener can reach it.
	 */
	public static ProgressDialog createFolderProgressDialog;

	private BaseActivity activity;

	private ListView lv;

	private int position;

	public AddListClickListener(BaseActivity activity, ListView lv, int position) {
		this.setActivity(activity);
		this.setLv(lv);
		this.setPosition(position);
	}

	@Override
	public void onClick(View v) {
		// Closes the add dialog first. This relies on AddButtonClickListener having created it,
		// because a null field would throw here.
		AddButtonClickListener.addList.dismiss();
		if (this.position == 0) {
			newDir(getActivity());
		} else if (this.position == 1) {
			activity.startActivity(PhotoVideoActivity.class);
		} else {
			activity.startActivity(FileExplorerActivity.class);
		}

	}

	/**
	 * Static, so any activity can open it and not only the add list. It does not use the
	 * listener's fields.
	 */
	public static void newDir(final Activity activity) {
		View newDirDialogContent = activity.getLayoutInflater().inflate(
				R.layout.tt_custom_searchdialog, null);

		TextView title = (TextView) newDirDialogContent
				.findViewById(R.id.avea_context_menu_title);
		title.setText(activity.getResources().getString(R.string.dir_create));

		final EditText input = (EditText) newDirDialogContent
				.findViewById(R.id.avea_search_edittext);

		final Button cancel = (Button) newDirDialogContent
				.findViewById(R.id.cancel_button);
		cancel.setText(R.string.cancel);

		final Button ok = (Button) newDirDialogContent
				.findViewById(R.id.ok_button);
		ok.setText(R.string.create_dir_button);

		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard up as the dialog opens; both buttons hide it again before closing.
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(newDirDialogContent).setCancelable(true);

		final AlertDialog alert = builder.create();

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				alert.cancel();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				// Surrounding spaces are trimmed. An all-space entry becomes an empty name, which
				// is passed to createFolder as is.
				String fileName = input.getText().toString().trim();

				FileManager.FileOperationResult fileOperationResult;
				
				// The parent folder is chosen by the activity's simple class name. ShareActivity
				// uses its current share folder; every other activity uses the files screen's
				// current folder, whose static field must already be set.
				if(activity.getClass().getSimpleName().equals("ShareActivity")) {
					fileOperationResult = FileManager.INSTANCE.createFolder(fileName, ShareActivity.currentShareFolder.getId());
				} else {
					fileOperationResult = FileManager.INSTANCE.createFolder(fileName, FilesActivity.currentFolder.getId());
				}

				// STARTED shows a cancelable progress dialog, no connection and waiting each show
				// a long toast, and any other result is silent.
				switch (fileOperationResult) {
				case STARTED:
					AddListClickListener.createFolderProgressDialog = ProgressDialog
							.show(activity,
									"",
									activity.getString(R.string.dir_creation_progress),
									false, true);
					break;
				case NO_INTERNET_CONNECTION:
					Toast.makeText(
							activity,
							activity.getString(R.string.no_network_connection_toast),
							Toast.LENGTH_LONG).show();
					break;
				case WAITING:
					Toast.makeText(activity,
							activity.getString(R.string.dir_creation_progress),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				// The name dialog closes on every outcome, including failures.
				alert.cancel();
			}
		});
		alert.show();
	}

	public BaseActivity getActivity() {
		return activity;
	}

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	public ListView getLv() {
		return lv;
	}

	public void setLv(ListView lv) {
		this.lv = lv;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
