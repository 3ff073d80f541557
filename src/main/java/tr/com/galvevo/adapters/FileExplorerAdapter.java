/*
 * Lists the files and folders of one local directory, folders first, and lets the user tick files
 * for upload. Ticks are kept in the static set FileExplorerActivity.filesToUpload, so they survive
 * moving between directories, each of which builds a new adapter. Tapping a folder appends its
 * name to the static FileExplorerActivity.currentDirectory, shows the name in
 * FileExplorerActivity.tv and puts a fresh adapter for that folder on the same list view.
 */
package tr.com.galvevo.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.FileExplorerActivity;
import tr.com.galvevo.util.FileUtility;
import tr.com.galvevo.utils.IconUtility;

public class FileExplorerAdapter extends BaseAdapter  {

	private Activity activity;
	private File[] files;
	private ListView lv;

	public FileExplorerAdapter(Activity activity, File[] files, ListView lv, Set<File> filesToUpload) {

		this.activity = activity;

		// Sorts the caller's array in place, putting folders before files and then ordering by
		// name while ignoring case, so [b.txt, Docs, a.txt] becomes [Docs, a.txt, b.txt].
		Arrays.sort(files, new Comparator<File>(){
			public int compare(File f1, File f2)
			{
				if(f1.isDirectory() && !f2.isDirectory()){ 
					return -1;
				}
				else if(!f1.isDirectory() && f2.isDirectory()){
					return 1;
				}
				else{
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			} 
		});

		this.files = files;
		
		// The activity's layout must hold a list_is_empty view, and it is shown only when the
		// directory has no entries.
		TextView empty_list = (TextView) activity.findViewById(R.id.list_is_empty);

		if(files.length==0){
			empty_list.setVisibility(View.VISIBLE);
		}
		else{
			empty_list.setVisibility(View.GONE);
		}

		this.lv = lv;
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null) { 
			convertView = View.inflate(this.activity, R.layout.file_explorer_row, null);
		}

		final File file = files[position];

		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.files_explorer_row_checkBox);
		// The tag is set before setChecked, so any listener left from a recycled row acts on this
		// row's file. Because the checked state then mirrors set membership, that listener's add
		// or remove leaves the set as it was.
		checkBox.setTag(file);
		
		if(FileExplorerActivity.filesToUpload.contains(file)){
			checkBox.setChecked(true);
		}
		else{
			checkBox.setChecked(false);
		}
		
		ImageView rowIcon = (ImageView) convertView.findViewById(R.id.file_explorer_row_imageview);
		IconUtility.setImageForFile(rowIcon, file);
		
		// Folders cannot be ticked, so their checkbox is hidden and only file rows get a change
		// listener.
		if(file.isDirectory()){
			checkBox.setVisibility(View.GONE);
		}
		else{
			checkBox.setVisibility(View.VISIBLE);
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					File taggedfile = (File) buttonView.getTag();
					
					if(isChecked){
						FileExplorerActivity.filesToUpload.add(taggedfile);
						Log.i("FILE", "ADDED");
					}
					else{
						FileExplorerActivity.filesToUpload.remove(taggedfile);
						Log.i("FILE", "REMOVED");
					}
				}
			});
		}
		

		TextView rowText = (TextView) convertView.findViewById(R.id.files_explorer_row_textview);
		rowText.setText(file.getName());


		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{	
				String fileName = file.getName();

				Log.i("INFO","Hidden : " + file.isHidden() + " is Directory : " + file.isDirectory() + " is Absolute : " + file.isAbsolute() + " is File : " + file.isFile());

				if(file.isDirectory())
				{
					// The child path is listed first, and the directory changes only when
					// getDirectoryFiles returns non-null. For example, from /sdcard, tapping DCIM
					// moves to /sdcard/DCIM.
					if(FileUtility.getDirectoryFiles(FileExplorerActivity.currentDirectory +"/"+ fileName)!=null)
					{
						FileExplorerActivity.currentDirectory += "/" + fileName;
						FileExplorerActivity.tv.setText(fileName);

						File[] files = FileUtility.getDirectoryFiles(FileExplorerActivity.currentDirectory);
						lv.setAdapter(new FileExplorerAdapter(activity, files, lv, FileExplorerActivity.filesToUpload));
					}
				}
				else{
					Log.i("INFO", "I must label this file to upload!");			
				}
			}

		});

		return convertView;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public File[] getFiles() {
		return files;
	}

	public void setFiles(File[] files) {
		this.files = files;
	}

	public ListView getLv() {
		return lv;
	}

	public void setLv(ListView lv) {
		this.lv = lv;
	}


}
