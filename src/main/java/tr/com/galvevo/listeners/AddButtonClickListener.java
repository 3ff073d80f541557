/*
 * Click handler that opens the add dialog. The dialog is a custom layout with a title and a list
 * of add options, each row built by AddListAdapter from the activity and the list view given at
 * construction.
 */
package tr.com.galvevo.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.BaseActivity;
import tr.com.galvevo.adapters.AddListAdapter;

public class AddButtonClickListener implements View.OnClickListener {

	/**
	 * Holds the most recently shown add dialog. AddListClickListener dismisses it through this
	 * field, so a row click assumes onClick here has already run.
	 */
	public static AlertDialog addList;

	private BaseActivity activity;

	private ListView lv;

	public AddButtonClickListener(BaseActivity activity, ListView lv) {
		this.setActivity(activity);
		this.setLv(lv);
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder addBuilder = new AlertDialog.Builder(activity);
		View addView = activity.getLayoutInflater().inflate(
				R.layout.tt_custom_add_dialog, null);

		TextView title = (TextView) addView
				.findViewById(R.id.avea_context_menu_title);
		title.setText(R.string.add);

		ListView contentList = (ListView) addView
				.findViewById(R.id.avea_custom_add_list);
		contentList.setAdapter(new AddListAdapter(activity, activity
				.getResources().getStringArray(R.array.add_options_menu), lv));

		addBuilder.setView(addView);

		// Assigned before show, so the field is set by the time any row can be clicked.
		addList = addBuilder.create();
		addList.show();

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

}
