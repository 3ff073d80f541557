/*
 * Handles a tap on one entry of a file's context menu: it closes the menu, then dispatches on the
 * entry's index to download, rename, share or delete the file. Download and delete/rename hand the
 * file to the DownloadManager or FileManager singletons and turn the returned result into a toast
 * or a progress dialog. Share and rename build dialogs from inflated layouts and wire their
 * buttons to listeners. Progress dialogs, the share dialog and the download counters live in
 * public static fields, so each new operation overwrites what an earlier instance stored there.
 */
package tr.com.galvevo.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.helper.NotificationHelper;
import tr.com.galvevo.manager.DownloadManager;
import tr.com.galvevo.manager.DownloadManager.DownloadResult;
import tr.com.galvevo.manager.FileManager;
import tr.com.galvevo.manager.FileManager.FileOperationResult;
import tr.com.galvevo.manager.StoreManager;
import tr.com.galvevo.model.NimbusFile;

public class ContextMenuClickListener implements OnClickListener {

	/**
	 * Set only when deleteFile returns STARTED; each later delete replaces it.
	 */
	public static ProgressDialog fileDeleteProgressDialog;
	public static ProgressDialog renameProgressDialog;
	public static ProgressDialog shareFileProgressDialog;
	public static AlertDialog shareDialog;
	private Activity activity;
	private ListView lv;
	/**
	 * Index of the chosen menu entry: 0 download, 1 rename, 2 share, 3 delete; any other value
	 * does nothing but close the menu.
	 */
	private int position;
	public static int downloadNotificationId = 67578;
	/**
	 * Added to the running and waiting task counts to form downloadTotalCount.
	 */
	public static int completedCount = 0;
	/**
	 * Recomputed on every download request, e.g. 2 running, 3 waiting and 1 completed give 6.
	 */
	public static int downloadTotalCount = 0;
	private NimbusFile clickedFile;

	/**
	 * All four values are fixed here; the actions read them back through the getters when the
	 * entry is clicked.
	 */
	public ContextMenuClickListener(Activity activity, ListView lv,
			NimbusFile clickedFile, int position) {
		setActivity(activity);
		setLv(lv);
		setPosition(position);
		setClickedFile(clickedFile);
	}

	@Override
	public void onClick(View v) {
		// The menu is dismissed before the switch, so it closes even for a position that matches
		// no case.
		RowButtonClickListener.contextMenu.dismiss();

		switch (position) {
			case 0 :
				/**
				 * Download
				 * 
				 */
				download();
				break;
			case 1 :
				/**
				 * Rename
				 * 
				 */
				rename();
				break;
			case 2 :
				/**
				 * Share
				 * 
				 */
				shareFile();
				break;
			case 3 :
				/**
				 * Delete
				 * 
				 */
				delete();
				break;
		}
	}

	/**
	 * Builds the share dialog: a checkbox listener toggles the password fields, the validity field
	 * opens a date picker listener, and the share button passes the file and dialog view to
	 * ShareButtonClickListener, which reads the entered values.
	 */
	private void shareFile() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View shareDialogContent = inflater.inflate(
				R.layout.custom_share_info_menu, null);
		final View passwordFields = shareDialogContent
				.findViewById(R.id.password_layout);

		final EditText firstPasswordField = (EditText) passwordFields
				.findViewById(R.id.file_pass_edit_text);
		final EditText secondPasswordField = (EditText) passwordFields
				.findViewById(R.id.file_pass_again_edit_text);

		firstPasswordField
				.setOnTouchListener(new DummyOnTouchListener(firstPasswordField));
		secondPasswordField
				.setOnTouchListener(new DummyOnTouchListener(secondPasswordField));

		CheckBox passCheck = (CheckBox) shareDialogContent
				.findViewById(R.id.withPassword);
		passCheck
				.setOnCheckedChangeListener(new PasswordCheckListener(
						passwordFields, shareDialogContent));

		final EditText validDate = (EditText) shareDialogContent
				.findViewById(R.id.file_valid_date_text);
		// The shown text and the static validityDate come from separate Calendar instances, both
		// one month ahead of now, so the default text and the date the share uses agree.
		validDate.setText(getOneMonthAfter());
		validDate.setClickable(false);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, 1);
		ValidDateClickListener.validityDate = cal.getTime();
		// Gaining focus triggers performClick, so reaching the field by focus opens the same
		// handler as tapping it.
		validDate.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					validDate.performClick();
				}
			}
		});

		validDate
				.setOnClickListener(new ValidDateClickListener(validDate,
						getActivity()));
		Button shareButton = (Button) shareDialogContent
				.findViewById(R.id.share);
		shareButton.setOnClickListener(new ShareButtonClickListener(
				getClickedFile(), getActivity(), shareDialogContent));

		builder.setView(shareDialogContent);
		// Kept in a static field so the latest share dialog can be reached after this method
		// returns; each call replaces it.
		shareDialog = builder.create();
		shareDialog.show();
	}

	private void download() {
		DownloadResult downloadResult = DownloadManager.INSTANCE
				.downloadFile(getClickedFile());
		// Computed after downloadFile returns, so it reflects the task lists as they stand after
		// this request.
		downloadTotalCount = DownloadManager.INSTANCE.getRunningTasks().size()
				+ DownloadManager.INSTANCE.getWaitingTasks().size()
				+ completedCount;
		switch (downloadResult) {
			case STARTED :
				NotificationHelper
						.showStartNotificationForDownload(getActivity());
				Toast.makeText(
						getActivity(),
						getClickedFile().getFileName()
								+ " "
								+ getActivity().getString(
										R.string.downloading),
						Toast.LENGTH_LONG).show();
				break;
			case WAITING :
				NotificationHelper
						.showStartNotificationForDownload(getActivity());
				Toast.makeText(
						getActivity(),
						getActivity().getString(R.string.download_added_to_queue),
						Toast.LENGTH_LONG).show();
				break;
			case NO_SDCARD :
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.no_sd_to_download),
						Toast.LENGTH_LONG).show();
				break;
			case NO_INTERNET_CONNECTION :
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.no_network_connection_toast),
						Toast.LENGTH_LONG).show();
				break;
			case ALREADY_DOWNLOADING :
				Toast.makeText(
						getActivity(),
						getActivity().getString(R.string.download_in_progress),
						Toast.LENGTH_LONG).show();
				break;
			// The message joins the already-downloaded text, the path label, the download folder,
			// a separator and the file name, e.g. ending in "/report.pdf"; it then falls into
			// default, which only breaks.
			case ALREADY_DOWNLOADED :
				Toast.makeText(
						getActivity(),
						getActivity().getString(R.string.downloaded_already)
								+ getActivity().getString(
										R.string.downloaded_already_path)
								+ StoreManager.INSTANCE.getDownloadPath()
										.getAbsolutePath() + File.separator
								+ getClickedFile().getFileName(),
						Toast.LENGTH_LONG).show();
			default :
				break;
		}
	}

	/**
	 * Asks for confirmation first; setCancelable(false) means only the yes or no button closes the
	 * dialog, and only yes calls deleteFile.
	 */
	private void delete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				getActivity().getResources().getString(R.string.are_you_sure))
				.setCancelable(false)
				.setPositiveButton(
						getActivity().getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								FileOperationResult fileOperationResult = FileManager.INSTANCE
										.deleteFile(getClickedFile());
								switch (fileOperationResult) {
									case STARTED :
										// Empty title, non-indeterminate, cancelable by back; the
										// dialog is stored statically so it can be closed once the
										// deletion finishes.
										fileDeleteProgressDialog = ProgressDialog
												.show(getActivity(),
														"",
														getActivity()
																.getString(
																		R.string.delation_progress),
														false, true);
										break;
									case WAITING :
										Toast.makeText(
												activity,
												activity.getString(R.string.delation_progress),
												Toast.LENGTH_LONG).show();
										break;
									case NO_INTERNET_CONNECTION :
										Toast.makeText(
												getActivity(),
												getActivity()
														.getString(
																R.string.no_network_connection_toast),
												Toast.LENGTH_LONG).show();
										break;
									// Any other result is ignored without feedback.
									default :
										break;
								}
							}
						})
				.setNegativeButton(
						getActivity().getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens a rename dialog prefilled with the current name, forces the keyboard open and
	 * preselects the part of the name a user most likely wants to replace.
	 */
	private void rename() {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View nameChangeDialog = inflater.inflate(
				R.layout.tt_custom_searchdialog, null);
		TextView searchTitle = (TextView) nameChangeDialog
				.findViewById(R.id.avea_context_menu_title);
		searchTitle.setText(R.string.name_change);

		final EditText input = (EditText) nameChangeDialog
				.findViewById(R.id.avea_search_edittext);
		input.setText(getClickedFile().getFileName());

		Button cancelButton = (Button) nameChangeDialog
				.findViewById(R.id.cancel_button);
		cancelButton.setText(R.string.cancel);
		Button positiveButton = (Button) nameChangeDialog
				.findViewById(R.id.ok_button);
		positiveButton.setText(R.string.change);

		final InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// The keyboard is forced open before the dialog is shown and is hidden again by both
			// buttons.
			inputMethodManager
					.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}

		// For a file, the selection stops before the last dot so typing replaces the name but
		// keeps the extension. "report.tar.gz" selects "report.tar", and ".profile" selects nothing.
		boolean isFolder = getClickedFile().isFolder();
		if (!isFolder) {
			if (getClickedFile().getFileName().contains("."))
				input.setSelection(0, getClickedFile().getFileName()
						.lastIndexOf("."));
			else
				input.setSelection(0, getClickedFile().getFileName().length());
		} else {
			// Folders always select the whole name, even one containing a dot such as "my.photos".
			input.setSelection(0, getClickedFile().getFileName().length());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(nameChangeDialog).setCancelable(true);
		final AlertDialog renameDialog = builder.create();

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newFileName = input.getText().toString();
				// Only an empty string is rejected here; a name of spaces counts as non-empty and
				// goes to renameFile.
				if (newFileName.length() != 0) {
					FileOperationResult fileOperationResult = FileManager.INSTANCE
							.renameFile(getClickedFile(), newFileName);
					switch (fileOperationResult) {
						case STARTED :
							// Stored statically like the delete dialog; other results besides the
							// three handled ones produce no feedback.
							renameProgressDialog = ProgressDialog.show(
									getActivity(),
									"",
									getActivity().getString(
											R.string.rename_progress), false,
									true);
							break;
						case NO_INTERNET_CONNECTION :
							Toast.makeText(
									getActivity(),
									getActivity()
											.getString(
													R.string.no_network_connection_toast),
									Toast.LENGTH_LONG).show();
							break;
						case WAITING :
							Toast.makeText(
									activity,
									activity.getString(R.string.rename_progress),
									Toast.LENGTH_LONG).show();
							break;
						default :
							break;
					}
				} else if (newFileName.length() == 0) {
					Toast.makeText(
							getActivity(),
							getActivity().getString(
									R.string.name_field_cannot_be_empty),
							Toast.LENGTH_LONG).show();
				}
				// Runs for both branches, so an empty name shows the toast and still closes the
				// dialog without renaming.
				inputMethodManager.hideSoftInputFromWindow(
						input.getWindowToken(), 0);
				renameDialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(
						input.getWindowToken(), 0);
				// cancel() rather than dismiss() so any cancel listener on the dialog is notified.
				renameDialog.cancel();
			}
		});

		renameDialog.show();
	}

	/**
	 * Formats a date one month ahead as day.month.year without zero padding; Calendar.MONTH is
	 * zero-based, hence the +1, so day 5 with month index 2 yields "5.3." followed by the year. A
	 * day past the end of next month is clamped by Calendar.add to that month's last day.
	 */
	private String getOneMonthAfter() {
		Calendar currentDate = Calendar.getInstance();
		currentDate.add(Calendar.MONTH, 1);
		int month = currentDate.get(Calendar.MONTH) + 1;
		return currentDate.get(Calendar.DAY_OF_MONTH) + "."
				+ month + "."
				+ currentDate.get(Calendar.YEAR);
	}

	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * @param activity
	 *            the activity to set
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @return the lv
	 */
	public ListView getLv() {
		return lv;
	}

	/**
	 * @param lv
	 *            the lv to set
	 */
	public void setLv(ListView lv) {
		this.lv = lv;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the clickedFile
	 */
	public NimbusFile getClickedFile() {
		return clickedFile;
	}

	/**
	 * @param clickedFile
	 *            the clickedFile to set
	 */
	public void setClickedFile(NimbusFile clickedFile) {
		this.clickedFile = clickedFile;
	}
}
