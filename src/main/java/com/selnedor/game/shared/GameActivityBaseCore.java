/*
 * Runs a native game engine inside an Android activity and supplies it with platform services. A
 * static block loads the native libraries. onCreate builds the GL surface, audio thread, broadcast
 * receivers and splash overlay, then starts a thread that waits for onPostResume's signal before
 * performHeavyInit extracts assets, fills the sound map and preloads music. When that background
 * work sets m_isReady2Init, the next drawFrame calls nativeInitGL and marks the activity ready;
 * the splash is then hidden after three drawn frames. Lifecycle, touch, sensor, key, permission
 * and purchase events are forwarded to native code, mostly queued on the GL thread, while Java
 * helpers serve analytics, alarms, a WebView, downloads and font rendering back to the engine.
 */
package com.selnedor.game.shared;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.wrappers.InstantApps;
import com.google.android.gms.instantapps.PackageManagerCompat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnedor.common.ProductInfo;
import com.selnedor.game.AlarmReceiver;
import com.selnedor.game.AudioPoolThread;
import com.selnedor.game.ChoreographerThread;
import com.selnedor.game.GameDataManager;
import com.selnedor.game.GameRenderer;
import com.selnedor.game.IFilesExtractionObserver;
import com.selnedor.game.IFramePainter;
import com.selnedor.game.IScreenOffReaction;
import com.selnedor.game.ScreenReceiver;
import com.selnedor.game.util.AsyncHttpPostJSONRequest;
import com.selnedor.game.util.AvailableSpaceChecker;
import com.selnedor.game.util.BlockingUIThreadTask;
import com.selnedor.game.util.Emailer;
import com.selnedor.game.util.FileDownloadManagerBase;
import com.selnedor.game.util.FontRenderer;
import com.selnedor.game.util.ImageBuffer;
import com.selnedor.game.util.ShareSupport;
import com.selnedor.game.util.StorageHelper;
import com.selnedor.game.util.StringUtils;
import com.selnedor.game.util.TinyFileDownloadManager;
import com.selnedor.game.util.UncaughtExceptionHelper;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Abstract base for the game activity: subclasses must implement preloadAllMusic and can override
 * hooks such as createGameRenderer, setBannerVisible, needToForceFullscreen and the inner_*
 * switches. The activity is itself the sensor listener, screen-off reaction, frame painter,
 * extraction observer and audio-focus listener, so these callbacks all land in this one object and
 * share its fields.
 */
public abstract class GameActivityBaseCore extends Activity 
	implements SensorEventListener, IScreenOffReaction, IFramePainter, IFilesExtractionObserver, AudioManager.OnAudioFocusChangeListener {
	
	/**
	 * Default request code for the one-argument makeSurePermissionIsGranted.
	 * onRequestPermissionsResult gives special handling only to 25133 and 25132, so a result for
	 * this code is just forwarded to native code.
	 */
	private final static int PERMISSION_REQUEST_CODE = 13927;
	protected final static int DIALOG_CANNOT_CONNECT_ID = 1;
	protected final static int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	/**
	 * Number of nativeDrawFrame calls after GL init before the splash overlay is hidden. The
	 * counter is reset to 0 by the init frame and then counts frames 1, 2 and 3; on the third
	 * frame it reaches 3 and the hide is posted.
	 */
	private final static int native_draw_frame_calls_before_hide_splashscreen_call = 3;
	/**
	 * Static, so it is shared by every instance; it stops counting once it reaches the threshold
	 * above.
	 */
	private static int s_native_draw_frame_executed_count = 0;
	/**
	 * Selectors accepted by getDeviceInfo; any other value makes it return Build.HOST.
	 */
	private final static int AI_DEVICE_NAME  = 0;
	private final static int AI_MODEL_NAME   = 1;
	private final static int AI_DEVICE_ID    = 2;
	private final static int AI_OS_VERSION   = 3;
	private final static int AI_SDK_VERSION  = 4;
	
	public static final String LOADING_TIME_TAG = "LOADING_TIME";
	/**
	 * Timing values in milliseconds: onCreate stores the wall-clock time here, and onStart stores
	 * the time elapsed since then in before_on_start_time. before_lib_time is taken when the class
	 * is initialised, before the native libraries load.
	 */
	public static long before_on_create_time = 0;
	public static long before_on_start_time = 0;
	public static long before_lib_time = System.currentTimeMillis();
	
	/**
	 * The RuntimeConfiguration flags choose which optional native libraries load. The game library
	 * is always loaded last, after every library this block loads. A failed load throws during
	 * class initialisation, so the activity cannot start.
	 */
	static
	{
		//For crystax
		if(RuntimeConfiguration.USE_CRYSTAX)
		{
			System.loadLibrary("crystax");
		}
		
		if(RuntimeConfiguration.USE_GNUSTL_SHARED)
		{
			System.loadLibrary("gnustl_shared");
		}
		//For ODE
		if(RuntimeConfiguration.USE_ODE)
		{
			System.loadLibrary("ode");
		}
		//For openAL
		if(RuntimeConfiguration.USE_OPENAL)
		{
			System.loadLibrary("openal");
		}
		if(!RuntimeConfiguration.DO_NOT_LOAD_IRRLICHT)
		{
			System.loadLibrary("irrlicht");
		}
		// For game
		System.loadLibrary("spookygame");
    }
	
	/**
	 * appInFront is set by onResume and cleared by onPause; drawFrame and playBackgroundMusic read
	 * it. musicFocusGained is written by requestAudioFocus, onCreate and onAudioFocusChange.
	 */
	public static boolean appInFront = false;
	public static boolean musicFocusGained = true;
	
	/**
	 * Holds "0" until onCreate reads the package versionCode. It is passed to GameDataManager when
	 * assets are checked and extracted.
	 */
	private String versionCode = "0";
	private static final String TAG = GameActivityBaseCore.class.getName();
	
	/**
	 * Resource ids are all 0 by default and must be assigned before any method that passes them to
	 * getString runs. initAnalytics reads R_APP_FLURRY_ID at the very start of onCreate, so that
	 * one must be set before the activity is created.
	 */
	public static int R_DEFAULT_2X             = 0;
	public static int R_ICON                   = 0;
	public static int R_NOTIFICATION_ICON      = 0;
	public static int R_PROGRESS               = 0;
	public static int R_APP_AD_FREE_VERSION    = 0;
	public static int R_APP_BILLING_NOT_SUPPORTED_MESSAGE = 0;
	public static int R_APP_BILLING_NOT_SUPPORTED_TITLE   = 0;
	public static int R_APP_DATA_PATH          = 0; 
	public static int R_APP_FLURRY_ID          = 0;
	public static int R_APP_ADMOB_APP_ID       = 0;
	public static int R_APP_GOOGLE_ADS_ID      = 0;
	public static int R_APP_GOOGLE_ADS_INTERSTITIAL_ID = 0;
	public static int R_APP_NAME               = 0; 
	public static int R_APP_RESTORING_TRANSACTIONS      = 0; 
	public static int R_APP_SOUNDS_PATH        = 0;
	public static int R_APP_CANNOT_CONNECT_TITLE         = 0;
	public static int R_APP_CANNOT_CONNECT_MESSAGE       = 0;
	public static int R_APP_LEARN_MORE                  = 0;
	public static int R_APP_HELP_URL                    = 0;
	public static int R_APP_POCKET_CHANGE_ID   = 0;
	public static int R_APP_FACEBOOK_ID        = 0;

	//Share
	protected Emailer       		m_emailer            = new Emailer(this);
	/**
	 * Both helpers keep a reference to this activity. onRequestPermissionsResult asks them to
	 * retry after their permission requests are granted, and ShareSupport also gets first look at
	 * activity results.
	 */
	protected ShareSupport  		m_share_support      = new ShareSupport(this);
	
	//Facebook library
	private AppEventsLogger m_facebook_logger  = null;
	
	//Firebase library
	private FirebaseAnalytics m_firebase_analytics = null;
	
	/* Handler for full screen*/
	private Handler m_forceFullScreenHandler = new Handler();
	/**
	 * Posted by forceFullScreen. It switches the window to fullscreen flags and then asks the GL
	 * view to lay out again so the new window size is applied.
	 */
	private Runnable task_ForceFullscreen = new Runnable() {
		@SuppressLint("InlinedApi")
		public void run() {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			m_glSurfaceView.requestLayout();
		}
	};
	
	/**
	 * Makes performHeavyInit run only once per activity instance. onDestroy clears it only when
	 * the activity had become ready.
	 */
	private boolean m_heavy_init_performed = false;
	
	/**
	 * Created lazily by packageManagerCompat(); read and written only through that accessor.
	 */
	private PackageManagerCompat m_packageManagerCompat = null;
	/**
	 * Gate between onPostResume and the heavy-init thread started in onCreate. Because the signal
	 * is latched, the thread proceeds whether onPostResume fires before or after it begins
	 * waiting.
	 */
	private WaitNotify m_can_start_heavy_init = new WaitNotify();
	private boolean is_flurry_initialized = false;
	/**
	 * Scale applied to the GL surface size, touch coordinates and cutout insets. It stays (1,1)
	 * unless recalculateScreenResolutionChangeAspect finds the shorter display side larger than
	 * 720 px.
	 */
	private PointF m_screen_resolution_change_aspect = new PointF(1, 1);
	/**
	 * Written on the GL thread with nativeMenuBack's result and read by the back-key callable
	 * after its bounded wait.
	 */
	private boolean m_is_back_processed = false;
	/**
	 * Set by onPause when rendering continues while paused, so that the next onResume skips
	 * nativeResume once and clears the flag again.
	 */
	private boolean m_skipNativeResumeExecution = false;
	/**
	 * Captured in onAttachedToWindow on API 28 and later; null before that or on older systems.
	 */
	DisplayCutout m_displayCutout = null;
	/**
	 * Refreshed on every getDisplayCutoutSafeInsets call with the decor view's position on screen.
	 */
	Point m_viewLocationOnScreen = new Point();

	/*
	 *  Game data load stuff
	 */
	ProgressBar m_progressBar = null;
	/**
	 * Counters for onFileExtracted's progress bar; -1 means the total file count has not been read
	 * from native code yet.
	 */
	private int m_currentFileNumber = 0;
	private int m_assetsFileNumber = -1;

	/*
	 *  Main objects
	 */
	 
	protected GLSurfaceView             m_glSurfaceView       = null;
	/**
	 * Started in onCreate, reset and set to null in onDestroy; every audio method checks it for
	 * null first.
	 */
	protected AudioPoolThread           m_audioPool           = null;
	/**
	 * Comes from the createGameRenderer factory and is installed as the GL surface renderer in
	 * onCreate.
	 */
	protected GameRenderer              m_renderer            = null;
	private GameDataManager			    m_gameDataManager     = null;
	private SensorManager 				m_sensorManager       = null;
	private AudioManager  				m_audioManager        = null;
	private ConnectivityManager 		m_connectivityManager = null;
	/**
	 * Registered in onCreate and again on every onResume, and unregistered on every onPause.
	 */
	private ScreenReceiver      		m_screenReceiver      = null;
	BroadcastReceiver           		m_sysLanguageReceiver = null;
	/**
	 * Created only when the RuntimeConfiguration build-type flag is off and the API level is 16 or
	 * higher. When it is null, onPause and onResume switch the GLSurfaceView render mode instead.
	 */
	private ChoreographerThread 		m_choreographer_thread = null;
	private TinyFileDownloadManager     m_file_download_manager = null;
	
	/**
	 * Path fragments: assetFileExists treats only paths containing one of these as candidates and
	 * reports every other path as absent.
	 */
	final static String[] s_asset_passwords = { "music", "sounds" }; 
	/**
	 * Static cache mapping an asset folder path to its file listing. Entries are only ever added,
	 * so each folder is listed through AssetManager once per process.
	 */
	static Map<String, List<String>> s_asset_content_map = new HashMap<String, List<String>>();
	private Sensor    m_accelerometer;
	private Sensor    m_magnetic;
	private String    m_gameExternalStorageDataPath = null;
	protected StorageHelper m_storage_helper = null;
	/**
	 * Latest accelerometer and magnetic readings; onSensorChanged computes orientation only once
	 * both have arrived. The matrix and orientation arrays are reused on every call.
	 */
	private float[]   m_accelerometer_data;
	private float[]   m_magnetic_data;
	private float[]   m_rotation_matrix = new float[9];
	private float[]   m_orientation     = new float[3]; 
	private String    m_gameDataPath;
	private String    m_gameWriteablePath;
	private String    m_gameAPKPath;
	/**
	 * Cleared when the screen turns off and set again in onResume. drawFrame stops drawing while
	 * it is false, and playBackgroundMusic refuses to start.
	 */
	private boolean   m_isScreenOn        = true;
	/**
	 * True when native code reports asset files and GameDataManager finds they are not yet copied
	 * to the data path; this is when the progress bar is shown.
	 */
	private boolean   m_dataNeedsToBeExtracted = false;
	private FontRenderer m_fontRenderer = null;
	
	/**
	 * Set once drawFrame has run nativeInitGL, or by setReady. Touch, sensor, key and lifecycle
	 * forwarding to native code all check it.
	 */
	protected boolean m_isReady = false;
	/**
	 * Set by the extraction thread once assets, sounds and music are prepared, and consumed by the
	 * next drawFrame, which runs GL init exactly once.
	 */
	private boolean m_isReady2Init = false;
	
	/*
	 *  Web view related fields
	 */
	protected WebView   m_webView       = null;
	protected WebViewClient m_webViewClient  = null;
	
	/*
	 * Scoreloop
	 */
	private ProgressDialog m_uploadScoreProgressDialog = null;
	private Handler m_ScoreSubmitHandler = null;
	private boolean m_scoreloopActivityDisplayed = false;
	/**
	 * Score values stored by the initScore overloads; submitScore sends the mode and result only
	 * when the result is above zero.
	 */
	private int    m_gameMode      = 0;
	private String m_gameModeName  = "";
	private int    m_gameResult    = 0;
	private float  m_gameMinorResult = 0;
	
	/**
	 * Board selectors passed to showScore; showLeaderboards uses LEADERBOARD.
	 */
	private final int USERSCORE = 0;
	private final int LEADERBOARD = 1;
	private final int PROFILEBOARD = 2;
	private final int FRIENDSBOARD = 3;
	
	/**
	 * Lookup tables read by leaderboardExists, getLeaderboard, achievementExists and
	 * getAchievement; a missing key makes the getters return null.
	 */
	protected Map<String, String> m_leaderboard_ids = new HashMap<String, String>();
	protected Map<String, String> m_achievement_ids = new HashMap<String, String>();
	
	/* Ad stuff */
	private int m_adViewVisible = android.view.View.GONE;
	/**
	 * Set through setInAppPurchasesSupported and reported by isInAppPurchasesSupported.
	 */
	protected boolean m_isInAppPurchasesSupported = false;
	
	
	/* Splash */
	RelativeLayout m_splashRelativeLayout = null;
	
	public GameActivityBaseCore(){
		super();
	}
	
	/**
	 * Returns the first maxLength characters when the string is longer. For example, a
	 * 45-character event name becomes its first 40 characters before it goes to Firebase.
	 */
	private static String cutIfLonger(String str, int maxLength)
	{
		if(str.length() > maxLength) 
			return str.substring(0, maxLength);
		else return str;
	}
	
	/*
	 *  Shows an error dialog with the target storage or the required and available sizes, then quits.
	 */
	private void exitWithNotEnoughAvailableSpaceError(StorageHelper aStorageHelper)
	{
		logAnalyticsEvent("UNPACKING ERROR: Not enough space");
		
		// A null storage type means the data path is on neither recognised storage. The message
		// then omits the target line and lists free space on both the SD card and internal
		// storage.
		AvailableSpaceChecker.StorageType storageType = aStorageHelper.getStorageTypeByPath(m_gameDataPath);
		String sDestStorageName = "-";
		if(storageType != null)
		{
			if(storageType.equals(AvailableSpaceChecker.StorageType.External))
				sDestStorageName = "SD Card";
			else
				sDestStorageName = "Phone Internal Storage";
		}
		
		String sAvailableSpace = (storageType != null) ? AvailableSpaceChecker.getAvailableSpaceInMB(storageType) + " MB" : "\n - SD Card:  \t" + AvailableSpaceChecker.getAvailableSpaceInMB(AvailableSpaceChecker.StorageType.External) + " MB\n - internal: \t" + AvailableSpaceChecker.getAvailableSpaceInMB(AvailableSpaceChecker.StorageType.Internal) + " MB"; 
		
		AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("NOT ENOUGH SPACE");
        alert.setMessage(((storageType != null) ? "Target:    \t" + sDestStorageName + '\n' : "") + "Required:  \t" + AvailableSpaceChecker.Bytes2MB(aStorageHelper.getNecessarySpace()) + " MB" 
                                                    + "\nAvailable: \t" + sAvailableSpace);
        // The dialog cannot be cancelled, so Quit, which finishes the activity, is the only way
        // out. m_isReady2Init is never set on this path.
        alert.setButton("Quit", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
              finish();
          }
        });
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
	}
	

	/**
	 * Each byte is masked with 0xFF so negative bytes do not sign-extend, then written as its high
	 * and low nibble. For example, byte -1 becomes 0xFF, giving "ff", and 0x0A gives "0a".
	 */
	private static String toHex(byte[] bytes) {
	    StringBuilder builder = new StringBuilder(bytes.length * 2);
	    for(byte b : bytes) {
	    	int c = (b & 0xFF);
	        builder.append("0123456789abcdef".charAt(c>>4));
	        builder.append("0123456789abcdef".charAt(c & 0x0F));
	    }
	    return builder.toString();
	}

	/**
	 * Hashes the UTF-8 bytes of the string with MD5, reading them in 8 KB chunks, and returns 32
	 * lowercase hex characters. A missing encoding or algorithm or a read error returns an empty
	 * string instead of throwing.
	 */
	@SuppressLint("DefaultLocale")
	protected static String getMD5(String s) {
	    ByteArrayInputStream in;
	    try {
		    in = new ByteArrayInputStream(s.getBytes("UTF-8"));
	    } catch (UnsupportedEncodingException e1) {
	    	return new String();
	    }
	    MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return new String();
		}
	    int i;
	    byte[] buf = new byte[8192];
	    try {
			// read returns -1 at the end of the stream, which ends the loop; a zero-length input
			// gives the digest of no data.
			while ((i = in.read(buf)) > 0)
			    md.update(buf, 0, i);
		} catch (IOException e) {
			return new String();
		}
	    byte[] md5sum = md.digest();
	    return toHex(md5sum);
	} 

	protected final boolean achievementExists(final String achievement_id) {
		if (m_achievement_ids.containsKey(achievement_id))
			return true;
		
		return false;
	}
	
	/**
	 * Reports the app-level notification switch from NotificationManagerCompat; it does not check
	 * individual notification channels.
	 */
	public boolean areNotificationsEnabled()
	{
		return NotificationManagerCompat.from(this).areNotificationsEnabled();
	}
	
	/**
	 * Returns false for any path without a fragment from s_asset_passwords, even if the file
	 * exists. Otherwise the path is trimmed of separators and split at its last separator. For
	 * example, "sounds/ui/click.ogg" gives folder "sounds/ui" and name "click.ogg"; the cached
	 * listing for that folder is then searched for the name.
	 */
	public boolean assetFileExists(String path)
	{
		//1. Interrupt if file isn't protected with password
		boolean is_protected = false;
		for(String pass: s_asset_passwords)
		{
			if(path.contains(pass))
			{
				is_protected = true;
				break;
			}
		}
		if(!is_protected)
			return false;
		path = StringUtils.trimPathSeparators(path);
		
		//2. Start remove bad characters and check file existence
		boolean bExists = false;
		{//.1. Split path to folder and file name
			String folderPath = "";
			String fileName = path;
			int folderDivPos = fileName.lastIndexOf(File.separatorChar);
			if(folderDivPos != -1)
			{
				folderPath = fileName.substring(0, folderDivPos);
				fileName = fileName.substring(folderDivPos + 1);
			}
			
			// If list throws, nothing is cached, so the result is false and the next call tries
			// listing the folder again.
			if(!s_asset_content_map.containsKey(folderPath))
			{//2. Add new file from folderPath in to the folder content map
				AssetManager asset_manager = getAssets();
				try {
					String[] files = asset_manager.list(folderPath);
					s_asset_content_map.put(folderPath, Arrays.asList(files));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			//3. check file existence
			if(s_asset_content_map.containsKey(folderPath))
			{
				List<String> folderContent = s_asset_content_map.get(folderPath);
				bExists =  folderContent.contains(fileName);
			}
		}
		
		return bExists;
	}
	
	/**
	 * Returns false until onCreate has created the FontRenderer.
	 */
	public boolean canRenderSymbol(char aSymbol)
	{
		//1. Check is FontRenderer exists
		if(m_fontRenderer != null)
			return m_fontRenderer.hasSymbol(aSymbol);
		return false;
	}
	
	/**
	 * The native side supplies the notification types it has registered. onResume calls this at
	 * its end, so pending alarms and shown notifications for those types are cleared when the
	 * player returns.
	 */
	public void cancelAllScheduledNotifications() 
	{
		String[] types = nativeGetRegisteredNotificationTypes();
		for(String type : types)
			cancelScheduledNotifications(type);
	}
	
	/**
	 * Rebuilds the same component, action and request code 0 that fireNotification uses, so
	 * FLAG_NO_CREATE finds the existing PendingIntent; null means none is scheduled. Any shown
	 * notification whose id is the type's hashCode is cancelled either way.
	 */
	public void cancelScheduledNotifications(String notification_type) 
	{
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction("com.shs." + notification_type);
		PendingIntent pending_intent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
		
		if(pending_intent != null)
		{
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			am.cancel(pending_intent);
		}
		NotificationManagerCompat.from(this).cancel(notification_type.hashCode());	
	}
	
	/**
	 * Clears the instant-app cookie when the PackageManagerCompat wrapper is available; otherwise
	 * nothing happens.
	 */
	protected void clearInstantCookie()
	{
		if(packageManagerCompat() != null)
			packageManagerCompat().setInstantAppCookie(null);
	}
	
	/**
	 *  Game renderer factory method
	 */
	protected GameRenderer createGameRenderer()
	{
		// Subclasses override this to supply their own renderer; the default passes this activity
		// for both constructor arguments.
		return new GameRenderer(this, this);
	}

	protected BaseWebViewClient createWebClient()
	{
		// Called from onAfterInit when the WebView is built; subclasses can return their own
		// client.
		return new BaseWebViewClient(this); 
	}
	
	public void disableAds()
	{
		// Only hides the banner through the setBannerVisible hook, which does nothing unless a
		// subclass overrides it.
		setBannerVisible(false);
	}

	/**
	 * Because && binds tighter than ||, the first branch runs when the app is in front (or
	 * rendering on pause is allowed) and the screen is on, or whenever the activity is not yet
	 * ready, so initialisation can always proceed. A ready but hidden activity only yields to
	 * native code. The return value is false only before initialisation completes.
	 */
	public boolean drawFrame() 
	{
		if((appInFront || inner_allow_rendering_on_pause()) && m_isScreenOn || !isReady())
		{
			// The one-time init frame: the surface frame size is multiplied by the resolution
			// aspect below API 26 and left unscaled from API 26. nativeInitGL receives the
			// truncated integers.
			if(m_isReady2Init)
			{
				m_isReady2Init = false;
				PointF point_resolution_aspect = (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O)?new PointF(1,1):screenResolutionChangeAspect();
				float surface_width  = m_glSurfaceView.getHolder().getSurfaceFrame().width() * point_resolution_aspect.x;
				float surface_height = m_glSurfaceView.getHolder().getSurfaceFrame().height() * point_resolution_aspect.y;

				nativeInitGL((int)surface_width, (int)surface_height);
				
				// Native code gets the current language, and music is paused during the splash;
				// onSplashHidden_private resumes it.
				nativeOnSystemLanguageSelected(getCurrentLanguageTagStr());
				pauseBackgroundMusic(true);
				
				m_isReady = true;
				// Restarting the count makes the splash wait for three real frames after GL init.
				s_native_draw_frame_executed_count = 0;
			}
			else if(isReady())
			{
				if(s_native_draw_frame_executed_count < native_draw_frame_calls_before_hide_splashscreen_call)
					s_native_draw_frame_executed_count++;
				nativeDrawFrame();
			}
			
			// Views may only be changed on the UI thread, so the hide is posted there. The splash
			// check is repeated inside hideSplashScreen, so duplicate posts are harmless.
			if(isReady() && s_native_draw_frame_executed_count >= native_draw_frame_calls_before_hide_splashscreen_call)
			{
				if(isSplashScreenVisible())
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideSplashScreen();
						}
					});
				}
			}
			return isReady();
		}
		else if(isReady()){
			// Ready but in the background or with the screen off: native code is given a chance to
			// idle instead of drawing.
			nativeYield();
		}
		return true;
	}
	
	/**
	 * Synchronized on the activity together with isSplashScreenVisible. Setting the layout to null
	 * makes later calls return early, so onSplashHidden_private runs at most once.
	 */
	private final synchronized void hideSplashScreen() {
		if(m_splashRelativeLayout == null || m_splashRelativeLayout.getVisibility() != View.VISIBLE)
		{
			return;
		}
		m_splashRelativeLayout.setVisibility(View.GONE);
		m_splashRelativeLayout = null;
		onSplashHidden_private();
	}
	
	private void onSplashHidden_private()
	{
		// Runs on the GL thread: the banner is updated only when native code reports the free
		// version, music resumes after the splash-time pause, and then the subclass hook is
		// called.
		m_glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if(nativeIsFree())
				{
					updateBannerVisibility();
				}
				pauseBackgroundMusic(false);
				onSplashHidden();
			}
		});
	}
	
	/**
	 * Subclass hook, called on the GL thread after the splash is gone and music has resumed.
	 */
	protected void onSplashHidden(){	
	}

	/**
	 * aThreadType indexes the ExecThreadType constants; a negative or too-large index falls back
	 * to ETT_DEFAULT. For example, 1 picks the second constant. Returns 0 when no download manager
	 * exists.
	 */
	public long enqueueDownload(String aUrl, String aPath, int aThreadType)
	{
		if(m_file_download_manager != null)
		{
			FileDownloadManagerBase.ExecThreadType etype = FileDownloadManagerBase.ExecThreadType.ETT_DEFAULT;
			FileDownloadManagerBase.ExecThreadType[] available_etypes = FileDownloadManagerBase.ExecThreadType.values();
			int etypes_len = available_etypes.length;
			if(aThreadType >= 0 && aThreadType < etypes_len)
				etype = available_etypes[aThreadType];
			return m_file_download_manager.enqueueDownload(aUrl, aPath, etype);
		}
		return 0;
	}
	
	
	/**
	 * Passes the decor view to hideSystemUI from API 16, but hideSystemUI only changes flags from
	 * API 19.
	 */
	public void ensureFullScreenWithImmersiveNavBar(boolean aUseForceFullScreenTask)
	{
		View origDecorView = this.getWindow().getDecorView();
		
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			hideSystemUI(origDecorView);
	}
	
	/**
	 * Returns null when no FontRenderer exists.
	 */
	public String[] enumSysFontNames()
	{
		if(m_fontRenderer != null)
			return m_fontRenderer.enumSysFontNames();
		return null;
	}
	
	public void exitWebView(){
		exitWebView(m_webView);
	}
	
	/**
	 * Runs on the UI thread and acts only on a shown view. It hides the view, clears its history,
	 * restores the banner from the native flags, reapplies immersive mode and tells native code
	 * which URL was open. Any exception in these steps is swallowed.
	 */
	public void exitWebView(final WebView web_view)
	{
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(web_view != null && web_view.isShown())
				{
					try{
					    String url = web_view.getUrl();
					    web_view.setVisibility(View.GONE);
					    web_view.clearHistory();
					    
					    setBannerVisible(nativeJavaBannerAdsEnabled() && nativeShouldShowBannerCurrently());
						ensureFullScreenWithImmersiveNavBar(false);
						nativeWebViewClosed(url);
					}catch(Throwable e){}
				}
			}
		});
	}

	/**
	 * Does nothing when the audio thread is absent; the extraction thread reaches this through
	 * fillSoundsMap.
	 */
	protected final void fillSoundMap(String sSoundFolderPath)
	{
		if(m_audioPool != null)
		{
			m_audioPool.soundLoad(this, sSoundFolderPath);
		}
	}
	
	protected void fillSoundsMap()
	{
		// Called from the extraction thread after assets are copied, so the sound folder named by
		// R_APP_SOUNDS_PATH must already be on disk.
		fillSoundMap(getString(R_APP_SOUNDS_PATH));
	}

	public void fireNotification(final String text, final String notification_type, final int delay_sec) 
	{		
	    // Schedules an RTC_WAKEUP alarm delay_sec seconds from now; for example, 3600 fires one
	    // hour later. The work runs on the UI thread, and any failure is rethrown there as a
	    // RuntimeException carrying the original cause.
	    this.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		try{
	   	     		Calendar calendar = Calendar.getInstance();
	    			calendar.setTimeInMillis(System.currentTimeMillis());
	    			calendar.add(Calendar.SECOND, delay_sec);
	    			
	        		// One alarm per type: the action string identifies it and the request code is
	        		// always 0. Scheduling the same type again replaces the earlier alarm, and
	        		// FLAG_UPDATE_CURRENT refreshes its extras.
	        		Intent intent = new Intent(GameActivityBaseCore.this, AlarmReceiver.class);
	        		intent.setAction("com.shs." + notification_type);
	        		intent.putExtra("notification_text", text);
	        		intent.putExtra("notification_title", getString(R_APP_NAME));
	        		intent.putExtra("notification_type", notification_type);
	        		intent.putExtra("notification_sound_path", getNotificationSoundPath());
	        		PendingIntent pintent = PendingIntent.getBroadcast(GameActivityBaseCore.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
	        		AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);  
	        		alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintent);  
	    		}catch(Exception e)
	    		{
	    			RuntimeException rt_e = new RuntimeException("fireNotification exception");
	    			rt_e.initCause(e);
	    			throw rt_e;
	    		}
	    	}
	    });	
	}

	public final String getAPKPath()
	{
		return m_gameAPKPath;
	}
	
	protected final String getAchievement(final String achievement_id) {
		
		if (achievementExists(achievement_id))
			return m_achievement_ids.get(achievement_id);
			
		return null;
	}

	/**
	 * Prefixes the secure ANDROID_ID setting with "android_", or returns null when the setting is
	 * missing.
	 */
	public final String getAndroidID()
	{
		String android_id_value = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 
		if(android_id_value == null)
			return null;
		return "android_" + android_id_value;
	}
	
	public String getApplicationName() 
	{
	  return getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
	}
	
	/**
	 * Returns null for every path assetFileExists rejects, including paths without a protected
	 * fragment. An openFd failure is printed and also yields null.
	 */
	protected AssetFileDescriptor getAssetFileDescriptor(String path)
	{
		if(!assetFileExists(path))
			return null;
		
		AssetFileDescriptor result = null;
		AssetManager assets_mngr = getAssets();
		try {
			path = StringUtils.trimPathSeparators(path);
			result = assets_mngr.openFd(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Combines language and country. For example, en and US give "en-US"; with an empty country
	 * only "en" is returned.
	 */
	protected String getCurrentLanguageTagStr()
	{
		Locale current_locale  = this.getResources().getConfiguration().locale;
		String language_tag    = current_locale.getLanguage();
		String country_tag     = current_locale.getCountry();
		if(!language_tag.isEmpty() && !country_tag.isEmpty())
			language_tag = language_tag + "-" + country_tag;
		
		return language_tag;
	}
	
	/**
	 * Returns Build.HOST for unknown selectors; AI_DEVICE_ID can return null when no Android ID is
	 * available.
	 */
	public String getDeviceInfo(int type) {
		String result = Build.HOST;
		switch (type) {
			case AI_DEVICE_NAME:
				result = Build.DEVICE;
				break;
				
			case AI_MODEL_NAME:
				result = Build.MODEL;
				break;
				
			case AI_DEVICE_ID:
				result = getAndroidID();
				break;
			
			case AI_OS_VERSION:
				result = Build.VERSION.RELEASE;
				break;
				
			case AI_SDK_VERSION:
				result = String.valueOf(Build.VERSION.SDK_INT);
				break;
		}
		 
		return result;
    }

	/** 
	 * Gets the "safe" rect around the display cutout in screen bounds.
	 * Use this after window attached to screen.
	 */
	public int[] getDisplayCutoutSafeInsets()
	{
		// All four values stay zero before API 28 or before onAttachedToWindow has captured a
		// cutout. The order is left, top, right, bottom.
		int[] result = new int[]{0, 0, 0, 0};
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return result;
		
		if(m_displayCutout == null)
			return result;
		
		int[] view_location_in_window = new int[2];
		Window window = getWindow();
		View decor_view = window.getDecorView();
		decor_view.getLocationOnScreen(view_location_in_window);
		m_viewLocationOnScreen.set(view_location_in_window[0], view_location_in_window[1]);
		
		//Insets are only reported when the window starts at the screen origin
		if(view_location_in_window[0] <= 0 && view_location_in_window[1] <= 0)
		{
			// Insets are scaled into GL surface units. For example, a top inset of 80 px with
			// aspect 0.6667 becomes 53.
			PointF scale = screenResolutionChangeAspect();
			result[0] = (int)(m_displayCutout.getSafeInsetLeft() * scale.x);
			result[1] = (int)(m_displayCutout.getSafeInsetTop() * scale.y);
			result[2] = (int)(m_displayCutout.getSafeInsetRight() * scale.x);
			result[3] = (int)(m_displayCutout.getSafeInsetBottom() * scale.y);
		}
		
		return result;
	}
	
	
	/** 
	 *	Screen resolution capabilities.
	 *	
	 *  @return PointF vector in inches (width x height)
	 */
	public PointF getDisplaySizeInches()
	{
		// widthPixels and heightPixels follow the current orientation, so x is the current width
		// in inches, not always the shorter side.
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
	
		PointF res = new PointF();
		// The density multiplied by the default density (160) approximates pixels per inch.
		// Example: density 2.0 gives 320, so 1080 px is 3.375 inches.
		float density = metrics.density * DisplayMetrics.DENSITY_DEFAULT;
		res.x =  metrics.widthPixels / density;
		res.y = metrics.heightPixels / density;
		
		return res;
	}
	
	/**
	 * From API 19, where hideSystemUI hides the system bars, the real display size including the
	 * bars is used. Older versions use getSize, or the legacy width and height below API 13.
	 */
	private Point getDisplaySize()
	{
		Point result = new Point();
		
		Display display = getWindowManager().getDefaultDisplay();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			if(isHideSystemUIWorkingProperly()){
				display.getRealSize(result);
			}else
				display.getSize(result);
		}
		else
			result.set(display.getWidth(), display.getHeight());

		return result;
	}
	
	public final String getGameDataPath()
	{
		return m_gameDataPath;
	}
	
	public final String getGameExternalStorageDataPath()
	{
		// Prefers the storage helper's current external path and falls back to the value copied in
		// onCreate.
		return m_storage_helper != null ? m_storage_helper.getPathOnExternalStorage() : m_gameExternalStorageDataPath;
	}
	
	protected float getGameMinorResult()
	{
		return m_gameMinorResult;
	}
	
	protected int getGameMode()
	{
		return m_gameMode;
	}
	
	protected String getGameModeName()
	{
		return m_gameModeName;
	}
	
	protected int getGameResult()
	{
		return m_gameResult;
	}
	protected final String getLeaderboard(final String leaderboard_id) {
		
		if (leaderboardExists(leaderboard_id))
			return m_leaderboard_ids.get(leaderboard_id);
			
		return null;
	}
	
	protected String getNotificationSoundPath()
	{
		// Default is empty; subclasses return a sound path that fireNotification passes to the
		// alarm intent.
		return new String();
	}
	
	public String getTmpDir()
	{
		File cache_dir = this.getCacheDir();
		return cache_dir.getAbsolutePath();
	}
	
	public String getVersionCode() {	    
		return versionCode;
	}
	
	public final String getWritablePath()
	{
		return m_gameWriteablePath;
	}
	
	public void initRenderTypeface(String face)
	{
		if(m_fontRenderer != null)
			m_fontRenderer.initTypeface(face);
	}
	
	/**
	 * The mode name becomes the decimal form of the mode, so 3 gives "3". The string overload
	 * below leaves m_gameMode unchanged.
	 */
	public void initScore(int gameMode, int gameResult, float minorResult) {
		m_gameMode       = gameMode;
		m_gameModeName   = String.valueOf(gameMode);
		m_gameResult     = gameResult;
		m_gameMinorResult= minorResult;
	}
	
	public void initScore(String game_mode_name, int gameResult, float minorResult) {
	    m_gameModeName   = game_mode_name;
		m_gameResult     = gameResult;
		m_gameMinorResult= minorResult;
	}
	
	/**
	 * On API 23 and later, a network counts only when its capabilities are VALIDATED, meaning the
	 * system confirmed it reaches the internet. Older versions accept a connected or connecting
	 * network. Returns false when the manager is missing.
	 */
	public boolean isInternetAvailable(){
		if(m_connectivityManager == null) return false;
		boolean result = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Network network = m_connectivityManager.getActiveNetwork();
			if(network != null)
			{
				NetworkCapabilities capabilities = m_connectivityManager.getNetworkCapabilities(network);
				if(capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
					result = true;
			}
		}
		else
		{
			NetworkInfo activeNetwork = m_connectivityManager.getActiveNetworkInfo();
			if(activeNetwork != null && activeNetwork.isConnectedOrConnecting())
				result = true;
		}
		
		return result;
	}
	
	public boolean isInAppPurchasesSupported() {
		return m_isInAppPurchasesSupported;
	}
	
	public boolean isMusicActuallyPlaying()
	{
		// False when the audio thread is absent; otherwise the audio thread reports whether music
		// is playing.
		if(m_audioPool == null)
			return false;
		else
			return m_audioPool.isMusicPlaying();
	}
	
	public boolean isReady()
	{
		return m_isReady;
	}
	
    /**
     * Shares the activity's monitor with hideSplashScreen and the move branch of onTouchEvent.
     */
    public final synchronized boolean isSplashScreenVisible() {
    	return (m_splashRelativeLayout != null && m_splashRelativeLayout.getVisibility() == View.VISIBLE);
	}
    
    public boolean isWebViewShown(){
    	return isWebViewShown(m_webView);
    }
    
	protected final boolean leaderboardExists(final String leaderboard_id) {
		return m_leaderboard_ids.containsKey(leaderboard_id);
	}
	
	protected final void loadBackgroundMusic(String sMusicFolderPath)
	{
		if(m_audioPool != null)
			m_audioPool.musicLoad(this, sMusicFolderPath);
	}
    
	public void loadInsideWebView(String content, String base_url){
		loadInsideWebView(m_webView, content, base_url);
	}
	
	
	/**
	 * Parses params as "key:value" pairs separated by ';'. For example, "level:3;mode:hard" gives
	 * level=3 and mode=hard. Pairs with an empty key or value are dropped, pieces after the second
	 * in a pair are ignored, and "" yields no attributes. Each enabled sink is called separately
	 * and only RejectedExecutionException is caught.
	 */
	public void logAnalitycsEvent(String event_name, String params)
	{
		String codeEventName = event_name;
		boolean is_answers_enabled = Fabric.isInitialized() && Answers.getInstance() != null;
		boolean is_facebook_enabled= m_facebook_logger != null;
		boolean is_firebase_enabled = m_firebase_analytics != null;
		
		Bundle firebase_params = null;
		if(is_firebase_enabled)
			firebase_params = new Bundle();
		CustomEvent answers_cl = null;
		if(is_answers_enabled)
			answers_cl = new CustomEvent(event_name);
		Map<String, String> map = new HashMap<String, String>();
		String[] args = params.split(";");
		for(String arg: args)
		{
			String[] keyOrValue = arg.split(":");
			String key = null;
			String val = null;
			for(String word : keyOrValue) {
				if(word.endsWith(":")) {
					word = word.substring(0, word.length() - 1);
				}
				if (key == null) {
					key = word;
				} else if(val == null) {
					val = word;
				}
			}
			if(key != null && val != null && !key.isEmpty() && !val.isEmpty())
			{
				map.put(key, val);
				if(firebase_params != null)
					firebase_params.putString(key, val);
				if(answers_cl != null)
					answers_cl.putCustomAttribute(key, val);
			}
		}
		
		if(is_flurry_initialized){	
			try{
				FlurryAgent.logEvent(event_name, map);
			} catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
		if(is_answers_enabled)
		{
			try{
				Answers.getInstance().logCustom(answers_cl);
			} catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
		if(is_firebase_enabled)
		{
			// Firebase names are cut to 40 characters. Facebook then receives the cut name and the
			// Firebase bundle; when Firebase is off it receives the full name and a null bundle.
			codeEventName =  cutIfLonger(event_name, 40);
			try{
				m_firebase_analytics.logEvent(codeEventName, firebase_params);
			} catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
		if(is_facebook_enabled)
		{
			try{
				m_facebook_logger.logEvent(codeEventName, firebase_params);
			} catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
	}
	
	private native void nativeOnFailedToSavePearlsToServer();
	private native void nativeOnPearlsLoadedSuccessfully(int aPearlCount);
	private native void nativeOnPearlsSavedSuccessfully(int aPearlCount);
	
	/**
	 * The score goes only to Answers. Firebase gets the level name and success as 1 or 0, and
	 * Facebook gets nothing.
	 */
	public void logAnalitycsLevelEnd(String level_name, int score, boolean success)
	{
		if(Fabric.isInitialized() && Answers.getInstance() != null)
		{	
			try{
				Answers.getInstance().logLevelEnd(new LevelEndEvent()
				.putLevelName(level_name)
				.putScore(score)
				.putSuccess(success));
			}	catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
		
		if(m_firebase_analytics != null)
		{
			Bundle params = new Bundle();
			params.putString("level_name", level_name);
			params.putLong("success", success?1:0);
			try{
				m_firebase_analytics.logEvent("level_end", params);
			}catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
	}
	
	/**
	 * Each of the three sinks gets its own event and parameter naming; Flurry is not told about
	 * level starts.
	 */
	public void logAnalitycsLevelStart(String level_name)
	{
		if(Fabric.isInitialized() && Answers.getInstance() != null)
		{		
			try {
				Answers.getInstance().logLevelStart(new LevelStartEvent()
				.putLevelName(level_name));
			}	catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}	
		
		if(m_firebase_analytics != null)
		{
			Bundle params = new Bundle();
			params.putString("level_name", level_name);
			try{
				m_firebase_analytics.logEvent("level_start", params);
			}catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
		
		if(m_facebook_logger != null)
		{
			Bundle params = new Bundle();
			params.putString("fb_level", level_name);
			try{
				m_facebook_logger.logEvent("fb_mobile_level_achieved",params);
			}    catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
	}
			
	/**
	 * Flurry only counts a page view without the name, while Firebase records the screen name
	 * against this activity.
	 */
	public void logAnalitycsMenuPageSelected(String screen_name)
	{
		if(is_flurry_initialized){
			FlurryAgent.onPageView();
		}
		if(m_firebase_analytics != null){
			try{
				m_firebase_analytics.setCurrentScreen(this, screen_name, null);
			}catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
	}
	
	/**
	 * Firebase is told only about completed tutorials, while Facebook gets both outcomes with
	 * fb_success set to 1 or 0.
	 */
	public void logAnalitycsTutorialCompletedOrFailed(String game_mode, boolean success)
	{
		if(success && m_firebase_analytics != null)
		{	
			Bundle params = new Bundle();
			params.putString("game_mode", game_mode);
			try{
				m_firebase_analytics.logEvent("tutorial_complete", params);
			}catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
		if(m_facebook_logger != null)
		{
			Bundle params = new Bundle();
			params.putString("fb_content_id", game_mode);
			params.putInt("fb_success", success?1:0);
			try{
				m_facebook_logger.logEvent("fb_mobile_tutorial_completion", params);
			} catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */} 
		}
	}
	
	//Facebook hooks for ad analytics 
	protected native boolean nativeAdsEnabled();
	protected native boolean nativeIsUserPlaying(); 
	//END AD ANALYTICS CALLBACKS

	void logAnalyticsAdImpression(String ad_type){
		// Ad impressions are reported only to Facebook.
		if(m_facebook_logger != null)
		{
			Bundle params = new Bundle();
			params.putString("ad_type", ad_type);
			try{
				m_facebook_logger.logEvent("AdImpression", params);
			}catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
	}

	public void logAnalyticsEvent(String event_name)
	{
		// An empty parameter string produces an event with no attributes.
		logAnalitycsEvent(event_name, "");		
	}
	
	public native void nativeSetChartboost(String app_id, String app_tk);
	public native void nativeChartboostDidCompleteRewardedVideo(int reward);
	public native void nativeChartboostFailedRewardedVideo();

	public void logAnalyticsEvent(String event_name, String name_1, String value_1)
	{
		// Builds the "name:value" form that logAnalitycsEvent parses, so a ':' or ';' inside a
		// name or value changes how the pair is split.
		logAnalitycsEvent(event_name, name_1 + ":" + value_1);
	}
	
	public void logAnalyticsEvent(String event_name, String name_1, String value_1, String name_2, String value_2)
	{
		logAnalitycsEvent(event_name, name_1 + ":" + value_1 + ";" + name_2 + ":" + value_2);
	}
	
	public void logAnalyticsEvent(String event_name, String name_1, String value_1, String name_2, String value_2, String name_3, String value_3)
	{
		logAnalitycsEvent(event_name, name_1 + ":" + value_1 + ";" + name_2 + ":" + value_2 + ";" + name_3 + ":" + value_3);
	}

	/**
	 * currency must be an ISO 4217 code: Currency.getInstance throws IllegalArgumentException
	 * otherwise, and only RejectedExecutionException is caught here. Answers always records the
	 * purchase as successful.
	 */
	public void logAnalyticsMoneySpent(String product_name, String currency, float amount){
		if(Fabric.isInitialized() && Answers.getInstance() != null)
		{
			try {
				Answers.getInstance().logPurchase(new PurchaseEvent()
				.putItemName(product_name)
				.putItemPrice(BigDecimal.valueOf(amount))
				.putCurrency(Currency.getInstance(currency))
				.putSuccess(true));
			}	catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}

		if(m_facebook_logger != null)
		{
			Bundle params = new Bundle();
			params.putString("fb_content", product_name);
			try{
				m_facebook_logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), params);
			}catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
	}
	
	/**
	 * Reported to Firebase and Facebook under their own event and parameter names.
	 */
	public void logAnalyticsUnlockedAchievement(String achievement_id){
		if(m_firebase_analytics != null)
		{
			Bundle params = new Bundle();
			params.putString("achievement_id", achievement_id);
			try{
				m_firebase_analytics.logEvent("unlock_achievement", params);
			}catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
		if(m_facebook_logger != null)
		{
			Bundle params = new Bundle();
			params.putString("fb_content", achievement_id);
			try{
				m_facebook_logger.logEvent("fb_mobile_achievement_unlocked", params);
			}catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
	}
	
	/**
	 * Only Firebase receives virtual currency spending.
	 */
	public void logAnalyticsVirtualCurrencySpent(String sku, String currency, float amount){
		if(m_firebase_analytics != null)
		{
			Bundle params = new Bundle();
			params.putString("item_name", sku);
			params.putString("virtual_currency_name", currency);
			params.putFloat("value", amount);
			try{
				m_firebase_analytics.logEvent("spend_virtual_currency", params);
			}catch(java.util.concurrent.RejectedExecutionException e){/* Catch rare crush */}
		}
	}
	
	private native void nativeOnRequestPermissionsResult(int requestCode, String permission, boolean granted);
	protected native void nativeShowPermissionRequestExplanation(String permission, int requestCode);
	public boolean makeSurePermissionIsGranted(String permission){
		// Returns true when nothing has to be asked; see the two-argument overload.
		return makeSurePermissionIsGranted(permission, PERMISSION_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int request_code, int result_code, Intent aIntent) {
		// ShareSupport consumes the results it recognises; every other result goes to the default
		// handling.
		if(m_share_support != null && m_share_support.onActivityResult(request_code, result_code, aIntent))
			return;
		super.onActivityResult(request_code, result_code, aIntent);
	}

	/**
	 * Adds a hidden, full-screen WebView with JavaScript enabled over the content, built on the UI
	 * thread. When a subclass disables the web view, m_webView stays null, and every web method
	 * checks for that.
	 */
	public void onAfterInit() {
		final Activity activity = this;
		this.runOnUiThread(new Runnable() {
	        public void run() {
	        	
	        	if(!inner_disable_web_view()){
	    			
	    			m_webView = new WebView(activity);
	    			m_webView.setId(View.NO_ID);
	    			m_webView.getSettings().setJavaScriptEnabled(true);
	    			m_webViewClient = createWebClient();
	    			m_webView.setWebViewClient(m_webViewClient);
	    			m_webView.setVisibility(View.GONE);
	    			addContentView(m_webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    		}
	        }
	    });
	}
	
	/**
	 * Root window insets are available only once the window is attached, so the cutout is captured
	 * here on API 28 and later.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
			Window window = getWindow();
			View decor_view = window.getDecorView();
            WindowInsets insets = decor_view.getRootWindowInsets();
            m_displayCutout = insets.getDisplayCutout();
		}
	}
	
	/**
	 * Both transient and permanent focus loss pause music, and a gain resumes it. Other values,
	 * such as a duck request, leave playback unchanged.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			musicFocusGained = false;
			if(m_audioPool!=null)
				m_audioPool.musicPause();
		}
		else if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			musicFocusGained = true;
			if(m_audioPool!=null)
				m_audioPool.musicResume();
		}
		else if(focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			musicFocusGained = false;
			if(m_audioPool!=null)
				m_audioPool.musicPause();
		}
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Analytics start before super.onCreate; this reads R_APP_FLURRY_ID, so that id must
		// already be assigned.
		initAnalytics();
		//LOADING_TIME_TAG
		before_on_create_time = System.currentTimeMillis();
		UncaughtExceptionHelper.register(this);
		
		super.onCreate( savedInstanceState );
		// Keeps the screen on for the whole lifetime of this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		ensureFullScreenWithImmersiveNavBar(true);
		
	    try{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = Integer.toString(packageInfo.versionCode);
	    } catch (Exception e) {
		}
	    
	    // Computed before the GL surface exists because the layout listener and touch handling use
	    // the aspect.
	    recalculateScreenResolutionChangeAspect();

		//Audio init
		m_audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// Audio focus is requested only when no other app is playing music; otherwise
		// musicFocusGained stays false until a later request succeeds.
		musicFocusGained = false;
		boolean isAlreadyPlaying = m_audioManager.isMusicActive();
		if(!isAlreadyPlaying) {
			requestAudioFocus();
		}
		//Sensor init
		m_sensorManager    = (SensorManager)getSystemService(SENSOR_SERVICE);
		m_accelerometer    = m_sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
		m_magnetic         = m_sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
		// Screen receiver - used to stop music when screen was turned off
		m_screenReceiver   = new ScreenReceiver(this);
		// onPause unregisters this receiver and onResume registers it again.
		registerReceiver(m_screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		
		m_sysLanguageReceiver = new BroadcastReceiver() {
		      @Override
		      public void onReceive(Context context, Intent intent) {
		    	  String sysLanguage = getCurrentLanguageTagStr();
		    	  nativeOnSystemLanguageSelected(sysLanguage);
		      }
		  };
		// Locale changes are sent to native code as a tag such as "en-US".
		registerReceiver(m_sysLanguageReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

		m_connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Load audio pool thread
		m_audioPool = new AudioPoolThread();
		m_audioPool.start();
		// Create our renderer instance
		m_renderer = createGameRenderer();
		// Init main surface
		m_glSurfaceView = new GLSurfaceView(getApplication());
       
		m_glSurfaceView.setRenderer(m_renderer);
		// Asks GLSurfaceView to keep the EGL context across pause, so GL resources need not be
		// rebuilt on resume.
		m_glSurfaceView.setPreserveEGLContextOnPause(true);
		
		//Manually request window size update
		m_glSurfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {	
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
					// The surface buffer is fixed at the view size times the aspect, so GL renders
					// at reduced resolution and the system scales the result. For example, a
					// 1080x1920 view with aspect 0.6667 gets a 720x1280 buffer.
					if(v != null)
					{
						PointF scale = screenResolutionChangeAspect();
						GLSurfaceView view = (GLSurfaceView)v;
						float resolution_width  = (right - left) * scale.x;
						float resolution_height = (bottom - top) * scale.y;
						view.getHolder().setFixedSize((int)resolution_width, (int)resolution_height);
					}
				}
		});
		
		// Frame pacing uses ChoreographerThread only in this case; the other case relies on
		// switching the render mode in onPause and onResume.
		if(!RuntimeConfiguration.BUILD_TYPE_AMAZON && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			m_choreographer_thread = new ChoreographerThread(m_glSurfaceView);
			m_choreographer_thread.start();
		}
        setContentView( m_glSurfaceView );
        
        
        //Create and add splash screen (as overlay)
        m_splashRelativeLayout = new RelativeLayout( this );
		ImageView imageView = new ImageView ( this );
        m_splashRelativeLayout.setBackgroundColor( Color.BLACK );
		
		int splash_res = getResources().getIdentifier( "splash", "mipmap", getPackageName() );
		if(splash_res!=0){
		    imageView.setImageResource(splash_res);
		} else {
			int default_2x_res = getResources().getIdentifier( "default_2x", "drawable", getPackageName() );
			if(default_2x_res!=0)
				imageView.setImageResource(default_2x_res);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        m_splashRelativeLayout.addView(imageView, params);
        
        addContentView( m_splashRelativeLayout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        
        m_fontRenderer = new FontRenderer();
        
		// The helper is sized with the native unpacked asset size and chooses where data goes; its
		// path becomes m_gameDataPath.
		m_storage_helper = new StorageHelper(this, nativeGetAssetsUnpackedSize());
		m_gameExternalStorageDataPath = m_storage_helper.getPathOnExternalStorage();
        m_gameDataPath = m_storage_helper.getPathOnStorage();
        m_gameWriteablePath = this.getBaseContext().getFilesDir().getPath();
        m_gameAPKPath = this.getBaseContext().getPackageResourcePath();

        final GameActivityBaseCore game_activity = this;
        m_file_download_manager = new TinyFileDownloadManager(this);
        // The thread blocks until onPostResume signals, then posts performHeavyInit to the UI
        // thread, because that method adds views to the splash.
        Runnable heavy_init_task  = new Runnable() {
			
			@Override
			public void run() {
				//Block task until UI thread will be ready
				m_can_start_heavy_init.doWait();
				//UI thread is ready
				runOnUiThread(new Runnable(){
					public void run()
					{
						game_activity.performHeavyInit(m_storage_helper);
					}
				});
			}
		};
		Thread init_thread = new Thread(heavy_init_task);
		init_thread.start();
	}
	
	@Override
	protected void onDestroy ()
	{
		// Audio and WebView teardown errors are swallowed so the rest of the shutdown still runs.
		try{
			if(m_audioPool != null)
				m_audioPool.reset();
		} catch(Throwable t){}
		try {
			if(m_webView != null)
			{
				m_webView.removeAllViews();
				m_webView.destroy();
			}
		}catch(Throwable t){}
		m_webView = null;
		m_audioPool = null;
		super.onDestroy();
		System.gc();
		
		if(isReady())
		{
			m_isReady = false;
			m_isReady2Init = false;
			m_heavy_init_performed = false;
		}
		
		// Native teardown is queued on the GL thread; the process is killed right afterwards, so
		// the next launch starts with fresh static fields and reloaded native libraries.
		m_glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnGameActivityDestroy();
			}
		});
		
		//Just force kill the process.
		System.runFinalization();
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Acts only when the subclass's needToForceFullscreen returns true. Removing the pending task
	 * first means a burst of calls produces one run, delay ms after the last call.
	 */
	private void forceFullScreen(int delay)
	{
		if(needToForceFullscreen())
		{
			m_forceFullScreenHandler.removeCallbacks(task_ForceFullscreen);
			m_forceFullScreenHandler.postDelayed(task_ForceFullscreen, delay);
		}
	}
	
	/**
	 * Runs on the UI thread and only once. With too little space it shows the quit dialog and
	 * returns before starting the worker, so the game never initialises.
	 */
	private void performHeavyInit(StorageHelper aStorageHelper)
	{
		if(m_heavy_init_performed)
			return;
		
    	m_heavy_init_performed = true;
    	
    	m_gameDataManager = new GameDataManager( this, versionCode, getAssets() );
    	
    	// Extraction is needed only when native code reports a positive file count and the assets
    	// are not already copied to the data path.
    	m_dataNeedsToBeExtracted = nativeGetAssetsFileNumber() > 0 && m_gameDataManager.assetsAlreadyCopied( m_gameDataPath ) == false;
    	if(m_dataNeedsToBeExtracted)
    	{
    		if (!aStorageHelper.isNecessarySpaceAvailable())
			{ 
        		exitWithNotEnoughAvailableSpaceError(aStorageHelper);
				return;
			}
    		
    		m_progressBar = new ProgressBar( this, null, android.R.attr.progressBarStyleHorizontal );
    		
    		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, 
    			RelativeLayout.LayoutParams.WRAP_CONTENT
    		);
    		layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM );
    		// Margins and height are raw pixels: a 14 px bar at the bottom of the splash, 60 px in
    		// from each side.
    		layout_params.leftMargin   = 60;
    		layout_params.rightMargin  = 60;
    		layout_params.bottomMargin = 10;
    		layout_params.height       = 14;
    		m_splashRelativeLayout.addView(m_progressBar, layout_params);

    		//Custom progress and background drawables
    		ProgressBar aProgressBar = m_progressBar; 
    		{
				// Both layers share the same rounded shape. The filled one is wrapped in a
				// ClipDrawable so its left part is revealed in proportion to the progress level;
				// the outlined one is the background.
				float[] radii = new float[]{5,5,5,5,5,5,5,5};
				ShapeDrawable green = new ShapeDrawable(new RoundRectShape(radii, null, null));
				green.getPaint().setColor(Color.parseColor("#D04E02"));
				green.getPaint().setStyle(Paint.Style.FILL);
				green.getPaint().setStrokeWidth(3);
				ClipDrawable clip = new ClipDrawable(green, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				aProgressBar.setProgressDrawable(clip);
				
				ShapeDrawable progressBack = new ShapeDrawable(new RoundRectShape(radii, null, null));
				progressBack.getPaint().setColor(Color.parseColor("#D04E02"));
				progressBack.getPaint().setStyle(Paint.Style.STROKE);
				progressBack.getPaint().setStrokeWidth(3);
				aProgressBar.setBackgroundDrawable(progressBack);
				
    		}
    	}
        // Background worker: it copies assets if still needed, fills the sound map and preloads
        // music (the subclass's preloadAllMusic runs on this thread), then sets m_isReady2Init for
        // drawFrame.
        new Thread( 
        	new Runnable(){
	    		public void run()
	    		{ 			
	    			if(m_gameDataManager.assetsAlreadyCopied( m_gameDataPath ) == false) 
	    				m_gameDataManager.copyAssetsToInternalStorage( m_gameDataPath, getString(R_APP_DATA_PATH) ); 
	    			fillSoundsMap();
					preloadAllMusic();
	    			m_isReady2Init = true;
	    		}
	    	}
        ).start();
    }
	
	/**
	 * Limits the shorter display side to 720 px. For example, 1080x2340 gives 720/1080 = 0.6667 on
	 * both axes; a display whose shorter side is 720 or less keeps (1,1). Only onCreate calls
	 * this.
	 */
	private void recalculateScreenResolutionChangeAspect(){
		Point screen_size = getDisplaySize();
		int displaySide = (screen_size.x > screen_size.y)?screen_size.y:screen_size.x;
		final float MAX_SIDE_VALUE = 720f;
		float aspect = 1;
		if(displaySide > MAX_SIDE_VALUE){
			aspect = MAX_SIDE_VALUE / displaySide;
			this.m_screen_resolution_change_aspect.x = aspect;
			this.m_screen_resolution_change_aspect.y = aspect;
		}
	}
	
	@Override
	public void onFileExtracted(){
	
		// The total is read once and forced to at least 1, so the division below cannot divide by
		// zero.
		if(m_assetsFileNumber == -1)
		{
			m_assetsFileNumber = nativeGetAssetsFileNumber();
			m_assetsFileNumber = Math.max(1, m_assetsFileNumber);
		}
		m_currentFileNumber++;
		// For example, 10 of 50 files gives 20; the result is clamped to 0..100 for the progress
		// bar.
		int percent = (int) (((float)m_currentFileNumber / m_assetsFileNumber) * 100);
		percent = Math.max(0, percent);
		percent = Math.min(100, percent);
		
		if(m_progressBar != null)
			m_progressBar.setProgress(percent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(isReady())
		{
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
				{
					Callable<Boolean> menu_back_callable = new Callable<Boolean>(){
						@Override
						public Boolean call() throws Exception {

							Runnable proc_native_m_back = new Runnable(){

								@Override
								public void run() {
									try{
										m_is_back_processed = nativeMenuBack();
									}
									catch(Exception ex){
										m_is_back_processed = false;
									}
										
									// Here 'this' is the runnable itself. The caller holds that
									// same monitor from before queueing until wait releases it, so
									// the GL thread cannot notify before the wait has begun.
									synchronized(this){
										this.notify();
									}
								}
								
							};
							synchronized(proc_native_m_back)
							{	
								runOnGlSurface(proc_native_m_back);
								try{
									proc_native_m_back.wait(100);
								}
								catch(InterruptedException e){
								}
							}
							// After a 100 ms timeout this returns whatever value
							// m_is_back_processed last held.
							return m_is_back_processed;
						}
					};
					BlockingUIThreadTask<Boolean> uiTask = new BlockingUIThreadTask<Boolean>(this, Boolean.FALSE, menu_back_callable, 100);
					boolean result = uiTask.execute();
					if(result)
						return true;
				}
				break;
				
				case KeyEvent.KEYCODE_MENU:
					nativeContextMenu();
					break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
        // Native code handles the low-memory signal on the GL thread; nothing happens when no GL
        // view exists.
        runOnGlSurface(new Runnable() {
            @Override
            public void run() {
		        nativeOnLowMemory();
            }
        });
	}
	
	@Override
    protected void onPause() {
		// Always releases downloads, the WebView, sensors and the screen receiver. Native pause
		// and the rendering stop happen only after the activity is ready.
		super.onPause();
		
		appInFront = false;
		
		if(m_file_download_manager != null)
        	m_file_download_manager.onPause();
		
		if(m_webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		m_webView.onPause();
		
		if(m_sensorManager != null)
		{
			m_sensorManager.unregisterListener(this, m_accelerometer);
    	    m_sensorManager.unregisterListener(this, m_magnetic);
    	    m_sensorManager.unregisterListener(this);
		}
		if(m_screenReceiver != null)
    		unregisterReceiver(m_screenReceiver);
		
		if (isReady()){
			// With rendering allowed on pause, native pause is skipped and the flag tells onResume
			// to skip nativeResume once.
			if(inner_allow_rendering_on_pause()){
				m_skipNativeResumeExecution = true;
				return;
			}
			m_glSurfaceView.queueEvent(new Runnable() {
				public void run(){
					nativePause( m_isScreenOn );
				}
			});
			
    		// Without the choreographer thread, drawing stops by switching to render-when-dirty
    		// and marking the view as not drawing.
    		if(RuntimeConfiguration.BUILD_TYPE_AMAZON || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
    		{
				runOnUiThread(new Runnable() {
					
					public void run() 
					{
						if(m_glSurfaceView.getRenderMode() != GLSurfaceView.RENDERMODE_WHEN_DIRTY)
		    			{
		    				m_glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		    				m_glSurfaceView.setWillNotDraw(true);
		    			}
					}
				});
    		}
    		else
    		{
    			if(m_choreographer_thread!=null)
    				m_choreographer_thread.pauseRendering();
    		}
		}
    }
	
	@Override
	protected void onPostResume (){
		super.onPostResume();
		
		// Releases the heavy-init thread while the activity is not yet ready; later calls leave
		// the latch set with no thread left to wait on it.
		if(!isReady())
		{
    		m_can_start_heavy_init.doNotify();
    	}
	}
	
	@Override
	public void onRequestPermissionsResult(final int request_code, 
										   String[] permissions,
	                                       int[] grantResults)
	{
		super.onRequestPermissionsResult(request_code, permissions, grantResults);
		
		// Only the first permission and result are used; an empty array gives "" and not granted.
		final String permission = permissions.length > 0? permissions[0]: "";
		final boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		switch(request_code) {
			//Email permission request
			case 25133:
			{
				if(m_emailer != null && isGranted)
					m_emailer.resend();
				break;
			}
			//Share permission request
			case 25132:
			{
				if(m_share_support != null && isGranted)
					m_share_support.retry_share();
				break;
			}
			default: break;
		}
		
		// Native code is notified after about 100 ms on the GL thread for every request code,
		// including the two handled above.
		runOnGlThreadUICritical(new Runnable(){
			@Override
			public void run() {
				nativeOnRequestPermissionsResult(request_code, permission, isGranted);
			}
		});
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Mirrors onPause: it resumes downloads and the WebView, re-registers sensors and the
		// screen receiver, and marks the screen as on. Native resume happens only when ready and
		// not skipped by onPause.
		appInFront = true;
		
		if(m_glSurfaceView!=null)
			m_glSurfaceView.setActivated(true);

		if(m_file_download_manager != null)
    		m_file_download_manager.onResume();
		
		if(m_webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		m_webView.onResume();
		
		m_scoreloopActivityDisplayed = false;
		m_isScreenOn = true;
		
		if(m_sensorManager != null)
		{
    		m_sensorManager.registerListener(this, this.m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
    	    m_sensorManager.registerListener(this, this.m_magnetic, SensorManager.SENSOR_DELAY_GAME);
		}
    	
        if(m_screenReceiver != null)
        	registerReceiver(m_screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		
		if(isReady()){
			if(!m_skipNativeResumeExecution){
				m_glSurfaceView.queueEvent(new Runnable() {
					
					@Override
					public void run() {
						nativeResume();
					}
				});
				
	    		// Without the choreographer thread, continuous rendering is restored by switching
	    		// the render mode back.
	    		if(RuntimeConfiguration.BUILD_TYPE_AMAZON || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
	    		{
		    		runOnUiThread(new Runnable() {
		    					
		    					public void run() 
		    					{
		    						if(m_glSurfaceView.getRenderMode() != GLSurfaceView.RENDERMODE_CONTINUOUSLY)
					    			{
		    							m_glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		    							m_glSurfaceView.setWillNotDraw(false);
		    						}
		    					}
		        	});
	    		}
	    		else
	    		{
	    			if(m_choreographer_thread!=null)
	    				m_choreographer_thread.resumeRendering();
	    		}
			}
			else{
				m_skipNativeResumeExecution = false;
			}	
    	}
		
		// Runs on every resume, so pending scheduled notifications are dropped whenever the game
		// comes back.
		cancelAllScheduledNotifications();
	}
    
	@Override
	public void onScreenOff()
	{
		setScreenOnState(false);
		stopBackgroundMusic();
    }
    
	public void onSensorChanged(SensorEvent event) {
		if(isReady())
		{
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
			{
				// When the configuration is portrait but the display is rotated, the axes are
				// remapped. Rotation 90 sends (y, x, z), 270 sends (y, -x, z), 0 sends values
				// unchanged and 180 sends (-x, y, z). Landscape configuration passes raw values.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					int rotation = getWindowManager().getDefaultDisplay().getRotation();
					if(rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180){
						if(rotation == Surface.ROTATION_90)
							nativeAccelerated(event.values[1], event.values[0], event.values[2]);
						else //270
							nativeAccelerated(event.values[1], -event.values[0], event.values[2]);
					}
					else{
						if(rotation == Surface.ROTATION_0)
							nativeAccelerated(event.values[0], event.values[1], event.values[2]);
						else
							nativeAccelerated(-event.values[0], event.values[1], event.values[2]);
					}
				}
				else{
					nativeAccelerated(event.values[0], event.values[1], event.values[2]);
				}
			}
			
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER || event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
				if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
					m_accelerometer_data = event.values.clone();
				else
					m_magnetic_data = event.values.clone();
				if(m_accelerometer_data != null && m_magnetic_data != null)
				{
					// getRotationMatrix returns false when the readings cannot produce a matrix,
					// for example in free fall; orientation is then not sent for that event.
					boolean isReady = SensorManager.getRotationMatrix(m_rotation_matrix, null, m_accelerometer_data, m_magnetic_data);
					if(isReady)
					{
						SensorManager.getOrientation(m_rotation_matrix, m_orientation);
						nativeOrientationChanged(m_orientation[0], m_orientation[1], m_orientation[2]);
					}
				}
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	protected void onStart() {
		// onStart runs each time the activity becomes visible, so nativeInit below is called on
		// every restart using the paths that onCreate stored.
		before_on_start_time = System.currentTimeMillis() - before_on_create_time;
		
		super.onStart();
		if(is_flurry_initialized)
		{
			String sVersionName = "0.0.0";
			try {
			    	sVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			FlurryAgent.setVersionName(sVersionName);
			FlurryAgent.onStartSession(this, getString(R_APP_FLURRY_ID));
		}
		
		String packageNames = "";
		// Package names are concatenated with no separator, for example "com.a.xcom.b.y", and
		// passed to native code as one string.
		for(ApplicationInfo app_info : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA))
			packageNames += app_info.packageName;
		
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display aDisplay = windowManager.getDefaultDisplay();
		// The larger of the display's width and height, in pixels.
		final int maxResolution = java.lang.Math.max(aDisplay.getWidth(), aDisplay.getHeight());

		boolean is_instant_app = InstantApps.isInstantApp(this);
		nativeInit(
				getAssets(), 
				m_gameDataPath, 
				m_gameWriteablePath, 
				m_gameExternalStorageDataPath, 
				packageNames, 
				maxResolution,
				is_instant_app);
	}
    
	protected byte[] readInstantCookie()
	{
		// Returns null when the PackageManagerCompat wrapper is unavailable.
		if(packageManagerCompat()!= null)
		{
			return packageManagerCompat().getInstantAppCookie();
		}
		else return null;
	}
	
	public ProductInfo getProductInfo(String sSku){
		// Default returns null; subclasses with billing can return product details.
		return null;
	}
	
	/** Called as part of the activity lifecycle when an activity is going into the background, but has not (yet) been killed */
	@Override
	protected void onStop() {
		// Sensors are released again here as well as in onPause, and native code is stopped on the
		// GL thread.
		super.onStop();
		
		if(m_sensorManager != null)
		{
			m_sensorManager.unregisterListener(this, m_accelerometer);
    	    m_sensorManager.unregisterListener(this, m_magnetic);
    	    m_sensorManager.unregisterListener(this);
		}
		
		if(is_flurry_initialized)
		{
			FlurryAgent.onEndSession(this);
		}
		
		m_glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeStop();
			}
		});
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
		// Events are always reported as consumed, and they are forwarded only once ready.
		// Coordinates are scaled by the aspect to match the smaller GL buffer; for example, x 1000
		// with aspect 0.6667 becomes 666.7.
		if(isReady())
		{
			final int action = motionEvent.getActionMasked();
			PointF point_resolution_aspect = screenResolutionChangeAspect();
			if(action == MotionEvent.ACTION_MOVE){
				// Uses the same activity monitor as the splash methods.
				synchronized(this){
					// The system recycles the event after dispatch, so the GL thread reads a copy.
					final MotionEvent moveEvent = MotionEvent.obtain(motionEvent);
					runOnGlSurface(new Runnable() {
						
						@Override
						public void run() {
							int c = moveEvent.getPointerCount();
							for(int i=0;i<c;i++){
								try{
									final float xx = moveEvent.getX(i) * point_resolution_aspect.x;
									final float yy = moveEvent.getY(i) * point_resolution_aspect.y;
									final int pointerId = moveEvent.getPointerId(i);
									nativeSendEvent(action, pointerId, xx, yy);
								}
								catch(Exception ex){
								}
							}	
							moveEvent.recycle();
						}
					});
				}
			}
			else{
				// For other actions only the pointer at the action index is sent, taken from the
				// original event before dispatch ends.
				try
				{
					final int action_index = motionEvent.getActionIndex();
					final float x = motionEvent.getX(action_index) * point_resolution_aspect.x;
					final float y = motionEvent.getY(action_index) * point_resolution_aspect.y;
					final int pointerId = motionEvent.getPointerId(action_index);
					runOnGlSurface(new Runnable() {
						
						@Override
						public void run() {
							try{
								nativeSendEvent(action, pointerId, x, y);
							}
							catch(Exception ex){
							}
						}
					});
				}
				catch(Exception ex){
				}
			}
		}
		return true;
	}
	

	@Override
	public void onTrimMemory (int level){
		super.onTrimMemory(level);
		// RUNNING_LOW and every larger level match, which includes RUNNING_CRITICAL, UI_HIDDEN and
		// the background levels.
		if(level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW){
			runOnGlSurface(new Runnable() {
		            @Override
		            public void run() {
				        nativeOnLowMemory();
		            }
		        });
		}
	}
 
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams aWndAttribs){
		super.onWindowAttributesChanged(aWndAttribs);
		// Any window attribute change can retrigger the fullscreen task after 100 ms.
		forceFullScreen(100);
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Regaining focus reapplies immersive mode and requests audio focus when native music is
		// enabled; losing focus releases audio focus.
		if(hasFocus)
			ensureFullScreenWithImmersiveNavBar(false);
		
		if(m_audioManager != null){
			if(hasFocus){
				if(nativeIsMusicEnabled() ){
					requestAudioFocus();
				}
			}
			else
				m_audioManager.abandonAudioFocus(this);
		}
	}

	public void openHTMLFile(String aDocution, boolean isLocal)
	{
		openHTMLFile(m_webView, aDocution, isLocal);
	}
	
	public void openNotificationSettings(){
		// Sets both the package and uid extras and the provider package extra, so the app's
		// notification settings screen receives the package in either form.
		final String NOTIFICATION_APP_PACKAGE_KEY = "app_package";
		final String NOTIFICATION_APP_UID_KEY = "app_uid";
		Intent intentSETTINGS  = new Intent();
		intentSETTINGS.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
		intentSETTINGS.putExtra(NOTIFICATION_APP_PACKAGE_KEY, getPackageName());
		intentSETTINGS.putExtra(NOTIFICATION_APP_UID_KEY, getApplicationInfo().uid);
		intentSETTINGS.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
		startActivity(intentSETTINGS);
	}
	
	public void pauseMusicPlayback(){
		if(m_audioPool!=null)
			m_audioPool.musicPause();
	}
	
	public void playBackgroundMusic(final String sMusicFolderPath, float volume, boolean looping) 
    {
		// Playback starts only after audio focus is granted and while the app is in front with the
		// screen on; otherwise the call is ignored.
		if(m_audioManager!=null){
			boolean result = requestAudioFocus();
			if(!result)
				return;
		}
		if(m_audioPool!=null && appInFront && m_isScreenOn)
        	m_audioPool.musicPlay(sMusicFolderPath, volume, looping); 
    }
	
	public void playSoundEffect(String sSoundFolderPath, boolean bToThePool, float leftFactor, float rightFactor)
	{
		// Does nothing when the audio thread is absent.
		if(m_audioPool!=null)
		{
			m_audioPool.soundPlay(sSoundFolderPath, bToThePool, leftFactor, rightFactor);
		}
    }
	
	public void playVideo(String url){
		// Hands the URL to any app that can view mp4 video; startActivity throws
		// ActivityNotFoundException when none exists.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/mp4");
		startActivity(intent);
	}
	
	public void purchaseStateChanged(final String sku, final int state){
		// Purchase results reach native code on the GL thread.
		runOnGlSurface(new Runnable() {
			@Override
			public void run() {
				nativeOnPurchaseStateChanged(sku, state);
			}
		});
	}
	
	public native String nativeGetGameConfigValueAsString(String key, String defaultValue);
	
	public ImageBuffer renderA8R8G8B8Text(String text, float scale, int lang, boolean vertical)
	{
		// An empty ImageBuffer is returned when no FontRenderer exists.
		if(m_fontRenderer != null)
			return m_fontRenderer.renderA8R8G8B8Text(text, scale, lang, vertical);
		else return ImageBuffer.empty();
	}
	
	/**
	 * The wrapper is created on first use and cached.
	 */
	private PackageManagerCompat packageManagerCompat()
	{
		if(m_packageManagerCompat == null)
		{
			m_packageManagerCompat = com.google.android.gms.instantapps.InstantApps.getPackageManagerCompat(this);
		}
		return m_packageManagerCompat;
	}
	
	private void pauseBackgroundMusic(boolean pause) {
        // Does nothing when the audio thread is absent.
        if(m_audioPool != null){
        	if(pause)
        		m_audioPool.musicPause();
        	else
        		m_audioPool.musicResume();
        }
		
	}
	
	protected final PointF screenResolutionChangeAspect(){
		// Returns the shared instance, not a copy, so a caller changing it would alter every later
		// scaling.
		return m_screen_resolution_change_aspect;
	}
	
	@SuppressWarnings("deprecation")
	protected boolean requestAudioFocus(){
		boolean result = m_audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED; 
		musicFocusGained = result;
		return result;
	}
	
	public void requestPermission(String permission, int request_code){	
		// The result arrives later in onRequestPermissionsResult with the same request code.
		ActivityCompat.requestPermissions(this, new String[]{permission}, request_code);
	}
	
	public void resumeMusicPlaybackIfPaused() {
		if(m_audioPool!=null)
			m_audioPool.musicResume();
	}
	
	public void runOnGlSurface(Runnable r){
		// Silently drops the task when no GL view exists.
		if(m_glSurfaceView != null)
			m_glSurfaceView.queueEvent(r);
	}

	//AsyncTask version of delayed code execution.
	public void runOnGlThreadDelayed(final Runnable task, long aTimeMillis) {
		// Sleeps on an AsyncTask background thread, then moves to the UI thread to activate the
		// view and queue the task on the GL thread. AsyncTask.execute runs tasks one at a time, so
		// two 500 ms delays requested together run the second about 1000 ms after the first
		// request.
		class DelayedExecutionTask extends AsyncTask<Runnable, Void, Void>
		{
			private long millis = 0;
			public DelayedExecutionTask(long aMillis)
			{
				millis = aMillis;
			}

			@Override
			protected Void doInBackground(Runnable... params) 
			{
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
				
				final Runnable delayed_task = params[0];
				if(m_glSurfaceView != null){
					runOnUiThread(new Runnable(){
	
						@Override
						public void run() {
							if(!m_glSurfaceView.isActivated())
								m_glSurfaceView.setActivated(true);
							m_glSurfaceView.queueEvent(delayed_task);
						}
					});
				}
				return null;
			}
		}
		new DelayedExecutionTask(aTimeMillis).execute(new Runnable[]{task});
	}
	
	public void runOnGlThreadUICritical(final Runnable task){
        // The task first waits 100 ms on the view's handler and is then queued on the GL thread,
        // so it never runs sooner than that. It is dropped when no GL view exists.
        if(m_glSurfaceView != null)
        {
        	final long THRESHOLD_TO_EXECUTE = 100; 
        	m_glSurfaceView.postDelayed(new Runnable(){
    			public void run()
    			{
    				m_glSurfaceView.queueEvent(task);
    			}
    		}, THRESHOLD_TO_EXECUTE);
        }
	}
	
	public void savePearlsToServer(final int pearls)
	{
	}
	
	public void loadPearlsFromServer()
	{
	}
	
	/**
	 * A null body is ignored. The request object is built and started on the UI thread with
	 * request type 1. Failure reaches native code immediately with false and null, while success
	 * is delivered through runOnGlThreadDelayed after 500 ms.
	 */
	public void sendJsonPOSTRequest(final String request_data, final String url)
	{
		if(request_data == null)
			return;

    	runOnUiThread( new Runnable() {
    		@Override
	        public void run(){
		    	AsyncTask<String, Void, String> request = new AsyncHttpPostJSONRequest(1, new AsyncHttpPostJSONRequest.Listener() {
					
					@Override
					public void onRequestFailed(int type) {
						if(type == 1){
				    		runOnGlSurface(new Runnable(){
				    			@Override
				    			public void run(){
				    				nativeOnJSONPostRequestCompleted(false, null);
				    			}
				    		});
						}
					}
					
					@Override
					public void onRequestSucceeded(int type, String result) {
						if(type == 1){
							final String result_fin = result;
							runOnGlThreadDelayed(new Runnable(){
				    			@Override
				    			public void run(){
				    				nativeOnJSONPostRequestCompleted(true, result_fin);
				    			}
				    		}, 500);
						}
					}
				});
		    	String url_fin = url;
		    	// A null or empty URL falls back to a fixed default endpoint.
		    	if(url_fin == null || url_fin.isEmpty())
		    		url_fin = "https://backend.example/rest";
		    	request.execute(url_fin, request_data);
	        }
		});
	}
	
	private void hideSystemUI(View origDecorView)
	{
		// Sets sticky immersive flags that hide both the navigation and status bars from API 19.
		if(isHideSystemUIWorkingProperly()){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				origDecorView.setSystemUiVisibility(
						              View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
						            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						            | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
			}
		}
	}
	
	private boolean isHideSystemUIWorkingProperly(){
		// True from API 19; getDisplaySize and hideSystemUI use it to choose their behaviour.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		    	return true;
		}
		return false;
	}
	
	public void setInAppPurchasesSupported(boolean is_supported) {
		m_isInAppPurchasesSupported = is_supported;
	}
	
	public void setMusicVolume(float value){
		if(m_audioPool!=null)
			m_audioPool.setMusicVolume(value);
	}
	
	public void setReady()
	{
		// Sets the same readiness flag that drawFrame sets after nativeInitGL.
		m_isReady = true;
	}
	
	public void setScreenOnState(boolean screen_on)
	{
		// Read by drawFrame and playBackgroundMusic.
		m_isScreenOn = screen_on;
	}
	
	public void showChartBoostInterstitialAd(){
	}
	
	public void showChartBoostVideoAd(){
	}
	
	public void showChartBoostRewardedVideoAd(){
	}

	public boolean isChartBoostInterstitialAdAvailable(){
		return false;
	}
	
	public boolean isChartBoostRewardedVideoAdAvailable(){
		return false;
	}
	
	public boolean isChartBoostVideoAdAvailable(){
		return false;
	}
	
	public void initChartboost(){
	}

	public void showHeyZapView(String placement) {
	}
	
	public void showLeaderboards() {
		showScore(LEADERBOARD, 0);
	}
	
	public void showNoInternetDialog() {
		// Both strings come from native config with fallbacks and are shown as one long Toast, in
		// two lines, on the UI thread.
		final String title = nativeGetGameConfigValueAsString("no_internet_menu_title_text", "# No Internet");
		final String msg = nativeGetGameConfigValueAsString("you_need_internet_to_perform_this_action_menu_text", "# This action requires internet connection");
		
		runOnUiThread( new Runnable() {
			
	    	public void run(){    		
	    		Toast.makeText(GameActivityBaseCore.this, title + System.getProperty("line.separator") + msg, Toast.LENGTH_LONG).show();
	    	}
		});
	}
	
	public void showPocketChangeShopView()
    {
		runOnUiThread( new Runnable() {
			public void run(){
				// Only logs an analytics event on the UI thread.
				logAnalyticsEvent("showPocketChangeShopView");
			}
		}); 
	}
	
	public void showScore(int pos, int modeID) {
	    if(isInternetAvailable())
		{
			runOnUiThread(new Runnable(){
		    	@SuppressWarnings("unused")
				public void run()
				{
				}
			}
			);
		}
	}

	public void showSpookyFullscreenBanner(String bannerData){
		if(nativeIsFree() && isInternetAvailable()){
			if(m_webView!=null && m_webView.getVisibility()!=View.VISIBLE){
				logAnalyticsEvent("fullscreenHouseBannerShown", "banner_url", bannerData);
				final String param = "file://"+m_gameDataPath+"/"+bannerData;

				runOnUiThread(new Runnable() {
					@Override
						public void run() {
							if(m_webView!=null)
							{
								m_webView.loadUrl(param);
								m_webView.setVisibility(View.VISIBLE);
							}
						}
						});
			}
			runOnUiThread(new Runnable(){
					@Override
						public void run() {
							Runnable hideRunnable = new Runnable(){
								@Override
									public void run() {
										runOnUiThread(new Runnable(){
												@Override
													public void run() {
														hideFullscreenInterstitials();
													}				
											});
									}
							};
							// Created inside a UI-thread runnable, so the handler uses the main
							// looper.
							Handler handler = new Handler();
							handler.postDelayed(hideRunnable, 7000);
						}
				});
		}
	}

	public void hideFullscreenInterstitials(){
	}
	
	public void stopAllSoundEffectsWithName(String sSoundName)
	{
		if(m_audioPool!=null)
			m_audioPool.soundStop(sSoundName);
	}
	
	public void stopBackgroundMusic()
	{
		// Releases audio focus before stopping music.
		if(m_audioManager!=null)
			m_audioManager.abandonAudioFocus(this);
		if(m_audioPool!=null)
			m_audioPool.musicStop();
	}
	
	/**
	 * Returning true keeps drawFrame drawing while paused with the screen on, and makes onPause
	 * skip native pause.
	 */
	protected boolean inner_allow_rendering_on_pause(){
		return false;
	}
	
	protected boolean inner_disable_ad_banner(){
		return false;
	}
	
	protected boolean inner_disable_scoreloop() {
		return false;
	}
	/**
	 * Returning true stops onAfterInit from creating m_webView.
	 */
	protected boolean inner_disable_web_view()
	{
		return false;
	}
	
	/**
	 * Runs on the extraction thread, before m_isReady2Init is set.
	 */
	protected abstract void preloadAllMusic();
	
	public void eraseSavedData(){
	}
	
	protected void initAchivements(){	
	}

	protected void initLeaderboards(){
	}
	
	private void initAnalytics(){
		// Every SDK is initialised unconditionally. Facebook automatic event logging is turned
		// off, so Facebook receives only the events this class sends.
		Fabric.with(this, new Crashlytics(), new Answers());
		FlurryAgent.init(this, GameActivityBaseCore.this.getString(GameActivityBaseCore.R_APP_FLURRY_ID));
    	is_flurry_initialized = true;
    	
    	FacebookSdk.sdkInitialize(this);
    	FacebookSdk.setAutoLogAppEventsEnabled(false);
    	m_facebook_logger = AppEventsLogger.newLogger(this);
    	
    	m_firebase_analytics = FirebaseAnalytics.getInstance(this);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Static Methods
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static Intent newEmailIntent(Context context, String address, String subject, String body) {
        // Subject and body are URI-encoded but the address is inserted as given. For example,
        // subject "Hi there" becomes "Hi%20there".
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + address + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)));
        return intent;
    }
	
	protected boolean needToForceFullscreen() 
	{
		return false;
	}

	private void updateBannerVisibility()
	{
		// The banner stays untouched while the splash or the WebView is showing; otherwise the two
		// native flags decide.
		if(isSplashScreenVisible())
		   return;
		if(m_webView!=null && m_webView.isShown())
		   return;
		boolean showBanner = nativeJavaBannerAdsEnabled() && nativeShouldShowBannerCurrently();
		setBannerVisible(showBanner);
	}

	/* NOTE: Supply Implement these prototypes if you need banners inside module */
	protected native boolean nativeIsFree();
	protected native boolean nativeIsExitButtonEnabled();
	protected native boolean nativeShouldShowBannerCurrently();
	protected native boolean nativeJavaBannerAdsEnabled();

	public void setBannerVisible(boolean is_visible)
	{
	}

	protected void updateInstantCookie(byte[] cookie_new)
	{
		// A cookie larger than the platform maximum is not stored. A null array throws
		// NullPointerException, so clearing goes through clearInstantCookie.
		if(packageManagerCompat()!= null)
		{
			if(cookie_new.length <= packageManagerCompat().getInstantAppCookieMaxSize())
				packageManagerCompat().setInstantAppCookie(cookie_new);
		}
	}

	/**
	 * Called from every onStart with the asset manager, the storage paths from onCreate, the
	 * installed package names, the larger display dimension and the instant-app flag.
	 */
	private native void nativeInit(
								   AssetManager manager, 
                                   String dataPath, 
                                   String writablePath,
                                   String gameExternalStorageDataPath,
                                   String packages,
                                   int maxResolution,
                                   boolean isInstant);

	private native void     nativeInitGL(int w, int h);

	private native void     nativeDrawFrame();

    private native void     nativePause(boolean screen_on_state);

    private native void     nativeYield();
    
    private native void     nativeStop();

    private native void     nativeResume();
    
    private native void     nativeSleep(long millis, boolean flag);
    
    private native void     nativeOrientationChanged(float x, float y, float z);
    
    private native void     nativeAccelerated(float x, float y, float z);
    
    private native void     nativeOnGameActivityDestroy();
    
    private native void     nativeOnLowMemory();
    
    public native void      nativeOnJSONPostRequestCompleted(boolean success, String json_data);

    protected native String[] nativeGetInAppProductsSKUs();
	protected native String[] nativeGetInAppSubscriptionsSKUs();
	protected native String[] nativeGetRegisteredNotificationTypes();
    
    protected native boolean nativeIsMusicEnabled();
    protected native boolean nativeIsInAppProductConsumable(final String sku);
    private native void   nativeOnPurchaseStateChanged(String sku, int state);
    private native void   nativeOnSystemLanguageSelected(String iso_lang_id);
    private native          int nativeGetAssetsFileNumber();
    private native          int nativeGetAssetsUnpackedSize();

    protected native void   nativeSendEvent( int motionEventAction, int pointer_id, float x, float y );
    private native void   nativeContextMenu();
    private native boolean nativeMenuBack();
    public native void nativeOnSizeChanged(int w, int h);
    private native void nativeWebViewClosed(String url); 
    
       // Control stuff
    public void    rerequestProductsDetails(){
    }

    public boolean isRunningOnWearDevice(){
    	return false;
    }
    
    public void requestPurchase(String sku){
    }
    
    public void requestSubscriptionPurchase(String sku){
    }
	
	/**
	 * A one-shot latch: doNotify sets the flag and wakes one waiter, and doWait returns once the
	 * flag is set and then clears it. A signal sent before anyone waits is therefore not lost.
	 */
	public class WaitNotify {

		//Instance can't be static
		private Object  		  m_monitor_object = new Object();//Object which used to wait
		private boolean 		  m_signal_fired   = false; 
		
		public void doNotify()
		{
			//Fire signal and wake up a waiting thread
			synchronized(m_monitor_object)
			{
				m_signal_fired = true;
				m_monitor_object.notify();
			}
		}
		
		public void doWait()
		{
			//Wait until anybody fire signal and then reset it
			synchronized(m_monitor_object)
			{
				// The loop rechecks the flag after spurious wakeups, and interrupts are ignored so
				// waiting continues.
				while(!m_signal_fired)
				{
					try
					{
						m_monitor_object.wait();
					}
					catch (InterruptedException e) {}
				}

				// Clearing the flag makes the next doWait block until another doNotify.
				m_signal_fired = false;
			}	
		}
	}
	
	public void vibrateDevice(long milliseconds){
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Skips devices without a vibrator; the duration is in milliseconds.
        if(v != null && v.hasVibrator())
        {
            v.vibrate(milliseconds);
        }
	}

	
	public boolean isWebViewShown(WebView web_view){
		boolean result = false;
		// isShown is true only when the view and all its ancestors are visible and attached to a
		// window.
		if(web_view!=null)
			result = web_view.isShown();
		return result;
	}
	
	public void loadInsideWebView(final WebView web_view, final String content, final String base_url){
		setBannerVisible(false);
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(web_view!=null)
				{	
					web_view.setVisibility(View.VISIBLE);
					if(content==null)
						return;
					String url = base_url;
					if(url == null || url.isEmpty()){
						//Invalid url, thus assume that we want to open our own file.
						url = getWritablePath();
					}
					if(url.startsWith(File.separator))
						url = "file://" + url;
					else
						url = "file://" + "/" + url;
					if(!url.endsWith(File.separator))
						url+=File.separator;
					String mime_type = null;
					String encoding = "UTF-8";
					web_view.loadDataWithBaseURL(url, content, mime_type, encoding, null);
				}
			}
		});
	}
	
	public boolean makeSurePermissionIsGranted(String aPermissionId, final int request_code_id)
	{
		// Returns true when the permission is null, when the API level is below 23 or when it is
		// already granted. Otherwise it returns false and either asks native code to explain the
		// request (about 100 ms later on the GL thread) or requests the permission directly.
		boolean result = true;
    	if(aPermissionId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
    	{
	        if (ContextCompat.checkSelfPermission(this, aPermissionId) != PackageManager.PERMISSION_GRANTED) 
	        {
	        	if(ActivityCompat.shouldShowRequestPermissionRationale(this, aPermissionId)) 
	        	{
	        		final String permission = aPermissionId;
	        		runOnGlThreadUICritical(new Runnable() {	
	        			@Override
	        			public void run() {
	        				nativeShowPermissionRequestExplanation(permission, request_code_id);
	        			}
	        		});
	            } 
	            else 
	            {
	                // Request the permission. The result will be received in onRequestPermissionResult().
	                requestPermission(aPermissionId, request_code_id);
	            }
	            result = false;
	        } 
    	}
        return result;
	}
	
	public void openHTMLFile(final WebView web_view, String aDocution, final boolean isLocal)
	{
		String adapted_docution = aDocution;
		if(isLocal){
			adapted_docution = "file://" + adapted_docution;
		}
		
		if(!isLocal && !this.isInternetAvailable()){
			showNoInternetDialog();
			return;
		}
		
		final String url2Open = adapted_docution;
		setBannerVisible(false);
		runOnUiThread(new Runnable(){
			public void run() {
				// mailto links open an email chooser, and store links open in an external app
				// brought to the front. Everything else loads in the WebView, which is only shown
				// when the URL is empty.
				if(url2Open.startsWith("mailto:"))
				{
					final MailTo mt = MailTo.parse(url2Open);
					Intent intent = newEmailIntent(GameActivityBaseCore.this, mt.getTo(), mt.getSubject(), mt.getBody());
					startActivity(Intent.createChooser(intent, "Send mail..."));
				}
				else if(url2Open.startsWith("play:") ||
					    url2Open.startsWith("market:")||
					    url2Open.startsWith("https://play.google.com/")||
					    url2Open.startsWith("http://play.google.com/"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setData(Uri.parse(url2Open));
					startActivity(intent);
				} 
				else
				{
					if(web_view!=null)
					{	
						web_view.setVisibility(View.VISIBLE);
						if(!url2Open.isEmpty())
							web_view.loadUrl(url2Open);
					}
				}
			}
		});
	}
	
	public void submitScore(){
	    // Sends the mode and result only when a handler exists and the result is above zero.
	    if(m_ScoreSubmitHandler != null)
		{
			if(m_gameResult > 0)
			{
				Message msgObj = Message.obtain();
				msgObj.arg1 = m_gameMode;
				msgObj.arg2 = m_gameResult;
				m_ScoreSubmitHandler.sendMessage(msgObj);
			}
		}
	}
	
	public void submitScoreJNIProxy() {
		submitScore();		
	}

	public void submitAchievement(final String achievement_id, final double value) {
		

	}
}
