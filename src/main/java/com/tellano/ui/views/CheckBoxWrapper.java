package com.tellano.ui.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.tellano.utils.ResourcesUtil;

/**
 * Makes a clickable row with an image act as a check box. Each click flips the state, swaps the
 * image and calls the listener once with (null, new state).
 */
public class CheckBoxWrapper {

	protected ImageView mBox;

	protected boolean mChecked;

	protected CompoundButton.OnCheckedChangeListener mListener;

	public CheckBoxWrapper(View layout, ImageView box, boolean checked) {
		mBox = box;
		mChecked = checked;
		updateImage();
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChecked = !mChecked;
				updateImage();
				if (mListener != null) {
					mListener.onCheckedChanged(null, mChecked);
				}
			}
		});
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mListener = listener;
	}

	protected void updateImage() {
		mBox.setImageResource(ResourcesUtil.getDrawableId(mBox.getContext(),
				mChecked ? "sevenga_checkbox_checked" : "sevenga_checkbox_normal"));
	}
}
