/*
 * Shows a short menu of string rows in tt_importexport_row views, where the first row gets one
 * icon and every later row another. A tap on a row builds an ImportExportContactClickListener with
 * the activity and the row's position.
 */
package tr.com.galvevo.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.ImportExportContactClickListener;

public class ImportExportAdapter extends BaseAdapter {

	public String[] rowTexts;
	public Activity activity;

	public ImportExportAdapter(Activity activity, String[] rowTexts){
		
		this.rowTexts = rowTexts;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return rowTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return this.rowTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null) {
			convertView = View.inflate(activity, R.layout.tt_importexport_row, null);
		}
		
		ImageView rowImage = (ImageView) convertView.findViewById(R.id.importexport_row_imageview);
		TextView rowText = (TextView) convertView.findViewById(R.id.importexport_row_textview);
		
		// Only position 0 gets the first drawable; with three rows, positions 1 and 2 share the
		// second.
		if(position == 0){
			rowImage.setImageResource(R.drawable.tt_rehberyedekle);
		}
		else{
			rowImage.setImageResource(R.drawable.tt_rehber_geri_yukle);
		}
		
		rowText.setText(rowTexts[position]);
		
		convertView.setOnClickListener(new ImportExportContactClickListener(activity, position));

		return convertView;
	}
	
	

}
