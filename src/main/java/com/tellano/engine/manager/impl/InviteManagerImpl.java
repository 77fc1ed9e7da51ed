/*
 * Routes invite requests to third-party platforms and reports results as InviteEvents through the
 * event manager. Each request swaps in the caller's handler and records the caller as the active
 * activity. It then either dispatches a failure event for a disabled platform, or stores the
 * request in a static holder and forwards it to the platform.
 */
package com.tellano.engine.manager.impl;

import android.app.Activity;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.event.InviteEvent;
import com.tellano.event.handler.InviteHandler;
import com.tellano.manager.InviteManager;

import java.util.List;

public class InviteManagerImpl implements InviteManager {
	
	protected InviteHandler lastHandler;

	@Override
	public void requestInvite(Activity activity, String platformName, InviteRequest request,
			InviteHandler handler) {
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
			// Dispatches the same event code 2 that notifyInviteFailed uses.
			TellanoController.getInstance().getEventManager().dispatchEvent(new InviteEvent(2, null));
			return;
		}
		
		// The request is stored statically before forwarding, so code outside this call can reach
		// it later.
		InviteRequest.Holder.sRequest = request;
		TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName).requestInvite(request);
	}

	@Override
	public List<String> getEnabledPlatformNames() {
		return TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
	}

	@Override
	public boolean isPlatformEnabled(String platformName) {
		return TellanoController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName);
	}
	
	protected void notifyInviteSuccess(String message) {
		InviteEvent event = new InviteEvent(0, message);
		TellanoController.getInstance().getEventManager().dispatchEvent(event);
	}
	
	protected void notifyInviteFailed() {
		InviteEvent event = new InviteEvent(2, null);
		TellanoController.getInstance().getEventManager().dispatchEvent(event);
	}



}
