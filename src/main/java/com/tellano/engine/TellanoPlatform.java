/*
 * Builds and holds the one facade that games use for platform services, choosing at init either
 * this class or a proxy subclass loaded by name from the config. init first sets up
 * TellanoController, then constructs the facade, whose constructor builds the user, analytics,
 * payment and toolbar managers. Other managers and event dispatch are fetched from the controller
 * on each call. The built-in path then runs an optional version check on a background thread,
 * which reports SUCCESS to the init callback when no update is needed or when checking is off.
 */
package com.tellano.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.impl.AnalyticsManagerImpl;
import com.tellano.engine.manager.impl.SevengaPaymentManagerImpl;
import com.tellano.engine.manager.impl.ToolBarManagerImpl;
import com.tellano.engine.manager.impl.UserManagerImpl;
import com.tellano.event.exevent.ActivityResultEvent;
import com.tellano.event.exevent.ActivityStartEvent;
import com.tellano.event.exevent.ActivityStopEvent;
import com.tellano.event.handler.EventHandler;
import com.tellano.manager.AnalyticsManager;
import com.tellano.manager.ExceptionManager;
import com.tellano.manager.InviteManager;
import com.tellano.manager.PaymentManager;
import com.tellano.manager.ShareManager;
import com.tellano.manager.ToolBarManager;
import com.tellano.manager.TrackManager;
import com.tellano.manager.UserManager;
import com.tellano.network.CheckVersionRequest;
import com.tellano.service.DownloadService;
import com.tellano.utils.Debug;
import com.tellano.utils.NotProguard;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton facade over TellanoController. init must run before getInstance, and getInstance throws
 * again after release.
 */
public class TellanoPlatform implements NotProguard {

	/**
	 * 初始化回调
	 */
	public static interface PlatformInitCompleteCallback extends NotProguard {

		/**
		 * Of these codes, the code here passes only SUCCESS (after the version check) and
		 * INIT_FAILED (when a proxy fails to load).
		 */
		public static final int SUCCESS = 0;
		public static final int NETWORK_FAILED = -1;
		public static final int INIT_FAILED = -2;
		public static final int WRONG_CONFIG = -3;

		/**
		 * 负数代表失败，0代表成功
		 */
		public void onPlatformInitComplete(int status);

	}

	/**
	 * 初始化平台框架
	 */
	public static void init(Context context, PlatformInitCompleteCallback listener) {
		// Reads the run configuration from the app's XML resources, then follows the same path as
		// the config overload.
		init(TellanoRunConfig.initFromXML(context), listener);
	}

	/**
	 * 初始化平台框架
	 */
	public static void init(TellanoRunConfig config, PlatformInitCompleteCallback listener) {
		// The controller is set up first because createManager reads TellanoController.getInstance.
		TellanoController.init(config);
		// For example, a value Foo loads FooPlatformProxy from the sdkproxy package by reflection.
		String extraSDK = config.getExtraAttribute("extraSDK");
		// A blank extraSDK or "Tellano" (any case) selects the built-in platform.
		if (extraSDK != null && !extraSDK.trim().equals("") && !extraSDK.equalsIgnoreCase("Tellano")) {
			try {
				// A proxy class must extend TellanoPlatform and have a (TellanoRunConfig,
				// PlatformInitCompleteCallback) constructor. Only the built-in path runs
				// checkVersion here.
				Class<?> platformClass = Class.forName("com.sevenga.engine.sdkproxy." + extraSDK + "PlatformProxy");
				// When the proxy loads, the listener is not called here, so the proxy itself must
				// report completion.
				instance = (TellanoPlatform) platformClass.getConstructor(TellanoRunConfig.class, PlatformInitCompleteCallback.class).newInstance(config, listener);
			} catch (Exception e) {
				Debug.w("TellanoPlatform", "Init SDK Failed : " + extraSDK);
				Debug.w(e);
				// Exceptions thrown by the proxy constructor also land here. After a failed load
				// instance is unchanged, which is null on a first init, so getInstance will throw.
				// The listener must not be null, or this call throws as well.
				listener.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
			}
		} else {
			// The constructor builds the managers, so a bad billingModule makes init throw
			// RuntimeException instead of reaching the listener.
			instance = new TellanoPlatform(config,listener);
			// On this path, the version check is the only place that reports completion.
			instance.checkVersion(config.enableCheckVersion());
		}
	}

	/**
	 * 清理资源
	 */
	public static void release() {
		// The controller is released even if no facade exists. Clearing instance makes later
		// getInstance calls throw until init runs again.
		TellanoController.release();
		if (instance != null) {
			instance = null;
		}
	}

	// 单例
	protected static TellanoPlatform instance = null;

	/**
	 * 获取单例
	 */
	public static TellanoPlatform getInstance() {
		if (instance == null) {
			throw new RuntimeException("TellanoPlatform has not init.");
		}
		return instance;
	}

	/********************************* 主类 *********************************/
	/**
	 * 主构造函数
	 */
	protected TellanoPlatform(TellanoRunConfig config,PlatformInitCompleteCallback callback) {
		this.callback = callback;
		// createManager reads the controller that init has already set up, and a subclass may
		// override it to supply its own managers.
		createManager();
	}
	
	/**
	 * 弹活动开启事件
	 */
	public void onActivityStart() {
		// Each lifecycle call dispatches a new event object on the controller's event manager.
		TellanoController.getInstance().getEventManager().dispatchEvent(new ActivityStartEvent());
	}

	/**
	 * 弹活动结束事件
	 */
	public void onActivityStop() {
		TellanoController.getInstance().getEventManager().dispatchEvent(new ActivityStopEvent());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		TellanoController.getInstance().getEventManager().dispatchEvent(new ActivityResultEvent(requestCode, resultCode, data));
	}

	/**
	 * 注册事件回调
	 */
	public void registerEventHandler(EventHandler eventHandler) {
		TellanoController.getInstance().getEventManager().registerEventHandler(eventHandler);
	}

	/**
	 * 取消注册事件回调
	 */
	public void unRegisterEventHandler(EventHandler eventHandler) {
		TellanoController.getInstance().getEventManager().unRegisterEventHandler(eventHandler);
	}

	/**
	 * 上传统计日志
	 */
	public void sendActionInfo(String position, String name, Map<String, String> valueMap) {
		// The caller's map is flattened into one JSON string under event_detail. For example,
		// {level=3} is sent as event_detail={"level":"3"}.
		JSONObject jsonObject = new JSONObject(valueMap);
		Map<String, String> map = new HashMap<String, String>();
		map.put("event_detail", jsonObject.toString());
		TellanoController.getInstance().getStatisticManager().sendActionInfo(position, name, map);
	}

	/********************************* 各项管理类 *********************************/
	public UserManager getUserManager() {
		// The user, payment, toolbar and analytics managers are fields built once per facade. The
		// rest are fetched from the controller on every call, so they follow its current state.
		return this.userManager;
	}

	public ExceptionManager getExceptionManager() {
		return TellanoController.getInstance().getExceptionManager();
	}

	public ShareManager getShareManager() {
		return TellanoController.getInstance().getShareManager();
	}

	public InviteManager getInviteManager() {
		return TellanoController.getInstance().getInviteManager();
	}

	public PaymentManager getPaymentManager() {
		return this.paymentManager;
	}

	public ToolBarManager getToolbarManager() {
		return toolbarManager;
	}

	public TrackManager getTrackManager() {
		return TellanoController.getInstance().getTrackManager();
	}

	public AnalyticsManager getAnalyticsManager() {
		return analyticsManager;
	}
	


	/********************************* 各项管理类Controller *********************************/
	protected UserManager userManager;
	/**
	 * Set by createManager, and a subclass may replace any of them.
	 */
	protected PaymentManager paymentManager;
	protected ToolBarManager toolbarManager;
	protected AnalyticsManager analyticsManager;
	/**
	 * Kept for checkVersion, which reports SUCCESS through it from outside the init call.
	 */
	protected PlatformInitCompleteCallback callback;

	/**
	 * 创建各个模块的管理类
	 */
	protected void createManager() {
		this.userManager = new UserManagerImpl();
		this.analyticsManager = new AnalyticsManagerImpl();
		String extraBillingModule = TellanoController.getInstance().getExtraAttribute("billingModule");
		// A blank billingModule or "Tellano" (any case) selects SevengaPaymentManagerImpl.
		if (!TextUtils.isEmpty(extraBillingModule) && !extraBillingModule.equalsIgnoreCase("Tellano")) {
			try {
				// For example, a billingModule of Foo loads FooPaymentManagerImpl from the billing
				// package, which needs an accessible no-argument constructor for newInstance.
				Class<?> paymentManagerClass = Class.forName("com.sevenga.engine.billing." + extraBillingModule + "PaymentManagerImpl");
				this.paymentManager = (PaymentManager) paymentManagerClass.newInstance();
			} catch (Exception e) {
				Debug.w(e);
				// A failed load is fatal: the exception leaves the constructor and, on the
				// built-in path, leaves init too.
				throw new RuntimeException("Cannot init BillingModule : " + extraBillingModule);
			}
		} else {
			this.paymentManager = new SevengaPaymentManagerImpl();
		}
		// Built last, with the controller's current Context.
		this.toolbarManager = new ToolBarManagerImpl(TellanoController.getInstance().getContext());
	}

	protected void checkVersion(boolean check) {
		if (check) {
			// The check and its connect call run on their own thread, so init returns at once.
			new Thread() {
				@Override
				public void run() {
					new CheckVersionRequest() {
						@Override
						protected void onNewVersion(final JSONObject json) {
							Debug.w("onNewVersion : " + json);
							// Dialogs need the main thread, so the result is posted there and
							// shown with the controller's Context.
							TellanoController.getInstance().post2MainThread(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(TellanoController.getInstance().getContext()).setTitle("检查更新").setMessage("检查到新版本,现在进行更新吗?").setPositiveButton("更新", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Context context = TellanoController.getInstance().getContext();
											Intent intent = new Intent(context, DownloadService.class);
											// The update details from the server reply go to
											// DownloadService as string extras, and optString
											// gives an empty string for a missing key.
											intent.putExtra("download_url", json.optString("download_url"));
											intent.putExtra("size", json.optString("size"));
											intent.putExtra("version_name", json.optString("version_name"));
											intent.putExtra("version_code", json.optString("version_code"));
											intent.putExtra("description", json.optString("description"));
											context.startService(intent);
											// Both buttons end in requestExitContext, so the init
											// callback is not called once a newer version is
											// reported.
											TellanoController.getInstance().requestExitContext();
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											TellanoController.getInstance().requestExitContext();
										}
									}).create().show();
								}
							});
						}

						@Override
						protected void onLastestVersion() {
							Debug.i("onLastestVersion");
							// Only an up-to-date result reports SUCCESS, on whatever thread
							// CheckVersionRequest calls back on.
							callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
						}

						@Override
						protected void onCheckVersionFailed(int errorCode, String errorMessage) {
							Debug.i("onCheckVersionFailed : " + errorCode);
							// A failed check shows a dialog whose single button requests exit, and
							// the init callback is not called on this path.
							TellanoController.getInstance().post2MainThread(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(TellanoController.getInstance().getContext()).setTitle("检查更新").setMessage("检查更新失败.").setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											TellanoController.getInstance().requestExitContext();
										}
									}).create().show();
								}
							});
						}
					}.connect();
				}
			}.start();
		} else {
			// With checking off, SUCCESS is still delivered from a new thread, so the callback
			// never runs inside init itself.
			new Thread() {
				@Override
				public void run() {
					callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
				}
			}.start();
		}
	}
}
