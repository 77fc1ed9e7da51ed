/*
 * Adds focus-dependent left icons, a clear button and a timed alert marker to an existing
 * EditText. The constructor picks an icon pair from the field's tag. It then installs a text
 * watcher, a focus listener and a click listener that together show the clear button only while
 * the field has focus and holds text; alert overrides that rule for a while.
 */
package com.tellano.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.ResourcesUtil;

public class EditTextWrapper {

	protected EditText mEditText;

	protected ImageView mAlertImage;

	protected ImageView mClearImage;

	// 未获得焦点时的图标
	protected Drawable normalIcon;

	// 获得焦点时的图标
	protected Drawable selectedIcon;

	public EditTextWrapper(EditText edit, ImageView clearImage, ImageView alertImage) {
		mEditText = edit;
		mClearImage = clearImage;
		mAlertImage = alertImage;

		// 设置当前EditText的样式
		String type = (String) mEditText.getTag();
		Resources res = edit.getResources();
		// The tag chooses the icons: username_old, password, email, guest or username; a null or
		// unknown tag leaves both icons null, so the field gets no left drawable.
		if (type != null) {
			// Resource ids are looked up through the controller's active context, while the
			// drawables come from the EditText's own resources.
			Context context = TellanoController.getInstance().getActiveContext();
			if (type.equals("username_old")) {
				normalIcon = res.getDrawable(ResourcesUtil.getDrawableId(context, "sevenga_icon_username_normal"));
				selectedIcon = res.getDrawable(ResourcesUtil.getDrawableId(context, "sevenga_icon_username_selected"));
			} else if (type.equals("password")) {
				normalIcon = res.getDrawable(ResourcesUtil.getDrawableId(context, "sevenga_icon_password_normal"));
				selectedIcon = res.getDrawable(ResourcesUtil.getDrawableId(context, "sevenga_icon_password_selected"));
			} else if (type.equals("email")) {
				normalIcon = res.getDrawable(ResourcesUtil.getDrawableId(context, "sevenga_icon_mail_normal"));
				selectedIcon = res.getDrawable(ResourcesUtil.getDrawableId(context, "sevenga_icon_mail_selected"));
			} else if (type.equals("guest")) {
				normalIcon = res.getDrawable(ResourcesUtil.getDrawableId(context, "geust_logo_icon"));
				selectedIcon = res.getDrawable(ResourcesUtil.getDrawableId(context, "geust_logo_icon"));
			}
			else if (type.equals("username")) {
				normalIcon = res.getDrawable(ResourcesUtil.getDrawableId(context, "sevenga_icon_name"));
				selectedIcon = res.getDrawable(ResourcesUtil.getDrawableId(context, "sevenga_icon_name"));
			}

		}
		// Bounds are required because setCompoundDrawables draws with each drawable's bounds, not
		// its intrinsic size; both icons become 24 dp squares.
		int iconsize = TellanoController.getInstance().dp2px(24);
		if (normalIcon != null) {
			normalIcon.setBounds(0, 0, iconsize, iconsize);
		}
		if (selectedIcon != null) {
			selectedIcon.setBounds(0, 0, iconsize, iconsize);
		}

		mEditText.setCompoundDrawables(normalIcon, null, null, null);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Applies the same rule as the focus listener, so typing into or emptying a
				// focused field toggles the clear button.
				mClearImage.setVisibility((s.length() > 0 && mEditText.hasFocus()) ? View.VISIBLE : View.GONE);
			}
		});
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && mEditText.getText().length() > 0) {
					mClearImage.setVisibility(View.VISIBLE);
				} else {
					mClearImage.setVisibility(View.GONE);
				}
				// Shows the selected icon on focus and the normal one on blur; with null icons the
				// left slot stays empty.
				mEditText.setCompoundDrawables(hasFocus ? selectedIcon : normalIcon, null, null, null);
			}
		});
		mClearImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The posted clear then fires afterTextChanged, which hides the clear button
				// because the text is now empty.
				mEditText.post(new Runnable() {

					@Override
					public void run() {
						mEditText.setText("");
					}
				});
			}
		});
	}

	public void alert() {
		mClearImage.setVisibility(View.GONE);
		mAlertImage.setVisibility(View.VISIBLE);
		// After 3000 ms the alert hides and the clear button follows the usual focus-and-text rule
		// again, so it reappears if the focused field still holds text.
		mAlertImage.postDelayed(new Runnable() {

			@Override
			public void run() {
				mAlertImage.setVisibility(View.GONE);
				if (mEditText.hasFocus() && mEditText.getText().length() > 0) {
					mClearImage.setVisibility(View.VISIBLE);
				} else {
					mClearImage.setVisibility(View.GONE);
				}
			}
		}, 3000);
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public void setInputType(int type) {
		mEditText.setInputType(type);
	}

	public void setVisible(int visibility) {
		mEditText.setVisibility(visibility);
	}

	public void postInvalidate() {
		mEditText.postInvalidate();
	}

}
