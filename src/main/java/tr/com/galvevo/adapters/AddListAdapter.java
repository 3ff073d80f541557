/*
 * Presents an array of strings as a list of rows inflated from tt_custom_add_row, one row per
 * array element, and hands each row's click to an AddListClickListener built from the activity,
 * the list view and that row's position.
 */
package tr.com.galvevo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.BaseActivity;
import tr.com.galvevo.listeners.AddListClickListener;

public class AddListAdapter extends BaseAdapter {
	
	public String[] myItems;
	public BaseActivity activity;
	public ListView lv;
	
	 public AddListAdapter(BaseActivity activity, String[] myItems, ListView lv) {
			
			this.myItems = myItems;
			this.activity = activity;
			this.lv = lv;
		}

	@Override
	public int getCount() {
		return myItems.length;
	}

	@Override
	public Object getItem(int position) {
		return this.myItems[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String rowText = myItems[position];
		View customView = convertView;
		
		 if(customView == null) {
			 customView = View.inflate(activity, R.layout.tt_custom_add_row, null);
		 }
		 
		 // A new listener is attached on every bind, so a recycled row never keeps the position of
		 // the row it showed before.
		 customView.setOnClickListener(new AddListClickListener(activity, lv, position));
		 
		 TextView rowTextView = (TextView) customView.findViewById(R.id.row_text);
		 rowTextView.setText(rowText);
		 
		
		return customView;
	}

}
