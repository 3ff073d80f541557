/*
 * Binds a list of Backup records to contact_row views, showing each record's name and last update
 * date. Each row gets two listeners built around the same Backup: one for a tap on the row and one
 * for its delete button.
 */
package tr.com.galvevo.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.dtos.Backup;
import tr.com.galvevo.listeners.ContactListClickListener;
import tr.com.galvevo.listeners.ContactListDeleteButtonClickListener;

public class ContactListAdapter extends BaseAdapter {
	
	private List<Backup> contactList = new ArrayList<Backup>();
	private Activity activity;
	
	public ContactListAdapter(Activity act, List<Backup> contactList){
		this.activity = act;
		// Only the reference is stored, so getCount and getView read the caller's list on each
		// call.
		this.contactList = contactList;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public int getCount() {
		return contactList.size();
	}
   
	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null) { 
			convertView = View.inflate(activity, R.layout.contact_row, null);
		}

		// Both listeners are rebuilt on each bind, so a recycled row acts on the Backup now at
		// this position and not on the one it last showed.
		convertView.setOnClickListener(new ContactListClickListener(contactList.get(position), activity));
		
		TextView contactName = (TextView) convertView.findViewById(R.id.contact_row_name);
		contactName.setText(contactList.get(position).getName());
		
		TextView contactDate = (TextView) convertView.findViewById(R.id.contact_row_date);
		contactDate.setText(contactList.get(position).getLastUpdateDateString());
		
		ImageButton deleteContact = (ImageButton) convertView.findViewById(R.id.delete_contact);
		deleteContact.setOnClickListener(new ContactListDeleteButtonClickListener(activity, contactList.get(position)));
		
		return convertView;
	}

}
