/*
 * Base fragment for the login-flow screens, all assumed to be hosted by OriginalLoginActivity,
 * since several helpers cast getActivity() to it. Subclasses override the empty hooks and share
 * the helpers. The validators show an error and return false when VerifyUtil returns a message,
 * and return true when it returns null. showErrorMessage pairs a toast with the activity's shake.
 * requestExit optionally sends cancel events, then tears down the dialog and the activity.
 */
package com.tellano.ui.origin;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.UserUpgradeEvent;
import com.tellano.utils.VerifyUtil;

public abstract class Stage extends Fragment
{
	public void onDropDown()
	{}
	
	protected void onBack()
	{}
	
	protected void shake()
	{
		if (getActivity() != null)
		{
			OriginalLoginActivity loginActivity = (OriginalLoginActivity) getActivity();
			loginActivity.shake();
		}
	}
	
	protected void onChooseBack()
	{
	}
	
	protected Stage getLastStage()
	{
		// Dereferences getActivity() without a check, so it must only be called while the fragment
		// is attached.
		return ((OriginalLoginActivity) getActivity()).lastStage;
	}
	
	/**
	 * True sends UserLoginEvent and UserUpgradeEvent, both with code 1, before closing. The
	 * progress dialog is closed in either case, and the activity is finished only if the fragment
	 * is still attached.
	 */
	protected void requestExit(boolean cancel)
	{
		Log.e("", "dlhkfasjdkhfkasjhfasfkasj==================000000000000000");
		if (cancel)
		{
			Log.e("", "dlhkfasjdkhfkasjhfasfkasj==================1111111111111111");
			TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
			TellanoController.getInstance().getEventManager().dispatchEvent(new UserUpgradeEvent(1, null));
		}
		TellanoController.getInstance().closeProgressDialog();
		if (getActivity() != null)
		{
			getActivity().finish();
			
		}
	}
	
	/**
	 * The same pattern holds for each validator: a null message from VerifyUtil means valid,
	 * anything else is shown to the user and yields false.
	 */
	protected boolean validUsername(String newusername)
	{
		String msg = VerifyUtil.verifyUsername(newusername);
		if (msg != null)
		{
			showErrorMessage(msg);
			return false;
		}
		return true;
	}
	
	protected boolean validPassword(String newpassword)
	{
		String msg = VerifyUtil.verifyPassword(newpassword);
		if (msg != null)
		{
			showErrorMessage(msg);
			return false;
		}
		return true;
	}
	
	protected boolean validDisplayName(String newdisplayname)
	{
		String msg = VerifyUtil.verifyDisplayName(newdisplayname);
		if (msg != null)
		{
			showErrorMessage(msg);
			return false;
		}
		return true;
	}
	
	protected boolean validEmail(String email)
	{
		String msg = VerifyUtil.verifyEmail(email);
		if (msg != null)
		{
			showErrorMessage(msg);
			return false;
		}
		return true;
	}
	
	protected void showErrorMessage(String errorMessage)
	{
		TellanoController.getInstance().showToast(errorMessage);
		// shake does nothing once the fragment is detached, but the toast is still shown through
		// the controller.
		this.shake();
	}
}
