/*
 * Backs a ListView of NimbusFile search results by binding each one into a files_row layout with
 * its icon and name, plus a size and an age for entries that are not folders. The constructor also
 * shows or hides the activity's list_is_empty label, depending on whether the given list has
 * entries, so the activity's layout must contain that view. Taps on a row go to
 * ConvertViewClickListener and taps on its button to RowButtonClickListener, each given the row's
 * file and the activity.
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
import java.util.Calendar;
import java.util.List;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.ConvertViewClickListener;
import tr.com.galvevo.listeners.RowButtonClickListener;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.utils.ConvertUtility;
import tr.com.galvevo.utils.IconUtility;

public class SearchListAdapter extends BaseAdapter
{
	private List<NimbusFile> list = new ArrayList<NimbusFile>();
	
	private ListView lv;
	private Activity activity;

	/**
	 * A null list is replaced by an empty list, and the label's visibility is left as it was.
	 * Otherwise the label is VISIBLE for zero entries and GONE for one or more, and the caller's
	 * list is kept by reference.
	 */
	public SearchListAdapter(Activity activity, List<NimbusFile> list)
	{
		TextView empty_list = (TextView) activity.findViewById(R.id.list_is_empty);

		if (list == null)
		{
			this.list = new ArrayList<NimbusFile>();
		}
		else
		{
			if (list.size() == 0)
			{
				empty_list.setVisibility(View.VISIBLE);
			}
			else
			{
				empty_list.setVisibility(View.GONE);
			}
			this.list = list;
		}
		this.activity = activity;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so an id stays tied to a file only while the list order
		// does not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		NimbusFile file = list.get(position);

		// A recycled row is reused when one is given, so every field below must be set on each
		// call or it would still show the earlier file.
		if (convertView == null)
		{
			convertView = View.inflate(activity, R.layout.files_row, null);
		}

		ImageView rowIcon = (ImageView) convertView.findViewById(R.id.files_row_imageview);
		IconUtility.setImage(rowIcon, file);

		
		TextView rowText = (TextView) convertView.findViewById(R.id.files_row_textview);
		TextView sizeText = (TextView) convertView.findViewById(R.id.files_size_textview);
		TextView dateText = (TextView) convertView.findViewById(R.id.files_date_textview);

		rowText.setText(file.getFileName());

		// Size and date views are hidden for folders and shown again for files, because a recycled
		// row may come from either kind.
		if (file.isFolder())
		{
			sizeText.setVisibility(View.GONE);
			dateText.setVisibility(View.GONE);
		}
		else
		{
			sizeText.setVisibility(View.VISIBLE);
			dateText.setVisibility(View.VISIBLE);
			sizeText.setText(ConvertUtility.getFileSizeString(file.getFileSize(), activity.getApplicationContext()));
			// The age passed on is the current time minus the last update time, in milliseconds.
			// For example, a file updated at 1,000 and bound at 61,000 gives 60,000.
			dateText.setText(ConvertUtility.getDateDifferenceString(Calendar.getInstance().getTimeInMillis() - file.getLastUpdateDate().getTime(),
					activity.getApplicationContext()));
		}

		ImageView rowButton = (ImageView) convertView.findViewById(R.id.files_row_imagebutton);

		// Both listeners are replaced on each bind, so a recycled row never acts on the file it
		// showed before.
		convertView.setOnClickListener(new ConvertViewClickListener(file, activity));
		rowButton.setOnClickListener(new RowButtonClickListener(file, activity));

		return convertView;
	}

	public List<NimbusFile> getList()
	{
		return list;
	}

	public void setList(List<NimbusFile> list)
	{
		this.list = list;
	}

	public ListView getLv()
	{
		return lv;
	}

	public void setLv(ListView lv)
	{
		this.lv = lv;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
}
