/*
 * Routes share requests to third-party platforms and reports the outcome as ShareEvents through
 * the event manager. Each request swaps in the caller's handler and records the caller as the
 * active activity. A disabled platform gets a failure event at once. Otherwise the request is
 * stored in a static holder and forwarded to the platform.
 */
package com.tellano.engine.manager.impl;

import android.app.Activity;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.event.ShareEvent;
import com.tellano.event.handler.ShareHandler;
import com.tellano.manager.ShareManager;

import java.util.List;

public class ShareManagerImpl implements ShareManager {
	
	protected ShareHandler lastHandler;

	@Override
	public void requestShare(Activity activity, String platformName,
			ShareRequest request, ShareHandler handler) {
	
		// Keeps one handler registered at a time: the previous one is removed before the new one
		// is added.
		if (lastHandler != null) {
			TellanoController.getInstance().getEventManager().unRegisterEventHandler(lastHandler);
		}
		if (handler != null) {
			TellanoController.getInstance().getEventManager().registerEventHandler(handler);
			lastHandler = handler;
		}
		
		TellanoController.getInstance().getActivityManager().notifyActivityActive(activity);
		
		ThirdPlatformManager tpManager = TellanoController.getInstance().getThirdPlatformManager();
		if (!tpManager.isThirdPlatformEnabled(platformName)) {
			// Dispatches code 2 and returns without touching the platform.
			notifyPlatformDisabled();
			return;
		}
		
		// The request is stored statically before forwarding, so code outside this call can reach
		// it later.
		ShareRequest.Holder.sRequest = request;
		TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName).requestShare(request);
	}

	@Override
	public List<String> getEnabledPlatformNames() {
		return TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
	}

	@Override
	public boolean isPlatformEnabled(String platformName) {
		return TellanoController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName);
	}
	
	/**
	 * The four notify methods map outcomes to ShareEvent codes: 0 with a message for success, 1
	 * for failure, 2 for a disabled platform and 3 for an unsupported one.
	 */
	protected void notifyShareSuccess(String message) {
		ShareEvent event = new ShareEvent(0, message);
		TellanoController.getInstance().getEventManager().dispatchEvent(event);
	}
	
	protected void notifyShareFailed() {
		ShareEvent event = new ShareEvent(1, null);
		TellanoController.getInstance().getEventManager().dispatchEvent(event);
	}
	
	protected void notifyPlatformDisabled() {
		ShareEvent event = new ShareEvent(2, null);
		TellanoController.getInstance().getEventManager().dispatchEvent(event);
	}
	
	protected void notifyPlatformNotSupport() {
		ShareEvent event = new ShareEvent(3, null);
		TellanoController.getInstance().getEventManager().dispatchEvent(event);
	}

}
