/*
 * Launch screen that prepares process-wide state and then sends the user to the file browser or
 * the login screen. makePreparations chooses the thumbnail cache directory, sets static
 * configuration values and starts the ORM mapping session over a SQLite file. It then either
 * auto-logs in or first asks the user to accept the EULA. The login outcome arrives as EventBus
 * events, whose handlers open FilesActivity or LoginActivity and close this screen.
 */
package tr.com.galvevo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.orman.dbms.Database;
import org.orman.dbms.sqliteandroid.SQLiteAndroid;
import org.orman.mapper.MappingSession;
import org.orman.mapper.SchemaCreationPolicy;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.enums.Config;
import tr.com.galvevo.events.AutoLoginEvent;
import tr.com.galvevo.events.LoginFailResultEvent;
import tr.com.galvevo.events.LoginSuccessResultEvent;
import tr.com.galvevo.gallery.ImageCache;
import tr.com.galvevo.manager.ConnectionManager;
import tr.com.galvevo.manager.LoginManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.Client;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.model.User;
import tr.com.galvevo.model.UserData;
import tr.com.galvevo.model.UserQuota;
import tr.com.galvevo.util.ApplicationUtil;
import tr.com.galvevo.util.SharedPreferencesUtility;
import tr.com.galvevo.utils.AccountAuthenticator;
import tr.com.galvevo.utils.CacheUtility;
import tr.com.galvevo.utils.ThumbnailUtility;

public class FirstPageActivity extends BaseActivity
{
	private boolean registered = false;
	private String packageName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_page);
		
		makePreparations();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 2 is the LoginActivity launch; a result code of 1 closes this screen as
		// well.
		if (requestCode == 2)
		{
			if (resultCode == 1)
			{
				finish();
			}
		}
	}
	
	/**
	 * The body is invoked through run() rather than start(), so all setup, including the EULA
	 * dialog, executes synchronously on the calling thread before onCreate returns.
	 */
	private void makePreparations()
	{
		Thread preThread = new Thread() {
			public void run() {
				
				// Registers before autoLogin is called, so the resulting AutoLoginEvent can reach
				// this activity.
				if(!isRegistered()) {
					EventBus.getDefault().register(FirstPageActivity.this);
					setRegistered(true);
				}
				
				Config.APPLICATION_TYPE.setValue("turktelekom");

				// Thumbnails go under a .thumb_cache folder in the external cache when storage is
				// mounted, otherwise in the internal cache.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					CacheUtility.CACHE_DIR_PATH = getExternalCacheDir() + File.separator + ".thumb_cache";
				}
				else
				{
					CacheUtility.CACHE_DIR_PATH = getCacheDir() + File.separator + ".thumb_cache";
				}
				CacheUtility.cacheParams = new ImageCache.ImageCacheParams(new File(CacheUtility.CACHE_DIR_PATH));
				CacheUtility.cache = new ImageCache(CacheUtility.cacheParams);

				packageName = getApplicationContext().getPackageName();
				
				// The account type equals the package name, which is also passed to autoLogin.
				AccountAuthenticator.ACCOUNT_TYPE = packageName;
				
				ApplicationUtil.setActivity(FirstPageActivity.this);
				SessionManager.INSTANCE.setAppName(getResources().getString(R.string.app_name_string));
				ConnectionManager.getInstance().resetHttpContext();
				
				String oldBuildVersion = SharedPreferencesUtility.getString(FirstPageActivity.this, "old_build_version");
				// The database handle is created in both branches; only the schema policy differs
				// between them.
				Database db = new SQLiteAndroid(FirstPageActivity.this, "dbfile.db", 1);
				
				
				// If compareBuildVersion returns less than 1 for the stored and current build
				// versions, existing tables are kept with CREATE_IF_NOT_EXISTS. Otherwise the
				// policy is CREATE, and the current build version is then stored. In both
				// branches, a session already started in this process is left as is.
				if(ApplicationUtil.compareBuildVersion(oldBuildVersion, Config.APPLICATION_BUILD_VERSION.getValue()) < 1) {
					if(!MappingSession.isSessionStarted()) {
						MappingSession.getConfiguration().setCreationPolicy(SchemaCreationPolicy.CREATE_IF_NOT_EXISTS);
		
						MappingSession.registerEntity(NimbusFile.class);
						MappingSession.registerEntity(User.class);
						MappingSession.registerEntity(UserData.class);
						MappingSession.registerEntity(UserQuota.class);
						MappingSession.registerEntity(Client.class);
		
						MappingSession.registerDatabase(db);
						
						MappingSession.start();
					}
				} else {
					if(!MappingSession.isSessionStarted()) {
						MappingSession.getConfiguration().setCreationPolicy(SchemaCreationPolicy.CREATE);
		
						MappingSession.registerEntity(NimbusFile.class);
						MappingSession.registerEntity(User.class);
						MappingSession.registerEntity(UserData.class);
						MappingSession.registerEntity(UserQuota.class);
						MappingSession.registerEntity(Client.class);
		
						MappingSession.registerDatabase(db);

						MappingSession.start();
					}
					
					// Arguments are value then key, as the eula writes show, so the current build
					// version is stored under old_build_version.
					SharedPreferencesUtility.writeString(FirstPageActivity.this, Config.APPLICATION_BUILD_VERSION.getValue(), "old_build_version");
				}
								
				// Permits every operation under this thread's StrictMode policy, so later work
				// here, such as thumbnail cache setup and login, is not flagged.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				
				ThumbnailUtility.createThumbsCache(FirstPageActivity.this);
				
				// Only the stored string true skips the dialog; a missing value or false shows the
				// EULA again.
				if(SharedPreferencesUtility.getString(FirstPageActivity.this, "eula") != null && SharedPreferencesUtility.getString(FirstPageActivity.this, "eula").equals("true"))
					LoginManager.INSTANCE.autoLogin(packageName);
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(FirstPageActivity.this);
					builder.setMessage(R.string.eula_text)
					       .setTitle(R.string.eula_title);
					
					builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							SharedPreferencesUtility.writeString(FirstPageActivity.this, "true", "eula");
							dialog.dismiss();
							LoginManager.INSTANCE.autoLogin(packageName);
						}
					});
					
					builder.setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// Declining stores false and closes this screen, so no login is
							// attempted.
							SharedPreferencesUtility.writeString(FirstPageActivity.this, "false", "eula");
							dialog.dismiss();
							finish();
						}
					});
					
					AlertDialog dialog = builder.create();
					dialog.show();
				}
					
			}
		};
		preThread.run();
	}

	/**
	 * Either branch finishes this screen, leaving FilesActivity or LoginActivity in front.
	 */
	public void onEvent(AutoLoginEvent autoLoginEvent)
	{
		Log.d("auto_login_event", "Result:" + autoLoginEvent);

		if (autoLoginEvent.isSuccess())
		{
			startActivity(FilesActivity.class);
		}
		else
		{
			Intent myIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(myIntent, 2);
		}

		finish();
	}

	public void onEvent(LoginSuccessResultEvent loginSuccessResult)
	{
		Log.d("login_success_result_event", "Result:" + loginSuccessResult);
		startActivity(FilesActivity.class);
		finish();
	}

	public void onEvent(LoginFailResultEvent loginFailedResult)
	{
		Log.d("login_failed_result_event", "Result:" + loginFailedResult);
		Intent myIntent = new Intent(this, LoginActivity.class);
		startActivityForResult(myIntent, 2);
		finish();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("FIRST PAGE ACTIVITY", "RESTART");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registers again only after onStop has unregistered. On first start the preparation code
		// has already registered, so the flag skips this.
		if(!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		
		Log.i("FIRST PAGE ACTIVITY", "RESUMED");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		Log.i("FIRST PAGE ACTIVITY", "STOPED");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		Log.i("FIRST PAGE ACTIVITY", "DESTROYED!");
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}
