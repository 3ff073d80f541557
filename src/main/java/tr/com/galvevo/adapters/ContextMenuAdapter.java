/*
 * Builds the rows of a menu for one NimbusFile: each entry of a string array becomes a
 * files_context_menu_row with a fixed icon and the string as its label. A tap on a row creates a
 * ContextMenuClickListener carrying the activity, the list view, the file and the row's position,
 * so options are told apart by position alone.
 */
package tr.com.galvevo.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.ContextMenuClickListener;
import tr.com.galvevo.model.NimbusFile;

public class ContextMenuAdapter extends BaseAdapter {

	public String[] textList;
	public Activity activity;
	public ListView lv;
	public NimbusFile file;
	public int position;

	public ContextMenuAdapter(Activity activity, String[] text_list, ListView lv, NimbusFile file) {
		this.activity = activity;
		this.textList = text_list;
		this.lv = lv;
		this.file = file;
	}

	@Override
	public int getCount() {
		return textList.length;
	}

	@Override
	public Object getItem(int position) {
		return this.textList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null) {
			convertView = View.inflate(activity, R.layout.files_context_menu_row, null);
		}

		// Icons are matched to rows by index, so the string array must list its options in the
		// same order as these four drawables and hold no more than four entries.
		List<Integer> icon_list = new ArrayList<Integer>();
		icon_list.add(R.drawable.tt_indir_icon);
		icon_list.add(R.drawable.tt_ad_degistir_icon);
		icon_list.add(R.drawable.tt_paylas);
		icon_list.add(R.drawable.tt_sil);

		ImageView icon = (ImageView) convertView.findViewById(R.id.files_context_menu_icon);
		icon.setImageResource(icon_list.get(position));

		TextView option = (TextView) convertView.findViewById(R.id.files_context_menu_text);
		option.setText(textList[position]);
		
		convertView.setOnClickListener(new ContextMenuClickListener(activity, lv, file, position));


		return convertView;
	}

}
