/*
 * Fills a grid with media thumbnails read from a MediaStore cursor and lets the user tick items
 * for upload. The ticked image ids and their files live in two static lists on PhotoVideoActivity,
 * clicked and filesToUpload, which the constructor clears and each tap updates together. Each bind
 * moves the shared cursor to the row, loads a thumbnail for the stored file path, and shows a
 * video badge when the extension maps to a video MIME type. It then redraws the tick overlay from
 * the clicked list.
 */
package tr.com.galvevo.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.PhotoVideoActivity;
import tr.com.galvevo.utils.ThumbnailUtility;

public class ImageAdapter extends BaseAdapter {

	private Cursor cursor;
	/**
	 * Column positions are looked up once in the constructor and reused for every row read from
	 * the same cursor.
	 */
	private int idColumnIndex;
	private int dataColumnIndex;
	private Activity activity;

	public ImageAdapter(Activity act, Cursor cursor)
	{
		// A new grid starts with nothing ticked: the ids and the files are cleared together.
		PhotoVideoActivity.clicked.clear();
		PhotoVideoActivity.filesToUpload.clear();
		this.cursor = cursor;
		this.idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		this.dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		this.activity = act;
	}

	public int getCount() {
		return cursor.getCount();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// The cursor is shared by all rows, so it must be moved to this position before the id and
		// path are read.
		cursor.moveToPosition(position);
		final int imageID = cursor.getInt(idColumnIndex);
		final String imagePath = cursor.getString(dataColumnIndex);


		File myImage = new File(imagePath);
		Uri uri = Uri.fromFile(myImage);
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		// The MIME type comes from the file extension. When it is null, the video badge is hidden.
		String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));



		if(convertView == null) { 
			convertView = View.inflate(activity, R.layout.photo_video_one_image, null);
		}

		final ImageView image = (ImageView) convertView.findViewById(R.id.grid_image);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setDrawingCacheBackgroundColor(activity.getResources().getColor(android.R.color.background_dark));

		final View transparent = convertView.findViewById(R.id.selected_view);
		final ImageView check = (ImageView) convertView.findViewById(R.id.tick_button);

		ImageView video_image = (ImageView) convertView.findViewById(R.id.sample_video);


		if(type!=null){
			if(type.contains("video")){
				video_image.setVisibility(View.VISIBLE);
			}
			else{
				video_image.setVisibility(View.INVISIBLE);
			}

		}
		else{
			video_image.setVisibility(View.INVISIBLE);
		}

		Bitmap temp_image = ThumbnailUtility.getBitmap(imagePath);
		image.setImageBitmap(temp_image);
		
		
		convertView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				final ImageView check = (ImageView) v.findViewById(R.id.tick_button);
				final View transparent = v.findViewById(R.id.selected_view);

				File currentImageFile = new File(imagePath);

				if(PhotoVideoActivity.clicked.contains(imageID)){

					check.setVisibility(View.GONE);
					transparent.setVisibility(View.GONE);

					// indexOf gives the index and remove(int) drops the entry there. The same is
					// done for the file, whose equality is by path, so both lists lose the
					// matching element.
					PhotoVideoActivity.clicked.remove(PhotoVideoActivity.clicked.indexOf(imageID));

					PhotoVideoActivity.filesToUpload.remove(PhotoVideoActivity.filesToUpload.indexOf(currentImageFile));
				}
				else{
					PhotoVideoActivity.clicked.add(imageID);

					check.setVisibility(View.VISIBLE);
					transparent.setVisibility(View.VISIBLE);

					// The overlay is raised first and the tick after it, so the tick is drawn on
					// top.
					transparent.bringToFront();
					check.bringToFront();

					PhotoVideoActivity.filesToUpload.add(currentImageFile);

				}
			}
		});

		// A recycled view may still show the previous row's selection, so the overlay is set from
		// clicked on every bind.
		if(PhotoVideoActivity.clicked.contains(imageID)){

			check.setVisibility(View.VISIBLE);
			transparent.setVisibility(View.VISIBLE);

			transparent.bringToFront();
			check.bringToFront();
		}
		else{
			check.setVisibility(View.GONE);
			transparent.setVisibility(View.GONE);
		}

		return convertView;

	}

}
