/*
 * Drives an in-app purchase through the ysdk wrappers using static state shared with the listener
 * classes. payForProduct moves to the main thread and, once logged in, getOrderId validates the
 * product, computes the coin amount and requests an order id. OrderIdListener then stores the id
 * and starts the balance query. A successful pay notification later posts the stored zone, role,
 * order and coin values to the server. An instance must be constructed first, because the statics
 * read mContext and mAdapter, and the latest construction replaces both.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.peltetra.framework.java.RSDKIAP;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class IAPOnlineTencent implements InterfaceIAP {
	
	private static final String LOG_TAG = "IAPOnlineTencent";
	/**
	 * The constructor casts its context to Activity, so passing any other Context throws
	 * ClassCastException.
	 */
	static Activity mContext = null;
	static String mZoneId;
	private static String mRoleId;
	private static IAPOnlineTencent mAdapter = null;
	private static boolean bDebug = false;
	/**
	 * Written by OrderIdListener; read by getOrderId() and the payment post.
	 */
	static String mOrderId = null;
	/**
	 * Set by getOrderId and sent with both the balance and the payment posts.
	 */
	static String mGameCoinNum;
	/**
	 * serverStatus, timer and timerCount are read and reset by TimerResponseListener.
	 */
	static String serverStatus = null;
	static Timer timer = null;
	static TimerTask timerTask = null;
	static int timerCount = 0;
	static Handler timerHandler = new TimerHandler();
	
	public IAPOnlineTencent(Context context){
		mContext = (Activity) context;
		mAdapter = this;
		// Reports SDK initialization through IAPWrapper.onPayResult with 5 on success and 6 on
		// failure.
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}
	
	/**
	 * Writes only after setDebugMode(true).
	 */
	protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg,e);
		e.printStackTrace();
	}
	
	static void addPayment(String zoneId,String saveValue,boolean isTestServer){
		PluginWrapper.runOnMainThread(new PayRunnable(zoneId, saveValue));
	}
	
	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		TencentWrapper.initSDK(mContext, cpInfo);
		if (TencentWrapper.isInited()) {
			IAPWrapper.onPayResult(mAdapter, 5, "SDK init success");
		} else {
			IAPWrapper.onPayResult(mAdapter, 6, "SDK init failed");
		}
	}
	
	/**
	 * Worked example: price "6.0" with count "0" gives count 1 and total 6.0; at a rate of 10 that
	 * is 60 coins. The cast truncates, so a product of 9.9 gives 9, and anything below 1 is raised
	 * to 1.
	 */
	private static void getOrderId(Hashtable<String, String> payInfo){
		Log.w(LOG_TAG,"pay info:" + payInfo.toString());
		String productId = payInfo.get("Product_Id");
		String productName = payInfo.get("Product_Name");
		String productPrice = payInfo.get("Product_Price");
		String productCount = payInfo.get("Product_Count");
		String roleId = payInfo.get("Role_Id");
		String roleName = payInfo.get("Role_Name");
		String serverId = payInfo.get("Server_Id");
		String extra = payInfo.get("EXT");
		String productType = payInfo.get("Product_Type");
		String coinNum = payInfo.get("Coin_Num");
		
		
		// Zone and role are stored before validation, so even a rejected request overwrites the
		// values the later posts will send.
		mZoneId = serverId;
		mRoleId = roleId;
		
		// All keys except EXT are required; missing any reports status 4 and stops before an order
		// is requested.
		if(null == productId || null == productName || null == productPrice || null == productCount
				|| null == roleId || null == roleName || null == serverId || null == productType || null == coinNum){
			payResult(4,"PRODUCTIONINFOR_INCOMPLETE");
			return;
		}
		
		if (extra == null) {
			extra = "";
		}
		// A non-numeric price or count throws NumberFormatException, which is not caught here.
		float price = Float.parseFloat(productPrice);
		
		int count = Integer.parseInt(productCount);
		if(count < 1){
			count = 1;
		}
		
		float totalPrice = price * count;
		
		int gameCoinNum = (int) (TencentWrapper.getTcRate() * totalPrice);
		
		if(gameCoinNum < 1){
			gameCoinNum = 1;
		}
		mGameCoinNum = String.valueOf(gameCoinNum);
		
		Hashtable<String, String> orderParam = IAPWrapper.formatPayRequestData
							    				(String.valueOf(totalPrice), roleId,
							    				serverId, TencentWrapper.r_pid, productId,
							    				productName, coinNum, productType,
							    				productCount, extra);
		orderParam.put("r_order_url", Wrapper.getSDKParm_r_order_url(TencentWrapper.getSDKServerName()));
		// The request is asynchronous; the flow continues in OrderIdListener.
		IAPWrapper.getPayOrderId(mContext, orderParam, new OrderIdListener());
		
		// Runs right after the request is issued, before any reply has arrived.
		RSDKIAP.getInstance().resetPayState();
		
	}
	
	/**
	 * Every outcome of the flow reaches the game through here, tagged with the adapter from the
	 * latest construction.
	 */
	static void payResult(int status,String msg){
		IAPWrapper.onPayResult(mAdapter, status, msg);
		LogD("IAPOnlineUC result : " + status + " msg : " + msg);
	}
	
	@Override
	public String getOrderId() {
		return mOrderId;
	}

	@Override
	public String getPluginId() {
		return TencentWrapper.getPluginId();
	}

	@Override
	public String getPluginVersion() {
		return TencentWrapper.getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return TencentWrapper.getSDKVersion();
	}
	
	@Override
	public void payForProduct(final Hashtable<String, String> info) {
		LogD("payForProduct invoked " + info.toString());
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// A failed init reports status 6, but execution still goes on to the login check.
				if (!TencentWrapper.isInited()) {
					payResult(6, "SDK init failed");
				}
				
				// When not logged in, only login is started and this request's info is not kept,
				// so payForProduct has to be called again after login.
				if (!TencentWrapper.isLogined()) {
					TencentWrapper.userLogin(mContext);
				} else {
					getOrderId(info);
				}
			}
		});
	}

	@Override
	public void setDebugMode(final boolean enable) {
		bDebug = enable;
		
	}
	
	static void sendPaymentResult() {
		
		// PaymentResultListener handles the server's answer to this post.
		IAPWrapper.sendPaymentToServer(mContext, getPaymentInfoToRSDKServer(), true,new PaymentResultListener());
	}
	
	public static void getTencentBalance(){
		
		PluginWrapper.runOnMainThread(new BalanceRunnable());
	}
	
	/**
	 * Builds the balance query from the login tokens plus the coin, zone and role values stored by
	 * the last getOrderId, so it must run after that call.
	 */
	static Hashtable<String, String> getBalanceInfoToRSDKServer(){
		String platform = TencentWrapper._Platform;
		Hashtable<String, String> postInfo = new Hashtable<String, String>();
		postInfo.put("server_url",
				TencentWrapper.mTcChenkBalance);
		postInfo.put("openid", TencentWrapper.r_pid);
		postInfo.put("openkey", TencentWrapper.r_token);
		postInfo.put("pay_token", TencentWrapper.mPayToken);
		postInfo.put("pf", TencentWrapper.mPf);
		postInfo.put("pfkey", TencentWrapper.mPfKey);
		postInfo.put("plat", platform);
		postInfo.put("gamecoin_num", mGameCoinNum);
		postInfo.put("rate", String.valueOf(TencentWrapper.getTcRate()));
		postInfo.put("zoneid", mZoneId);
		postInfo.put("roleid", mRoleId);
		postInfo.put("sanboxflag", TencentWrapper.mTcEnvironment);
		return postInfo;
		
	}
	
	/**
	 * Uses the same fields as the balance query, plus the notify URL and the order id. sub_channel
	 * is added only when it is neither null nor empty.
	 */
	static Hashtable<String, String> getPaymentInfoToRSDKServer(){
		String platform = TencentWrapper._Platform;
		Hashtable<String, String> postInfo = new Hashtable<String, String>();
		postInfo.put("server_url",Wrapper.getSDKParm_r_nofify_url(TencentWrapper.getSDKServerName()));
		postInfo.put("openid", TencentWrapper.r_pid);
		postInfo.put("openkey", TencentWrapper.r_token);
		postInfo.put("pay_token", TencentWrapper.mPayToken);
		postInfo.put("rayorderid", mOrderId);
		postInfo.put("pf", TencentWrapper.mPf);
		postInfo.put("pfkey", TencentWrapper.mPfKey);
		postInfo.put("plat", platform);
		postInfo.put("gamecoin_num", mGameCoinNum);
		postInfo.put("rate", String.valueOf(TencentWrapper.getTcRate()));
		postInfo.put("zoneid", mZoneId);
		postInfo.put("roleid", mRoleId);
		postInfo.put("sanboxflag", TencentWrapper.mTcEnvironment);
		
		if(!(TencentWrapper.subChannel==null) && !("".equals(TencentWrapper.subChannel))){
			postInfo.put("sub_channel", TencentWrapper.subChannel);
		}
		return postInfo;
		
	}
	
}
