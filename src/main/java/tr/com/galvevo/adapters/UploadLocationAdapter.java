/*
 * Lists only the folders of a given NimbusFile list so the user can choose a place to upload to.
 * The constructor filters the list through removeFilesFromList into a new list, and getView binds
 * each folder into the files_row layout. Tapping a row goes to ConvertViewClickListener with that
 * folder and the activity, and the row's action button is set not to draw.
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
import java.util.Iterator;
import java.util.List;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.ConvertViewClickListener;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.utils.ConvertUtility;
import tr.com.galvevo.utils.IconUtility;

public class UploadLocationAdapter extends BaseAdapter
{

	private List<NimbusFile> list = new ArrayList<NimbusFile>();
	private Activity activity;
	/**
	 * Holds the file of the row most recently bound by getView. It is overwritten on each call, so
	 * it matches a row only during that row's bind.
	 */
	private NimbusFile file;

	public static ProgressDialog getFileListDialog;

	/**
	 * A null list gives an empty adapter. Otherwise the caller's list is not kept; only a new list
	 * of its folders is.
	 */
	public UploadLocationAdapter(Activity activity, List<NimbusFile> list)
	{
		if (list == null)
		{
			this.setList(new ArrayList<NimbusFile>());
		}
		else
		{
			this.setList(removeFilesFromList(list));
		}
		this.setActivity(activity);
	}

	@Override
	public int getCount()
	{
		return getList().size();
	}

	@Override
	public Object getItem(int position)
	{
		return getList().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(getActivity(), R.layout.files_row, null);
		}

		setFile(getList().get(position));

		ImageView rowIcon = (ImageView) convertView.findViewById(R.id.files_row_imageview);
		// A default icon is set first, and IconUtility may then replace it for this file.
		rowIcon.setImageResource(R.drawable.tt_binary);
		IconUtility.setImage(rowIcon, getFile());

		TextView rowText = (TextView) convertView.findViewById(R.id.files_row_textview);
		TextView sizeText = (TextView) convertView.findViewById(R.id.files_size_textview);
		TextView dateText = (TextView) convertView.findViewById(R.id.files_date_textview);

		rowText.setText(getFile().getFileName());

		// Size is hidden for folders. Once the constructor has filtered the list, the file branch
		// is reached only if setList is later given files.
		if (getFile().isFolder())
		{
			sizeText.setVisibility(View.GONE);
		}
		else
		{
			sizeText.setVisibility(View.VISIBLE);
			sizeText.setText(ConvertUtility.getFileSizeString(getFile().getFileSize(), getActivity().getApplicationContext()));
		}

		// The age is shown for folders as well as files; it is the current time minus the last
		// update time, in milliseconds.
		dateText.setVisibility(View.VISIBLE);
		dateText.setText(ConvertUtility.getDateDifferenceString(Calendar.getInstance().getTimeInMillis() - getFile().getLastUpdateDate().getTime(),
				getActivity().getApplicationContext()));

		ImageView rowButton = (ImageView) convertView.findViewById(R.id.files_row_imagebutton);

		convertView.setOnClickListener(new ConvertViewClickListener(getFile(), getActivity()));
		rowButton.setWillNotDraw(true);

		// setOnClickListener above makes the row clickable, so for a file row these calls undo
		// that. For a folder row, the flags stay as the listener left them.
		if (!getFile().isFolder()) {
			convertView.setClickable(false);
			convertView.setFocusable(false);
		}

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

	public Activity getActivity()
	{
		return activity;
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public NimbusFile getFile()
	{
		return file;
	}

	public void setFile(NimbusFile file)
	{
		this.file = file;
	}

	/**
	 * Walks the list once and copies each folder, in order, into a new list, leaving the input
	 * unchanged. For example, [docs folder, a.jpg, music folder] gives [docs, music].
	 */
	private List<NimbusFile> removeFilesFromList(List<NimbusFile> myList)
	{
		Iterator<NimbusFile> iterator = myList.iterator();
		List<NimbusFile> onlyFoldersList = new ArrayList<NimbusFile>();

		while (iterator.hasNext())
		{
			NimbusFile file = iterator.next();
			if (file.isFolder())
			{
				onlyFoldersList.add(file);
			}
		}

		return onlyFoldersList;
	}
}
