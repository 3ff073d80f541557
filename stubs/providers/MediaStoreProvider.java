package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media store, which Robolectric does not have; used by the tests and
 * the start command, which register it under MediaStore.AUTHORITY ("media"). A file put on the
 * phone's storage is added by inserting its path (DATA) into MediaStore.Images.Media or
 * MediaStore.Video.Media's EXTERNAL_CONTENT_URI through the ContentResolver. Queries of those
 * URIs answer their rows in insertion order, one row's URI (the one insert returns) answers that
 * row; the other columns are read from the file when asked. Selection and sort order are
 * ignored: the callers pass none.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final String[] COLUMNS = { MediaColumns._ID,
			MediaColumns.DATA, MediaColumns.DISPLAY_NAME, MediaColumns.TITLE,
			MediaColumns.SIZE, MediaColumns.DATE_TAKEN,
			MediaColumns.DATE_ADDED, MediaColumns.DATE_MODIFIED };

	// Row i has id i + 1; images and videos share the ids, as on the device.
	private final List<String> kinds = new ArrayList<String>();
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The kind is the URI's "images" or "video" segment.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		kinds.add(uri.getPathSegments().get(1));
		paths.add(values.getAsString(MediaColumns.DATA));
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		List<String> segments = uri.getPathSegments();
		if (projection == null) {
			projection = COLUMNS;
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < paths.size(); i++) {
			long id = i + 1;
			if (!kinds.get(i).equals(segments.get(1))
					|| (segments.size() > 3 && id != ContentUris.parseId(uri))) {
				continue;
			}
			File file = new File(paths.get(i));
			MatrixCursor.RowBuilder row = cursor.newRow();
			for (String column : projection) {
				row.add(value(column, id, file));
			}
		}
		return cursor;
	}

	private static Object value(String column, long id, File file) {
		String name = file.getName();
		switch (column) {
		case MediaColumns._ID:
			return id;
		case MediaColumns.DATA:
			return file.getPath();
		case MediaColumns.DISPLAY_NAME:
			return name;
		case MediaColumns.TITLE:
			return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		case MediaColumns.SIZE:
			return file.length();
		case MediaColumns.DATE_TAKEN:
			return file.lastModified();
		case MediaColumns.DATE_ADDED:
		case MediaColumns.DATE_MODIFIED:
			return file.lastModified() / 1000;
		default:
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI, where the device's media store answers with the MIME type of the
		// collection or item.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Changes nothing and returns 0, and delete below removes nothing; the device's media
		// store updates and deletes the matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
