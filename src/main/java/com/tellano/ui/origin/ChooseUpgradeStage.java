/*
 * Builds a screen offering ways to upgrade the current account: one icon per third-party platform,
 * plus a button that leads to the guest upgrade form. onCreateView collects the names of already
 * bound platforms from the controller's binding array into boundPlatforms and wires the close
 * button. initThirdPlatformLayout then sets the visibility of every button from three inputs:
 * Google support, the enabled platform list and the bound names. Each platform click passes its
 * name under "tpName" to the hosting OriginalLoginActivity's toUpgradeRemindingStage, and the
 * mSevenga button calls toGuestUpgradeStage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.utils.Debug;
import com.tellano.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChooseUpgradeStage extends Stage {

	/**
	 * Holds the "tp_name" of each binding entry. It stays empty when the controller has no binding
	 * array, and it is compared case-insensitively in initThirdPlatformLayout.
	 */
	private ArrayList<String> boundPlatforms;
	
	private ImageView mClose;
	private ImageView mFacebook;
	private ImageView mVK;
	private ImageView mGooglePlus;
	private Button mSevenga;
	private ImageView mGoogleGame;
	private TextView mText;
	private TextView mTitle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the container's layout parameters are not
		// applied to the root view.
		final View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_choose_upgrade"), null);
		// Rebuilt on every onCreateView, so names from an earlier view do not carry over.
		this.boundPlatforms = new ArrayList<String>();
		JSONArray binding_arr = TellanoController.getInstance().getBinding_arr();
		if(binding_arr != null){
			for(int i = 0; i < binding_arr.length(); i++){
				String platformName = binding_arr.optJSONObject(i).optString("tp_name");
				boundPlatforms.add(platformName);
			}
		}
		mClose = (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "choose_upgrade_stage_close_btn"));
		mClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		initThirdPlatformLayout(view);
		return view;
	}
	
	
	private void initThirdPlatformLayout(View view){

		// Stays false when the platform manager has no "GoogleGame" entry, which later hides the
		// GoogleGame icon.
		boolean isSupportGoogle= false;
		ThirdPlatform googlePlay = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		if (googlePlay != null) {
			isSupportGoogle = googlePlay.isSupportGoogle();
		}

		List<String> list =TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		LinearLayout mLoginLayout = (LinearLayout) view.findViewById(ResourcesUtil.getId(getActivity(), "login_tplogin_layout"));


		mFacebook = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_bind_facebook"));
		mGoogleGame = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_bind_googlegame"));
		mGooglePlus = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_bind_googleplus"));
		mSevenga = (Button) view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_bind_sevenga"));
		mVK = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_bind_vk"));
		
		// Every button is made visible first, so the hiding checks further down win because they
		// run last.
		mGoogleGame.setVisibility(View.VISIBLE);
		mText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_choose_upgrade_text"));
		mText.setVisibility(View.GONE);
		mTitle = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_choose_upgrade"));
		mTitle.setVisibility(View.VISIBLE);
		
		mGoogleGame.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "GoogleGame");
				((OriginalLoginActivity)ChooseUpgradeStage.this.getActivity()).toUpgradeRemindingStage(bundle);
			}});
		mFacebook.setVisibility(View.VISIBLE);
		mFacebook.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "Facebook");
				((OriginalLoginActivity)ChooseUpgradeStage.this.getActivity()).toUpgradeRemindingStage(bundle);
			}});
		mGooglePlus.setVisibility(View.GONE);
		mVK.setVisibility(View.VISIBLE);
		mVK.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("tpName", "VK");
						((OriginalLoginActivity)ChooseUpgradeStage.this.getActivity()).toUpgradeRemindingStage(bundle);
						
					}

					
					});
		mSevenga.setVisibility(View.VISIBLE);
		mSevenga.setText("绑定");
		mSevenga.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)ChooseUpgradeStage.this.getActivity()).toGuestUpgradeStage();
			}
		});

		Debug.e("", "isSupportGoogle : " + isSupportGoogle);
		// Without Google support the GoogleGame icon is hidden even when platforms are enabled.
		if(!isSupportGoogle)
	        mGoogleGame.setVisibility(View.GONE);
		// An empty enabled list hides all four platform icons but leaves the mSevenga button
		// visible.
		if(list.size()==0){
			mGoogleGame.setVisibility(View.GONE);
			mFacebook.setVisibility(View.GONE);
			mGooglePlus.setVisibility(View.GONE);
			mVK.setVisibility(View.GONE);
		}else{
			// Hide the buttons of platforms that are already bound
			if(boundPlatforms.size()>0){
				for(String item : boundPlatforms){					
					if(item.equalsIgnoreCase("VK")){					
						mVK.setVisibility(View.GONE);
					}else if(item.equalsIgnoreCase("Facebook")){					 
						mFacebook.setVisibility(View.GONE);
					}else if(item.equalsIgnoreCase("GoogleGame")){					 
						mGoogleGame.setVisibility(View.GONE);
					}else if(item.equalsIgnoreCase("Sevenga")){					 
						mSevenga.setVisibility(View.GONE);
					}
					// The threshold counts all bound entries, duplicates included, not which ones
					// they are. With Google support, bound names VK, Facebook, GoogleGame and
					// Sevenga give size 4, so every button is hidden and mText replaces the title.
					// The same test runs on each pass of the loop, but it only fires on the
					// "Sevenga" entry.
					if(isSupportGoogle && boundPlatforms.size()>=4 && item.equalsIgnoreCase("Sevenga")){
						mText.setVisibility(View.VISIBLE);
						mTitle.setVisibility(View.GONE);
					}
					// Without Google support the threshold is 3; for example, VK, Facebook and
					// Sevenga swap the title for mText.
					if(!isSupportGoogle && boundPlatforms.size()>=3 && item.equalsIgnoreCase("Sevenga")){
						mText.setVisibility(View.VISIBLE);
						mTitle.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	protected void onBack() {
		requestExit(true);
	}


	
}
