/*
 * Shows a history of UserEvent records as transaction_row rows, each with the event's text and an
 * icon picked from its action. The constructor also shows the activity's list_is_empty label when
 * the list is empty and hides it otherwise. It must therefore be built with a non-null list, in an
 * activity whose layout holds that view.
 */
package tr.com.galvevo.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.dtos.UserEvent;
import tr.com.galvevo.enums.UserEventAction;

public class FileTransactionAdapter extends BaseAdapter {

	private List<UserEvent> list = new ArrayList<UserEvent>();
	private Activity activity;

	public FileTransactionAdapter(Activity act, List<UserEvent> list){

		setActivity(act);
		setList(list);
		
		TextView empty_list = (TextView) act.findViewById(R.id.list_is_empty);
		
		if(getList().isEmpty()){
			empty_list.setVisibility(View.VISIBLE);
		}
		else{
			empty_list.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public Object getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null) { 
			convertView = View.inflate(getActivity(), R.layout.transaction_row, null);
		}

		// Reads the field directly, which is the same list that getList returns.
		UserEvent userEvent = list.get(position);

		TextView log = (TextView) convertView.findViewById(R.id.log_text);
		
		ImageView rowImage = (ImageView) convertView.findViewById(R.id.log_row_imageview);
		// The icon is made visible on every bind and then always given a drawable: one for
		// downloads of files or folders, one for file uploads, and a third for every other action.
		rowImage.setVisibility(View.VISIBLE);
		
		if(userEvent.getAction() == UserEventAction.DOWNLOAD_FILE || userEvent.getAction() == UserEventAction.DOWNLOAD_FOLDER){
			rowImage.setImageResource(R.drawable.tt_indir_icon);
		}
		else if(userEvent.getAction() == UserEventAction.UPLOAD_FILE){
			rowImage.setImageResource(R.drawable.tt_upload_icon);
		}
		else{
			rowImage.setImageResource(R.drawable.tt_tik);
		}
		
		log.setText(userEvent.getEventString());

		return convertView;
	}

	public List<UserEvent> getList() {
		return list;
	}

	public void setList(List<UserEvent> list) {
		this.list = list;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
