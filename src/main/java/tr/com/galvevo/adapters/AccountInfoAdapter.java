/*
 * Feeds an AdapterView with one row per label. Each row inflates account_row only when no recycled
 * view is given, then fills its label and value views by position.
 */
package tr.com.galvevo.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tr.com.galvevo.TurkTelekomBulut.R;

/**
 * Account information rows: each row shows a label and the value at the same position.
 */
public class AccountInfoAdapter extends BaseAdapter {

	private Activity activity;
	private String[] labels;
	private List<String> values;

	public AccountInfoAdapter(Activity activity, String[] labels, List<String> values) {
		this.activity = activity;
		this.labels = labels;
		this.values = values;
	}

	@Override
	public int getCount() {
		// values needs at least as many entries as labels, or getView and getItem throw
		// IndexOutOfBoundsException.
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and both texts are set on every call, so no old text stays.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.account_row, null);
		}

		TextView label = (TextView) convertView.findViewById(R.id.label);
		label.setText(labels[position]);

		TextView value = (TextView) convertView.findViewById(R.id.value);
		value.setText(values.get(position));

		return convertView;
	}
}
