/*
 * Takes a file handed over through a share intent's EXTRA_STREAM, resolves it to a path and lets
 * the user pick a cloud folder to upload it into. onCreate registers with the default EventBus,
 * starts the ORM mapping session if none is running, puts the shared file into the static upload
 * set and starts an auto-login. The rest is driven by onEvent handlers as results arrive. A
 * successful login opens the root folder listing. GetFileListEvent fills the list and stores the
 * shown folder in the static currentShareFolder, which the back key and folder creation then
 * reuse. A finished upload is checked against the server's hash before it is reported, and then
 * the activity closes.
 */
package tr.com.galvevo.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.orman.dbms.Database;
import org.orman.dbms.sqliteandroid.SQLiteAndroid;
import org.orman.mapper.MappingSession;
import org.orman.mapper.SchemaCreationPolicy;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.adapters.UploadLocationAdapter;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.Config;
import tr.com.galvevo.events.AutoLoginEvent;
import tr.com.galvevo.events.CreateFolderEvent;
import tr.com.galvevo.events.GetFileListEvent;
import tr.com.galvevo.events.LoginFailResultEvent;
import tr.com.galvevo.events.LoginSuccessResultEvent;
import tr.com.galvevo.events.UploadCompleteEvent;
import tr.com.galvevo.events.UploadFailedEvent;
import tr.com.galvevo.helper.NotificationHelper;
import tr.com.galvevo.listeners.AddListClickListener;
import tr.com.galvevo.listeners.UploadButtonClickListener;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.FileManager;
import tr.com.galvevo.manager.LoginManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.Client;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.model.User;
import tr.com.galvevo.model.UserData;
import tr.com.galvevo.model.UserQuota;
import tr.com.galvevo.util.ApplicationUtil;
import tr.com.galvevo.util.HashUtil;
import tr.com.galvevo.utils.AccountAuthenticator;

public class ShareActivity extends BaseActivity {

	/**
	 * Folder whose listing is shown. It stays null until a login handler builds the root.
	 * GetFileListEvent replaces it on each successful listing, and the back key reads it to find
	 * the parent.
	 */
	public static NimbusFile currentShareFolder = null;
	/**
	 * Public and static, so its content outlives this activity. onCreate empties it before adding
	 * the new file.
	 */
	public static Set<File> filesToUpload = new HashSet<File>();

	private ListView lv;
	private TextView currentLocation;
	/**
	 * Tracks EventBus registration so that onCreate and onResume, which both register, never
	 * register the same instance twice. onDestroy clears it.
	 */
	private boolean registered = false;
	private Uri imageUri = null;

	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);

		if (!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}

		Config.APPLICATION_TYPE.setValue("turktelekom");
		SessionManager.INSTANCE.setAppName(getResources().getString(R.string.app_name_string));
		ApplicationUtil.setActivity(ShareActivity.this);
		
		// A database object is built on every onCreate, but only the first run in a process
		// registers it, because the session is process-wide.
		Database db = new SQLiteAndroid(this, "dbfile.db", 1);

		if (!MappingSession.isSessionStarted()) {

			// Tables are created only when missing, so rows from earlier runs are kept.
			MappingSession.getConfiguration().setCreationPolicy(
					SchemaCreationPolicy.CREATE_IF_NOT_EXISTS);

			// Register each entity class with the mapping session.
			MappingSession.registerEntity(NimbusFile.class);
			MappingSession.registerEntity(User.class);
			MappingSession.registerEntity(UserData.class);
			MappingSession.registerEntity(UserQuota.class);
			MappingSession.registerEntity(Client.class);

			MappingSession.registerDatabase(db);

			MappingSession.start();
		}

		lv = (ListView) findViewById(R.id.alert_dialog_list);

		Button cancel = (Button) findViewById(R.id.cancel);
		currentLocation = (TextView) findViewById(R.id.current_location);

		ImageButton newFolder = (ImageButton) findViewById(R.id.new_folder);

		newFolder.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AddListClickListener.newDir(ShareActivity.this);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if (imageUri == null) {
			imageUri = (Uri) getIntent().getExtras().get(
					Intent.EXTRA_STREAM);
		}
		// A share of text alone brings no file: there is nothing to upload.
		if (imageUri == null) {
			finish();
			return;
		}

		String realPath = getRealPathFromURI(imageUri);

		// If the canonical path lies in this app's own data directory, or cannot be resolved, the
		// activity ends without uploading.
		if (isInsideAppDataDir(realPath)) {
			finish();
			return;
		}

		// The set is static and outlives this activity, so an earlier share's file is dropped
		// first: a share uploads only its own file.
		filesToUpload.clear();
		filesToUpload.add(new File(realPath));

		Button upload = (Button) findViewById(R.id.choose);
		upload.setText(getResources().getString(R.string.upload));
		upload.setOnClickListener(new UploadButtonClickListener(ShareActivity.this));
		
		// The package name serves as both the account type and the auto-login key. The outcome
		// comes back later as an AutoLoginEvent.
		String myPackageName = getApplicationContext().getPackageName();
		AccountAuthenticator.ACCOUNT_TYPE = myPackageName;
		LoginManager.INSTANCE.autoLogin(myPackageName);
	}
	
	/**
	 * Only the result code is checked here. A value of 11 with a folder already set reloads the
	 * root listing, and any other result closes the share screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 11 && currentShareFolder != null) {
			currentShareFolder = new NimbusFile(0L, getResources().getString(R.string.app_name_string),
					-1L);
			DatabaseManager.INSTANCE.insertNimbusFile(currentShareFolder);
			FileManager.INSTANCE.getFileList(currentShareFolder);
			// The dialog is kept in a static field so the GetFileListEvent handler can dismiss it
			// when the listing arrives.
			UploadLocationAdapter.getFileListDialog = ProgressDialog.show(this, "",
					getString(R.string.loading_please_wait), false, true);
		} else {
			finish();
		}
	}
	
	/**
	 * On success it opens the root folder as the other login paths do. On failure it starts
	 * LoginActivity with request code 11, and what that returns is handled in onActivityResult.
	 */
	public void onEvent(final AutoLoginEvent autoLoginEvent) {

		Log.d("auto_login_event", "Result:" + autoLoginEvent);

		if (autoLoginEvent.isSuccess()) {

			currentShareFolder = new NimbusFile(0L, getResources().getString(R.string.app_name_string),
					-1L);
			DatabaseManager.INSTANCE.insertNimbusFile(currentShareFolder);
			FileManager.INSTANCE.getFileList(currentShareFolder);
			UploadLocationAdapter.getFileListDialog = ProgressDialog.show(ShareActivity.this, "",
					getString(R.string.loading_please_wait), false, true);
		} else {
			
			Intent myIntent = new Intent(ShareActivity.this, LoginActivity.class);
			myIntent.putExtra("purpose", "ShareActivity");
			startActivityForResult(myIntent, 11);
		}
	}		

	/**
	 * Mirrors the success branch of the auto-login handler: it builds the root, stores it locally,
	 * requests its listing and shows the wait dialog.
	 */
	public void onEvent(final LoginSuccessResultEvent loginSuccessResult) {

		Log.d("login_success_result_event", "Result:" + loginSuccessResult);

		currentShareFolder = new NimbusFile(0L, getResources().getString(R.string.app_name_string),
				-1L);
		DatabaseManager.INSTANCE.insertNimbusFile(currentShareFolder);
		FileManager.INSTANCE.getFileList(currentShareFolder);
		UploadLocationAdapter.getFileListDialog = ProgressDialog.show(this, "",
				getString(R.string.loading_please_wait), false, true);
	}

	public void onEvent(final LoginFailResultEvent loginFailedResult) {

		Log.d("login_failed_result_event", "Result:" + loginFailedResult);
		finish();
	}
		
	/**
	 * The wait dialog is closed first, whatever the result. When the result is null or
	 * unsuccessful, the adapter gets a null list and currentShareFolder keeps its previous value.
	 */
	public void onEvent(final GetFileListEvent fileListEventResult) {

		if (UploadLocationAdapter.getFileListDialog != null
				&& UploadLocationAdapter.getFileListDialog.isShowing()) {
			UploadLocationAdapter.getFileListDialog.dismiss();
		}

		List<NimbusFile> myFiles = null;
		Result result = fileListEventResult.getResult();

		if (result != null && result.isSuccess()) {
			// The result root is cast to a NimbusFile array and copied into a modifiable list.
			myFiles = new ArrayList<NimbusFile>(Arrays.asList((NimbusFile[]) result.getRoot()));
			currentShareFolder = fileListEventResult.getFolder();

			if (currentLocation != null) {
				currentLocation.setText(fileListEventResult.getFolder()
						.getFileName());
			}
		}

		lv.setAdapter(new UploadLocationAdapter(ShareActivity.this, myFiles));
	}

	/**
	 * Creation counts as successful only when the result succeeds and carries a non-null folder.
	 * Then the current folder is listed again so the new entry appears.
	 */
	public void onEvent(final CreateFolderEvent createFolderResult) {

		Log.d("create_folder_result", "Result: " + createFolderResult);

		if (AddListClickListener.createFolderProgressDialog != null
				&& AddListClickListener.createFolderProgressDialog.isShowing()) {
			AddListClickListener.createFolderProgressDialog.dismiss();
		}

		Result result = createFolderResult.getResult();

		if (result != null && result.isSuccess()) {

			NimbusFile createdFolder = (NimbusFile) result.getRoot();

			if (createdFolder != null) {
				FileManager.INSTANCE.getFileList(currentShareFolder);
				Toast.makeText(
						ShareActivity.this,
						getResources().getString(R.string.dir_creation_success),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						ShareActivity.this,
						getResources().getString(R.string.dir_creation_failure),
						Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(ShareActivity.this,
					getResources().getString(R.string.dir_creation_failure),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The hex checksum of the local file is compared with the hash the server reports. A match
	 * counts toward the completed total and posts the completion notification. A mismatch, or a
	 * failure to compute the hash, only shows a failure toast. The activity closes in every case.
	 */
	public void onEvent(final UploadCompleteEvent uploadCompleteEvent) {

		Log.d("upload_complete_result SHARE_ACTIVITY", "Result: "
				+ uploadCompleteEvent);

		NimbusFile uploadedFile = uploadCompleteEvent.getUploadedFile();
		File fileToUpload = uploadCompleteEvent.getFileToUpload();

		try {

			if (HashUtil.getHexChecksum(fileToUpload).equals(
					uploadedFile.getHash())) {

				UploadButtonClickListener.completedCount++;

				NotificationHelper
						.showCompleteNotificationForUpload(ShareActivity.this);
				Toast.makeText(
						this,
						uploadedFile.getFileName() + " "
								+ getString(R.string.upload_complete),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						this,
						uploadedFile.getFileName() + " "
								+ getString(R.string.upload_failure),
						Toast.LENGTH_LONG).show();
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					uploadedFile.getFileName() + " "
							+ getString(R.string.upload_failure),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					uploadedFile.getFileName() + " "
							+ getString(R.string.upload_failure),
					Toast.LENGTH_LONG).show();
		}

		finish();
	}

	/**
	 * A failure lowers the shared total count instead of raising the completed count, then posts
	 * the same notification. Unlike completion, this handler leaves the activity open.
	 */
	public void onEvent(final UploadFailedEvent uploadFailedEvent) {

		Log.d("upload_complete_result SHARE_ACTIVITY", "Result: "
				+ uploadFailedEvent);

		UploadButtonClickListener.uploadTotalCount--;

		NotificationHelper.showCompleteNotificationForUpload(ShareActivity.this);

		File requestedFile = uploadFailedEvent.getFileToUpload();
		Toast.makeText(
				this,
				requestedFile.getName() + " "
						+ getString(R.string.upload_failure), Toast.LENGTH_LONG)
				.show();
	}
	
	/**
	 * Back moves up one level instead of leaving while a non-root folder is shown. The root is
	 * recognised by its name being the app name. A parent id of 0 rebuilds the root, and any other
	 * id, such as 42, looks up folder 42 through DatabaseManager and lists it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
				
		boolean consumed = false;
				
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	    			
	    			if (currentShareFolder != null && !currentShareFolder.getFileName().equals(getResources().getString(R.string.app_name_string))){
	    				
	    				UploadLocationAdapter.getFileListDialog = ProgressDialog.show(
	    						ShareActivity.this,
	    						"",
	    						getString(R.string.loading_please_wait),
	    						false, true);
	    						    			
		    			if (currentShareFolder.getParent_id() == 0){
		    				FileManager.INSTANCE.getFileList(new NimbusFile(0L, getResources().getString(R.string.app_name_string), -1L));
		    			} else {
		    				FileManager.INSTANCE.getFileList(DatabaseManager.INSTANCE.getNimbusFileById(currentShareFolder.getParent_id()));
		    			}
		    			
		    			consumed = true;    			
	    				
	    				
	    			} else {
	    				finish();
	    			}
	    			break;
	        }
	    }
				
	    // False is returned only after finish() has been called, and the key is never passed to
	    // the superclass handler.
	    return consumed;
	}
	
	/**
	 * The existing comment in this method covers when the raw URI path is used instead.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		
		Log.d("ShareActivity", "uriPath:" + contentUri.getPath());
		
	    // This DATA column name is the generic media data column, so the same projection is also
	    // used for URIs that are not audio.
	    String[] proj = { MediaStore.Audio.Media.DATA };
	    // managedQuery leaves the cursor to the activity's lifecycle, which is why this method
	    // does not close it.
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    
	    // A null cursor means no provider answered the query, so the raw URI path is used. So it is
	    // when the provider has no DATA column, no row or no value there. Otherwise the DATA column
	    // of the first row gives the file path.
	    if (cursor == null) {
	    		return contentUri.getPath();
	    } else {
	    		int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			    if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index))
			    		return contentUri.getPath();
			    return cursor.getString(column_index);
	    }

	}

	/**
	 * Both paths are made canonical first, so ".." segments and links cannot escape the prefix
	 * test. With the data dir at "/data/data/app", the path "/data/data/app/files/x" gives true.
	 * The path "/data/data/appx/y" gives false because a separator is appended before the prefix
	 * check. An IOException counts as inside.
	 */
	private boolean isInsideAppDataDir(String path) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String canonical = new File(path).getCanonicalPath();
			return canonical.equals(dataDir)
					|| canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("SHARE ACTIVITY", "RESTART");
	}

	/**
	 * Registers again if needed. onStop does not unregister, so events such as login results still
	 * reach this activity while LoginActivity is in front.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}

		Log.i("SHARE ACTIVITY", "RESUMED");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("SHARE ACTIVITY", "STOPED");
	}

	/**
	 * Unregistering here pairs with the registration in onCreate and onResume, so the bus drops
	 * its reference to this instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}

		Log.i("SHARE ACTIVITY", "DESTROYED!");
	}

	/**
	 * Read by the lifecycle methods to decide whether to register or unregister.
	 */
	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}
