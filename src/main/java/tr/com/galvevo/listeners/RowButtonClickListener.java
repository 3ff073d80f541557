/*
 * Opens an options dialog for one file when its row button is tapped, listing the
 * folder_options_menu strings through a ContextMenuAdapter that also receives the file and the
 * row's ListView.
 */
package tr.com.galvevo.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.adapters.ContextMenuAdapter;
import tr.com.galvevo.model.NimbusFile;

public class RowButtonClickListener implements View.OnClickListener{

	private NimbusFile file;
	private Activity activity;
	/**
	 * Static, so the menu last shown can be reached without an instance; each click replaces it.
	 */
	public static AlertDialog contextMenu;
	
	public RowButtonClickListener(NimbusFile file, Activity activity) {
		setFile(file);
		setActivity(activity);
	}
	
	public void onClick(View v) {
		// Assumes the button sits two levels below the ListView, as in button, row, list; any
		// other layout would throw ClassCastException here.
		ListView lv = (ListView) v.getParent().getParent();
		String[] textList = activity.getResources().getStringArray(R.array.folder_options_menu);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final View alertContent = activity.getLayoutInflater().inflate(R.layout.tt_custom_add_dialog, null);
		final ListView contentList  = (ListView) alertContent.findViewById(R.id.avea_custom_add_list);
		contentList.setAdapter(new ContextMenuAdapter(activity, textList, lv, file));
		((TextView) alertContent.findViewById(R.id.avea_context_menu_title)).setText(R.string.options);
		builder.setView(alertContent);
		contextMenu = builder.create();
		contextMenu.show();
	}

	public NimbusFile getFile() {
		return file;
	}

	public void setFile(NimbusFile file) {
		this.file = file;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
}
