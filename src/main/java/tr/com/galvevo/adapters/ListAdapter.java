/*
 * Binds a list of NimbusFile entries to files_row views showing an icon, the name, a size for
 * files and how long ago each entry changed. Row taps go to a ConvertViewClickListener. The
 * per-row button gets a listener only inside the activity whose class is named FilesActivity;
 * elsewhere the button is not drawn and file rows stop taking clicks. The constructor also toggles
 * the activity's list_is_empty label from the list's size.
 */
package tr.com.galvevo.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.ConvertViewClickListener;
import tr.com.galvevo.listeners.RowButtonClickListener;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.utils.ConvertUtility;
import tr.com.galvevo.utils.IconUtility;

public class ListAdapter extends BaseAdapter {

	private List<NimbusFile> list = new ArrayList<NimbusFile>();
	private Activity activity; 
	private NimbusFile file;
	public static ProgressDialog getFileListdialog = null;

	public ListAdapter(Activity activity, List<NimbusFile> nimbusFiles){

		TextView empty_list = (TextView) activity.findViewById(R.id.list_is_empty);

		// A null list is replaced by an empty one, so getCount and the empty label both see zero
		// entries.
		if(nimbusFiles == null){
			this.setList(new ArrayList<NimbusFile>());
		}
		else {
			this.setList(nimbusFiles);
		}
		this.setActivity(activity);


		if(getList().size()==0){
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
			convertView = View.inflate(getActivity(), R.layout.files_row, null);
		}

		// The file field is overwritten on each bind, so it only holds the row bound last. Each
		// listener is given the object itself and so keeps the right file.
		setFile(getList().get(position));
		ImageView rowIcon = (ImageView) convertView.findViewById(R.id.files_row_imageview);
		// A default drawable is set first, before IconUtility.setImage sets the icon for this
		// file.
		rowIcon.setImageResource(R.drawable.tt_binary);
		IconUtility.setImage(rowIcon, getFile());

		TextView rowText = (TextView) convertView.findViewById(R.id.files_row_textview);
		TextView sizeText = (TextView) convertView.findViewById(R.id.files_size_textview);
		TextView dateText = (TextView) convertView.findViewById(R.id.files_date_textview);


		rowText.setText(getFile().getFileName());

		if(getFile().isFolder()){
			sizeText.setVisibility(View.GONE);
		}
		else{
			sizeText.setVisibility(View.VISIBLE);
			sizeText.setText(ConvertUtility.getFileSizeString(getFile().getFileSize().longValue(), getActivity().getApplicationContext()));
		}

		dateText.setVisibility(View.VISIBLE);
		// The argument is the milliseconds since the last update, so a file changed 90000 ms ago
		// passes 90000.
		dateText.setText(ConvertUtility.getDateDifferenceString((Calendar.getInstance().getTimeInMillis()) - (getFile().getLastUpdateDate().getTime()), getActivity().getApplicationContext()));


		ImageView rowButton = (ImageView) convertView.findViewById(R.id.files_row_imagebutton);


		convertView.setOnClickListener(new ConvertViewClickListener(getFile(), getActivity()));

		if(getActivity().getClass().getSimpleName().equals("FilesActivity")){

			rowButton.setOnClickListener(new RowButtonClickListener(getFile(), getActivity()));
		}
		else{

			// setWillNotDraw(true) stops the button from drawing itself, so it stays in the layout
			// but shows nothing.
			rowButton.setWillNotDraw(true);

			if(!getFile().isFolder()){
				convertView.setClickable(false);
				convertView.setFocusable(false);
			}
		}

		return convertView;
	}


	public List<NimbusFile> getList() {
		return list;
	}


	public void setList(List<NimbusFile> list) {
		this.list = list;
	}


	public Activity getActivity() {
		return activity;
	}


	public void setActivity(Activity activity) {
		this.activity = activity;
	}


	public NimbusFile getFile() {
		return file;
	}


	public void setFile(NimbusFile file) {
		this.file = file;
	}
}
