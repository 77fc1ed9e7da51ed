/*
 * Maps game analytics calls onto the AnalyticsManager of TellanoPlatform. The constructor starts
 * platform initialization unless the shared TellanoWrapper flag already says it succeeded. The
 * init callback writes its outcome into that same flag. Only the parameterized logEvent sends
 * data: it copies named keys of the parameter map into a GameUserInfo and passes it to
 * analyticsUser or analyticsBI, chosen by event id.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.tellano.engine.TellanoPlatform;
import com.tellano.manager.AnalyticsManager;

import java.util.Hashtable;

/**
 * Analytics adapter that forwards only the events handled in logEvent with parameters to the Tellano
 * analytics manager. Every other interface method does nothing.
 */
public class AnalyticsTellano implements InterfaceAnalytics {
    private static final String LOG_TAG = "AnalyticsTellano";

    private Context mContext;

    public AnalyticsTellano(Context context) {
        Log.d(LOG_TAG, "AnalyticsTellano() ivoked!");
        mContext = context;
        
        // The flag is set only from the asynchronous callback, so each adapter built before a
        // callback arrives, or after a failed one, calls init again.
        if(!TellanoWrapper.getInstance().isInited()){
        	TellanoPlatform.init(mContext, new TellanoPlatform.PlatformInitCompleteCallback() {
    	    	@Override
    	    	public void onPlatformInitComplete(int result) {
    	    		// Any result other than SUCCESS is stored as not inited, so the next
    	    		// construction retries initialization.
    	    		switch(result){
					case TellanoPlatform.PlatformInitCompleteCallback.SUCCESS:
						TellanoWrapper.getInstance().setInited(true);
						break;
					default: 
						TellanoWrapper.getInstance().setInited(false);
						break;
    	    		}
    	    	}
    	    });
        }
        
    }

    @Override
    public void startSession() {

    }

    @Override
    public void stopSession() {

    }

    @Override
    public void setSessionContinueMillis(int millis) {

    }

    @Override
    public void setCaptureUncaughtException(boolean isEnable) {

    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public void logError(String errorId, String message) {

    }

    @Override
    public void logEvent(String eventId) {

    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
         Log.d(LOG_TAG, "logEvent( "+ eventId +", "+ paramMap +" ) invoked!");
        // A null eventId throws NullPointerException here. Ids other than the three below match no
        // branch and send nothing. A key missing from paramMap leaves its field null, because
        // Hashtable.get returns null for absent keys.
        if (eventId.equals("completed_login")) {
            AnalyticsManager.GameUserInfo gameUserInfo = new AnalyticsManager.GameUserInfo();
            gameUserInfo.gameUserName = paramMap.get("game_user_name");
            gameUserInfo.gameUserId = paramMap.get("game_user_id");
            gameUserInfo.serverId = paramMap.get("server_id");
            gameUserInfo.userId = paramMap.get("platform_user_id");
            // The time is taken in whole seconds since the epoch, so 5999 ms becomes "5" after the
            // integer division.
            gameUserInfo.registTime = String.valueOf(System.currentTimeMillis()/1000L);
            TellanoPlatform.getInstance().getAnalyticsManager().analyticsUser(0,gameUserInfo);
        } else if (eventId.equals("tutorial_step")) {
            AnalyticsManager.GameUserInfo gameUserInfo = new AnalyticsManager.GameUserInfo();
            gameUserInfo.gameUserId = paramMap.get("game_user_id");
            gameUserInfo.channelId = paramMap.get("channel");
            // The step value is read from the "num_items" key.
            gameUserInfo.firstexperienceStep = paramMap.get("num_items");
            gameUserInfo.serverId = paramMap.get("server_id");
            TellanoPlatform.getInstance().getAnalyticsManager().analyticsBI(11,gameUserInfo);
        } else if (eventId.equals("heartbeat")) {
            AnalyticsManager.GameUserInfo gameUserInfo = new AnalyticsManager.GameUserInfo();
            gameUserInfo.gameUserId = paramMap.get("game_user_id");
            gameUserInfo.channelId = paramMap.get("channel");
            gameUserInfo.serverId = paramMap.get("server_id");
            TellanoPlatform.getInstance().getAnalyticsManager().analyticsBI(12,gameUserInfo);
        }
    }

    @Override
    public void logTimedEventBegin(String eventId) {

    }

    @Override
    public void logTimedEventEnd(String eventId) {

    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

	@Override
	public String getPluginId() {
		return null;
	}
}
