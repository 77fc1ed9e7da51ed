/*
 * Keeps one process-wide controller, built by init from a TellanoRunConfig. It gives the rest of
 * the platform its config values, managers, network client, database and main-thread helpers. The
 * constructor loads string resources, sets the host addresses and builds the managers in order.
 * init then publishes the instance before starting the third platforms and sending a saved install
 * referrer, both of which may call getInstance. release releases the managers and clears the
 * instance. UI helpers post to a main-looper handler, and the login methods write to the user info
 * cache and set the session's active user.
 */
package com.tellano.engine.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.widget.Toast;

import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.engine.manager.impl.ActivityManager;
import com.tellano.engine.manager.impl.InviteManagerImpl;
import com.tellano.engine.manager.impl.ShareManagerImpl;
import com.tellano.engine.manager.impl.SharedPreferencesUserInfoCache;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.entity.User;
import com.tellano.event.UserLoginEvent;
import com.tellano.manager.ExceptionManager;
import com.tellano.manager.InviteManager;
import com.tellano.manager.ShareManager;
import com.tellano.manager.TrackManager;
import com.tellano.network.NetworkClient;
import com.tellano.network.NetworkClientFactory;
import com.tellano.network.NetworkUtil;
import com.tellano.utils.DBHelper;
import com.tellano.utils.DBHelper.DBUser;
import com.tellano.utils.Debug;
import com.tellano.utils.SevengaString;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;

/**
 * The platform's core: holds the config, the managers and the shared services. init must run before
 * getInstance; after release getInstance throws until init runs again.
 */
public class TellanoController {

	/**
	 * Test-environment switch (test hosts).
	 */
	public static boolean GAME_DEBUG = false;

	/**
	 * When set, the register success page shows the bind hint.
	 */
	public static boolean register = false;

	/**
	 * Volatile, so a controller set by init on one thread is seen by getInstance on others.
	 */
	private static volatile TellanoController instance;

	public static void init(TellanoRunConfig config) {
		instance = new TellanoController(config);
		// Third platforms are built once the controller is set: their constructors may already use getInstance.
		instance.thirdPlatformManager.init(config);
		// Needs the published instance: sending the referrer goes through
		// StatisticManager.sendAction, which reads the app id, udid, language and session through
		// getInstance.
		instance.statisticManager.sendSavedReferrer(config.getContext());
	}

	/**
	 * Does nothing when not initialized, so a second call is harmless.
	 */
	public static void release() {
		if (instance != null) {
			instance.releaseManagers();
			instance = null;
		}
	}

	public static TellanoController getInstance() {
		// Read once into a local, so the null check and the return see the same value even if
		// release clears the field in between.
		TellanoController controller = instance;
		if (controller == null) {
			throw new RuntimeException("TellanoController has not init.");
		}
		return controller;
	}

	private final TellanoRunConfig config;
	/**
	 * Bound to the main looper, so everything posted through it runs on the UI thread, whichever
	 * thread posts.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final NetworkClient client;
	private final UserInfoCache userInfoCache;
	private final UserSession userSession;
	private final SystemInfo systemInfo;
	private final EventManager eventManager;
	private final StatisticManager statisticManager;
	private final ActivityManager activityManager;
	private final ThirdPlatformManager thirdPlatformManager;
	private final ShareManager shareManager;
	private final InviteManager inviteManager;
	private final ExceptionManager exceptionManager;
	private final TrackManager trackManager;
	private final DBHelper dbHelper;
	private final UserDbOpenHelper dbOpenHelper;
	private volatile JSONArray binding_arr;
	/**
	 * Only read and written inside runnables posted to mainHandler, so it is touched only on the
	 * main thread.
	 */
	private ProgressDialog progressDialog;

	private TellanoController(TellanoRunConfig config) {
		this.config = config;
		Context context = config.getContext();
		// Runs first, so SevengaString holds the resource values before any manager below is
		// built.
		loadStrings(context);
		// Set before the managers, since StatisticManager builds its send address from
		// NetworkUtil's statistic host address.
		NetworkUtil.setHostAddress(config);
		client = NetworkClientFactory.newClient();
		userInfoCache = new SharedPreferencesUserInfoCache();
		// Initialized before UserSession receives it.
		userInfoCache.init(config);
		userSession = new UserSession(userInfoCache);
		systemInfo = new SystemInfo(context);
		eventManager = new EventManager();
		statisticManager = new StatisticManager(context);
		activityManager = new ActivityManager();
		activityManager.init(config);
		thirdPlatformManager = new ThirdPlatformManager();
		shareManager = new ShareManagerImpl();
		inviteManager = new InviteManagerImpl();
		// Anonymous subclasses with no overrides, so both keep their base classes' behavior.
		exceptionManager = new ExceptionManager() {
		};
		trackManager = new TrackManager() {
		};
		dbHelper = new DBHelper();
		// Only constructed here; the database is opened on the first establishDb call.
		dbOpenHelper = new UserDbOpenHelper(context);
	}

	/**
	 * Closing dbOpenHelper also closes any database that establishDb left open.
	 */
	private void releaseManagers() {
		thirdPlatformManager.release();
		activityManager.release();
		statisticManager.release();
		userInfoCache.release();
		dbOpenHelper.close();
	}

	/**
	 * Fills every static String field of SevengaString from the string resource of the same name; a
	 * field without a resource keeps its value.
	 */
	private static void loadStrings(Context context) {
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		for (Field field : SevengaString.class.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// Skips instance fields, final fields and non-String fields. For example, a static
			// String field named title receives the text of a string resource named title in this
			// package.
			if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType() != String.class) {
				continue;
			}
			// getIdentifier returns 0 when the package has no string resource of that name, which
			// leaves the field unchanged.
			int id = res.getIdentifier(field.getName(), "string", packageName);
			if (id == 0) {
				continue;
			}
			try {
				// Lets private fields be set as well.
				field.setAccessible(true);
				field.set(null, res.getString(id));
			} catch (IllegalAccessException e) {
				// A field that cannot be set is logged, and the loop goes on with the next one.
				Debug.w(e);
			}
		}
	}

	/********************************* managers *********************************/

	public EventManager getEventManager() {
		return eventManager;
	}

	public StatisticManager getStatisticManager() {
		return statisticManager;
	}

	public ExceptionManager getExceptionManager() {
		return exceptionManager;
	}

	public ShareManager getShareManager() {
		return shareManager;
	}

	public InviteManager getInviteManager() {
		return inviteManager;
	}

	public TrackManager getTrackManager() {
		return trackManager;
	}

	public ThirdPlatformManager getThirdPlatformManager() {
		return thirdPlatformManager;
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	public UserInfoCache getUserInfoCache() {
		return userInfoCache;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public NetworkClient getClient() {
		return client;
	}

	public DBHelper getDBHelper() {
		return dbHelper;
	}

	/**
	 * An open, writable database holding DBHelper's user table; DBHelper closes it after each use.
	 */
	public SQLiteDatabase establishDb() {
		// The first call creates the database file and, through UserDbOpenHelper.onCreate, the
		// user table.
		return dbOpenHelper.getWritableDatabase();
	}

	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

	/********************************* config *********************************/

	public String getExtraAttribute(String key) {
		return config.getExtraAttribute(key);
	}

	/**
	 * The context the config was built from (the game's Activity).
	 */
	public Context getContext() {
		return config.getContext();
	}

	/**
	 * The last activity that called into the SDK, else the login activity, else the game's context.
	 */
	public Context getActiveContext() {
		// With no active activity but a login activity, the login activity is returned; with
		// neither, the game's context is returned.
		Activity activity = activityManager.getActiveActivity();
		if (activity == null) {
			activity = activityManager.getLoginActivity();
		}
		return activity != null ? activity : getContext();
	}

	public int getScreenOrientation() {
		return config.getScreenOrientation();
	}

	public String getAppId() {
		return config.getAppId();
	}

	public String getAppKey() {
		return config.getAppKey();
	}

	public String getAppLanguage() {
		return config.getLanguage();
	}

	public String getChannelId() {
		return config.getChannelId();
	}

	public int dp2px(int dp) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0, which casts to
		// 5.
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/********************************* main thread and UI *********************************/

	public void post2MainThread(Runnable r) {
		mainHandler.post(r);
	}

	public void post2MainThreadDelayed(Runnable r, long delayMillis) {
		mainHandler.postDelayed(r, delayMillis);
	}

	/**
	 * Finishes the game's activity.
	 */
	public void requestExitContext() {
		// Nothing happens when the game's context is not an Activity.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	public void showToast(final String msg) {
		post2MainThread(new Runnable() {
			@Override
			public void run() {
				// The context is chosen when the toast runs on the main thread, not when showToast
				// is called.
				Toast.makeText(getActiveContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows (or updates) the progress dialog on the active activity; callable from any thread.
	 */
	public void showProgressDialog(final String msg) {
		post2MainThread(new Runnable() {
			@Override
			public void run() {
				// A dialog that is already showing only gets the new message, so repeated calls
				// never stack dialogs.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage(msg);
					return;
				}
				Context context = getActiveContext();
				// A dialog needs a live Activity window. With only an application context or a
				// finishing activity, nothing is shown and progressDialog stays as it was.
				if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
					return;
				}
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(msg);
				// Not cancelable, so only closeProgressDialog removes it.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	public void closeProgressDialog() {
		post2MainThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Cleared even when the dialog was already hidden, so the next
					// showProgressDialog builds a fresh dialog on whichever activity is active
					// then.
					progressDialog = null;
				}
			}
		});
	}

	/********************************* login state *********************************/

	/**
	 * Saves the login in the user info cache and the session, then dispatches UserLoginEvent(0, user).
	 */
	public void notifyNormalLoginSuccess(String username, String password, String userId, String displayName, String loginToken, String userType) {
		// Saved before dispatching, so handlers, which run on the caller's thread, already find
		// the user in the session.
		User user = saveLogin(username, password, userId, displayName, loginToken, userType);
		eventManager.dispatchEvent(new UserLoginEvent(0, user));
	}

	/**
	 * Saves the upgraded account like a login; the caller dispatches the UserUpgradeEvent.
	 */
	public void notifyGuestUpgradeSuccess(String username, String password, String userId, String displayName, String loginToken, String userType) {
		saveLogin(username, password, userId, displayName, loginToken, userType);
	}

	private User saveLogin(String username, String password, String userId, String displayName, String loginToken, String userType) {
		// Writes the credentials, login info and user type to the cache, then makes a new User the
		// session's active user.
		userInfoCache.saveUsername(username);
		userInfoCache.savePassword(password);
		userInfoCache.saveLoginInfo(userId, displayName, loginToken);
		userInfoCache.saveUsertype(userType);
		User user = new User(userId, displayName, loginToken, userType);
		userSession.setActiveUser(user);
		return user;
	}

	public void notifyGuestUpgradeSuccessInformation(String userId, String loginToken) {
		userInfoCache.saveTouristUpgade(userId, loginToken);
	}

	public void notifyRegisterSuccess(String username, String password, String displayName) {
		// Only the credentials are stored; no active user is set and no event is dispatched.
		userInfoCache.saveUsername(username);
		userInfoCache.savePassword(password);
	}

	public void sendMarkToSP(boolean mark) {
		userInfoCache.saveMark(mark);
	}

	public void saveEmail(String email) {
		userInfoCache.saveEmail(email);
	}

	public void saveLastStageKey(String stageKey) {
		userInfoCache.saveLastStage(stageKey);
	}

	public void sendLastTimeLoginKey(String loginKey) {
		userInfoCache.saveLastTimeLogin(loginKey);
	}

	/**
	 * The third platforms bound to the logged-in account (items with "tp_name"), may be null.
	 */
	public void setBinding_arr(JSONArray arr) {
		binding_arr = arr;
	}

	public JSONArray getBinding_arr() {
		return binding_arr;
	}

	/**
	 * Opens DBHelper's database and creates its user table.
	 */
	private static class UserDbOpenHelper extends SQLiteOpenHelper {

		UserDbOpenHelper(Context context) {
			// Opens the database under DBHelper's name and version.
			super(context, DBHelper.DB_NAME, null, DBHelper.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates the table with DBHelper's column names: an integer _id key, text columns for
			// credentials and identity, and integer columns for login time and the saved flag.
			db.execSQL("CREATE TABLE " + DBHelper.USER_TABLE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
					+ DBUser.USERNAME + " TEXT, " + DBUser.PASSWORD + " TEXT, " + DBUser.USERID + " TEXT, "
					+ DBUser.DISPLAYNAME + " TEXT, " + DBUser.LOGINTOKEN + " TEXT, " + DBUser.USERTYPE + " TEXT, "
					+ DBUser.LOGINTIME + " INTEGER, " + DBUser.ISSAVED + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version 1 exists.
		}
	}
}
