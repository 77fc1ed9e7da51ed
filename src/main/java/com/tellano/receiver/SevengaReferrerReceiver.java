/*
 * Handles the install-referrer broadcast. It URL-decodes the referrer extra and reports it as an
 * "install_referrer" statistics action. It then hands the same intent to a second receiver class
 * loaded by name. If reporting throws, the referrer is stored in private SharedPreferences under
 * SP_KEY and REFERRER_KEY. Failures of the forwarding step are only logged.
 */
package com.tellano.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.Debug;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class SevengaReferrerReceiver extends BroadcastReceiver {
	
	public static final String SP_KEY = "SevengaReferrer";
	public static final int REFERRER_SP_MODE = Context.MODE_PRIVATE;
	public static final String REFERRER_KEY = "Referrer";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.i("SevengaReferrerReceiver", "Receive Intent : " + intent.getAction());
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			String referrer = intent.getStringExtra("referrer");
		    if(referrer != null){
		    	// A null extra is left as null and skips decoding.
		    	referrer = URLDecoder.decode(referrer);
		    }
		    
		    // Both the fallback SharedPreferences write and the forwarded call use the application
		    // context when one exists.
		    if(context.getApplicationContext() != null){
		    	context = context.getApplicationContext();
		    }

			if (referrer == null || referrer.length() == 0) {
				Debug.i("SevengaReferrerReceiver", "Have No Referrer.");
			} else {
				Debug.i("SevengaReferrerReceiver", "Referrer:" + referrer);
			}
			
			try {
				Map<String, String> referrerMap = new HashMap<String, String>();
				// A null or empty referrer is still reported and, if reporting fails, still saved.
				referrerMap.put("referrer", referrer);
				TellanoController.getInstance().getStatisticManager().sendActionInfo("install_referrer", referrerMap, false);
			} catch (Exception e) {
				Debug.w("SevengaReferrerReceiver", "Send Referrer throw Exceptions.Try save it.");
				Debug.w(e);
				
				SharedPreferences sp = context.getSharedPreferences(SP_KEY, REFERRER_SP_MODE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(REFERRER_KEY, referrer);
				// commit writes synchronously, so the value is stored before onReceive returns.
				editor.commit();
			}
			
			// for adjust sdk
			try {
				// Loading by reflection keeps the other receiver optional. If its class is absent,
				// the exception is caught and logged and nothing else happens.
				Class<?> adjustReferrerReceiver = Class.forName("com.adjust.sdk.ReferrerReceiver");
				Object adjustReceiverInstance = adjustReferrerReceiver.newInstance();
				Method method = adjustReferrerReceiver.getDeclaredMethod("onReceive", Context.class, Intent.class);
				method.invoke(adjustReceiverInstance, context, intent);
			} catch (Exception e) {
				Debug.w("Error when calling adjust's ReferrerReceiver");
				Debug.w(e);
			}
			
		}
	}
}
