/*
 * Reacts to a tap on a file row in one of three ways: a folder is listed through FileManager, an
 * image opens in ImageDetailActivity at its place among the folder's images, and any other file
 * goes to DownloadManager, or is opened by openDownloadedFile when it is already on the device.
 * Progress dialogs are kept in static fields of this and other classes, and downloadList collects
 * files whose download started here, so this state is shared by all instances and outlives any one
 * click.
 */
package tr.com.galvevo.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.FilesActivity;
import tr.com.galvevo.activities.SearchResultActivity;
import tr.com.galvevo.adapters.ListAdapter;
import tr.com.galvevo.adapters.UploadLocationAdapter;
import tr.com.galvevo.gallery.ImageDetailActivity;
import tr.com.galvevo.gallery.Images;
import tr.com.galvevo.helper.NotificationHelper;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.DownloadManager;
import tr.com.galvevo.manager.FileManager;
import tr.com.galvevo.manager.StoreManager;
import tr.com.galvevo.model.NimbusFile;

public class ConvertViewClickListener implements View.OnClickListener  {
	private NimbusFile file;
	private Activity activity;
	/**
	 * Static, so the progress dialog of the latest started download can be reached without an
	 * instance; each STARTED download replaces it.
	 */
	public static ProgressDialog downloadProgressDialog;
	/**
	 * Appended to on every STARTED download from any instance of this class.
	 */
	public static List<NimbusFile> downloadList = new ArrayList<NimbusFile>();
	
	public ConvertViewClickListener(NimbusFile file, Activity activity) {
		setFile(file);
		setActivity(activity);
	}

	public void onClick (View v) {
		// The simple class name picks which static field holds the folder-loading dialog, and
		// whether the image viewer shows the whole folder or just this file.
		final String activityName = getActivity().getClass().getSimpleName();
		if(getFile().isFolder()){
			FileManager.FileOperationResult fileOperationResult = FileManager.INSTANCE.getFileList(getFile());
			switch (fileOperationResult) {
			case STARTED:
				// The dialog is shown only when listing really started. It is stored in
				// ListAdapter, SearchResultActivity or UploadLocationAdapter by activity name,
				// with every other activity falling to UploadLocationAdapter, and the user can
				// cancel it.
				if(activityName.equals("FilesActivity"))
					ListAdapter.getFileListdialog = ProgressDialog.show(getActivity(), "",getActivity().getString(R.string.loading_please_wait), false, true);
				else
					if(activityName.equals("SearchResultActivity"))
						SearchResultActivity.getSearchResultDialog = ProgressDialog.show(getActivity(), "",getActivity().getString(R.string.loading_please_wait), false, true);
					else
						UploadLocationAdapter.getFileListDialog= ProgressDialog.show(getActivity(), "",getActivity().getString(R.string.loading_please_wait), false, true);
					// Despite its indentation, this break closes the whole STARTED case, whichever
					// dialog branch ran.
					break;
			case WAITING:
				Toast.makeText(getActivity(), getActivity().getString(R.string.loading_please_wait), Toast.LENGTH_LONG).show();
				break;
			case NO_INTERNET_CONNECTION:
				Toast.makeText(getActivity(), getActivity().getString(R.string.no_network_connection_toast), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		} else{
			if(getFile().getFileType() == NimbusFile.FileType.IMAGE){
				// Check this file type is image and get path of file to use on image viewer
				List<String> urlListForImages= new ArrayList<String>();
				List<String> urlListForThumbnails= new ArrayList<String>();
				List<NimbusFile> fileList = DatabaseManager.INSTANCE.getChildren(FilesActivity.currentFolder);
				Iterator<NimbusFile> itr = fileList.iterator();
				int i=0;
				// Outside search results all images of the current folder are shown, inside them only the clicked one
				if (!activityName.equals("SearchResultActivity")){
					while (itr.hasNext()) {
						NimbusFile file = itr.next();
						if(file.getFileType() == NimbusFile.FileType.IMAGE){
							// i counts only images, so a folder holding doc, img1 and img2 fills
							// both lists as [img1, img2], with i ending at 2.
							urlListForImages.add(i,"file/render?fileId="+ file.getId() + "&hash=" + file.getHash());
							urlListForThumbnails.add(i,"thumbnail/get?fileId="+ file.getId() + "&hash=" + file.getHash());
							i++;
						}
					}
				}
				else {
					urlListForImages.add(i,"file/render?fileId="+ this.file.getId() + "&hash=" + this.file.getHash());
					urlListForThumbnails.add(i,"thumbnail/get?fileId="+ this.file.getId() + "&hash=" + this.file.getHash());
					i++;
				}
				
				// Only the position travels in the Intent; the URLs go through the static Images
				// arrays, which are rebuilt on every image click and sized to the number of URLs
				// collected.
				Images.imageUrls = new String[i];
				Images.imageThumbUrls= new String[i];
				
				for(i=0; i<urlListForImages.size(); i++){
					Images.imageUrls[i] =urlListForImages.get(i);
					Images.imageThumbUrls[i] =urlListForThumbnails.get(i);}
				
				// The clicked file's render URL is looked up in the list to find its position, so
				// in the example above tapping img2 opens the viewer at index 1; in search results
				// the index is always 0.
				int index =urlListForImages.indexOf("file/render?fileId="+ this.file.getId() + "&hash=" + this.file.getHash());
				activity.startActivity(new Intent(activity.getApplicationContext(), ImageDetailActivity.class)
				.putExtra(ImageDetailActivity.EXTRA_IMAGE, index));

			} else {
				final DownloadManager.DownloadResult downloadResult = DownloadManager.INSTANCE.downloadFile(getFile());
				// This count is taken before the switch, so it is updated whatever the result: one
				// running, two waiting and three completed downloads give six.
				ContextMenuClickListener.downloadTotalCount= DownloadManager.INSTANCE.getRunningTasks().size()+DownloadManager.INSTANCE.getWaitingTasks().size()+ContextMenuClickListener.completedCount; 
				switch (downloadResult) {
				case NO_INTERNET_CONNECTION:
					Toast.makeText(getActivity(), getActivity().getString(R.string.no_network_connection_toast), Toast.LENGTH_LONG).show();		
					break;
				case STARTED:
					NotificationHelper.showStartNotificationForDownload(getActivity());
					downloadList.add(getFile());
					// A new determinate bar from 0 to 100 replaces the static dialog; its Cancel
					// button hands this file to ProgressDialogClickListener.
					downloadProgressDialog= new ProgressDialog(activity);
					downloadProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getActivity().getResources().getString(R.string.cancel), new ProgressDialogClickListener(getFile()));
					downloadProgressDialog.setMessage(activity.getResources().getString(R.string.downloading_file));
					downloadProgressDialog.setIndeterminate(false);
					downloadProgressDialog.setMax(100);
					downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					downloadProgressDialog.show();
					break;
				case WAITING:
					NotificationHelper.showStartNotificationForDownload(getActivity());
					Toast.makeText(getActivity(), getActivity().getString(R.string.download_added_to_queue), Toast.LENGTH_LONG).show();		
					break;
				case NO_SDCARD:
					Toast.makeText(getActivity(), getActivity().getString(R.string.no_sd_to_download), Toast.LENGTH_LONG).show();		
					break;
				case ALREADY_DOWNLOADING:
					Toast.makeText(getActivity(), getActivity().getString(R.string.download_in_progress), Toast.LENGTH_LONG).show();	
					break;
				case ALREADY_DOWNLOADED:
					// The path shown and the one opened are both built from the download folder
					// plus the file name, so the existing local copy is opened.
					Toast.makeText(getActivity(), getActivity().getString(R.string.downloaded_already)+getActivity().getString(R.string.downloaded_already_path)+StoreManager.INSTANCE.getDownloadPath().getAbsolutePath()+File.separator+getFile().getFileName(), Toast.LENGTH_LONG).show();
					final File pathname= new File(StoreManager.INSTANCE.getDownloadPath().getAbsolutePath()+File.separator+getFile().getFileName());
					openDownloadedFile(getActivity(), getFile(),pathname);
					break;
				default:
					break;
				}
			}
		}
	}

	public static void openDownloadedFile( Activity activity,NimbusFile requestedFile, File downloadedFile) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		final String fileExtension = requestedFile.getFileExtension();
		String mimeType="*/*";
		if ( MimeTypeMap.getSingleton().hasExtension( fileExtension ) ) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension( fileExtension );
		}
		intent.setDataAndType(Uri.fromFile(downloadedFile), mimeType);
		// Checking for a matching activity first avoids the ActivityNotFoundException that
		// startActivity throws when no app can view the file; in that case a non-cancelable alert
		// with an OK button is shown instead.
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list.isEmpty())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getResources().getString(R.string.file_cant_open))
			.setCancelable(false)
			.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else
			activity.startActivity(intent);
	}
	
	public NimbusFile getFile() {
		return file;
	}

	public void setFile(NimbusFile file) {
		this.file = file;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
