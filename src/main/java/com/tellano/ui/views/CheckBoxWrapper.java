package com.tellano.ui.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.tellano.utils.ResourcesUtil;

/**
 * Makes a clickable row with an image act as a check box. Each click flips the state, swaps the
 * image and calls the listener once with (null, new state). The stages hold true while the box is
 * clear (password hidden, rules not accepted), so true shows the normal image and false the checked one.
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
				mChecked ? "sevenga_checkbox_normal" : "sevenga_checkbox_checked"));
	}
}
