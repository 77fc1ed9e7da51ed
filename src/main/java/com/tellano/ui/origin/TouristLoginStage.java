/*
 * Runs the guest login screen. On creation it fills the username box with the most recent account
 * from the local database and sets the logo by that account's user type. It also builds a row of
 * third-party platform icons. The dropdown button toggles a popup of the other saved accounts,
 * where a row can be picked or, for "rayjoy" accounts, deleted. Login sends the typed name with
 * the password stored for it; success notifies the controller, queues a database upsert and exits
 * the stage. `dbHelper` is fetched in `onCreateView` and cleaned up in `onStop`, and `popView` is
 * rebuilt whenever it is null.
 */
package com.tellano.ui.origin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.LoginRequest;
import com.tellano.network.NetworkCode;
import com.tellano.utils.DBHelper;
import com.tellano.utils.Debug;
import com.tellano.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description: 游客登录界面
 */

public class TouristLoginStage extends Stage {
    /**
     * Log tag passed to Debug.w when no stored password is found.
     */
    private static final String TAG = "TouristLoginStage";
    /**
     * History key handed to the controller each time the view is created.
     */
    private static final String LAST_STAGE_KEY = "TouristLoginStage";
    /**
     * 游客登录成功后发送的最后登录方式标识
     */
    protected static final String GUEST_LOGIN = "GUEST_LOGIN";

    /**
     * Value returned by getLastStage; onCreateView sets it from the touristLoginStage field.
     */
    private Stage lastStage;
    /**
     * Created only by initPopView and reset to null by its dismiss listener, so after each
     * dismissal the next dropdown tap rebuilds the list from the database.
     */
    private PopupWindow popView;
    private EditText mUserName;
    /**
     * Looked up from the database for the entered name on every login click, so the user never
     * types a password on this screen.
     */
    private String mPassword;
    private Button mLoginButton;
    private ImageView mDropDown;
    private ImageView mUserlogo;
    /**
     * Fetched in onCreateView before initLoginUserName queries it, and cleaned up in onStop. Every
     * account lookup in this class goes through it.
     */
    private DBHelper dbHelper;
    protected Drawable userLogo;
    /**
     * Shared scratch value for the latest user-type lookup, overwritten by initLoginUserName, by
     * each adapter row bind and by row selection.
     */
    private String dbUsertype;
    private MyAdapter dropDownAdapter;
    private TouristLoginStage touristLoginStage;


    @Override
    public Stage getLastStage() {
        return this.lastStage;
    }

    public void setLastStage(Stage lastStage) {
        this.lastStage = lastStage;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLastStage(touristLoginStage);
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_tourist_login"),
                null);

        // 添加历史记录
        TellanoController.getInstance().saveLastStageKey(LAST_STAGE_KEY);

        view.findViewById(ResourcesUtil.getId(getActivity(), "touristlogin_sevenga_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到账号登录界面
                ((OriginalLoginActivity)getActivity()).toLogin();
            }
        });

        view.findViewById(ResourcesUtil.getId(getActivity(), "tourist_return_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // Must be assigned before initLoginUserName runs at the end of this method, and before any
        // click handler can query the database.
        dbHelper = TellanoController.getInstance().getDBHelper();

        mUserName = (EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "touris_login_username_edittext"));

        mLoginButton = (Button) view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_fragment_tourist_login"));

        mDropDown = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "tourist_login_username_clear"));

        mUserlogo = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "login_userlogo"));

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touristLoginClick();
            }
        });

        mDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDropDown();
            }
        });

        initLoginUserName();

        initThirdPlatformLayout(view);

        return view;


    }/*** 初始化登录用户名输入框*/
	/**
	 * The user type is queried even for an empty name, but the logo is only changed for a
	 * non-empty one. With no saved account, the layout's default logo stays.
	 */
	private void initLoginUserName() {
        // 填入最近登录的账号，并按账号类型设置图标
        String lastUsername = dbHelper.queryLastestLoginAccount();
        mUserName.setText(lastUsername);
        dbUsertype = dbHelper.queryUserTypeByName(lastUsername);
        if (!TextUtils.isEmpty(lastUsername)) {
            typeConversion(dbUsertype);
        }

    }

    /*** 点击下拉按钮切换显示/隐藏PopupWindow*/
    @Override
    public void onDropDown() {
        // The dismiss listener sets popView to null, so a non-null popup is normally the one on
        // screen and this branch usually closes it.
        if (popView != null) {
            if (!popView.isShowing()) {
                popView.showAsDropDown(mUserName);
            } else
                popView.dismiss();
        } else {
            // No popup exists, so a fresh one is built from the saved names; with none saved, only
            // a toast appears.
            if (dbHelper.queryAllUserName().length > 0) {
                String[] savedUsernames;
                savedUsernames = dbHelper.queryAllUserName();
                initPopView(savedUsernames);
                // The popup was just created and not yet shown, so this shows it under the
                // username box.
                if (!popView.isShowing()) {
                    popView.showAsDropDown(mUserName);
                } else {
                    popView.dismiss();

                }

            } else {
                Toast.makeText(getActivity(), "无记录", Toast.LENGTH_LONG).show();
            }

        }

    }
    /*** 初始化下拉弹出窗口* @param usernames*/

    private void initPopView(String[] usernames) {
        // The rows come from a fresh database query rather than from the argument. The name
        // already in the username box is left out, so saved names a, b and c with "b" entered give
        // the rows a and c.
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        String[] savedUsernames = dbHelper.queryAllUserName();
        for (int i = 0; i < savedUsernames.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (savedUsernames[i].equals(mUserName.getText().toString())) {
                continue;
            }

            map.put("name", savedUsernames[i]);
            list.add(map);
        }
        // MyAdapter overrides getView and fills each row itself from the "name" entry. The from/to
        // arrays given here do not decide what a row shows.
        dropDownAdapter = new MyAdapter(getActivity(), list,
                ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_pulldown"), new String[]{"name",
                "drawable"}, new int[]{ResourcesUtil.getId(getActivity(), "dropdown_textview"),
                ResourcesUtil.getId(getActivity(), "dropdown_delete")});

        ListView listView = new ListView(getActivity());
        listView.setAdapter(dropDownAdapter);
        // The popup is as wide as the username box. With focus, outside touch and a background
        // drawable set, a touch outside the popup closes it and fires the dismiss listener.
        popView = new PopupWindow(listView, mUserName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);

        popView.setBackgroundDrawable(getResources().getDrawable(ResourcesUtil.getDrawableId(getActivity(), "white")));
        popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the reference makes the next onDropDown rebuild the list, so deletions
                // and the current username text are reflected.
                popView = null;
            }
        });
    }

    /**
     * The password comes only from the database for the typed name. A name without a stored
     * password just logs a warning, and the user sees nothing.
     */
    private void touristLoginClick() {

        String username = mUserName.getText().toString();
        mPassword = dbHelper.queryPasswordByName(username);

				/* check whether the stored password is present */
		if (TextUtils.isEmpty(mPassword)) {
            Debug.w(TAG, "游客密码为空");

        } else {
            // connect() starts the request. Exactly one of the two callbacks below then reports
            // the outcome.
            new LoginRequest(username, mPassword) {
                @Override
                protected void onLoginSuccess(String username, String password, String userId, String displayName,
                                              String loginToken, String userType) {

                    // 通知登录成功
                    TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName,
                            loginToken, userType);

                    // 记录本次登录方式
                    TellanoController.getInstance().sendLastTimeLoginKey(GUEST_LOGIN);


                    // 通知游客升级成功信息
                    TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);

                    // 向SP写入标志 false
                    TellanoController.getInstance().sendMarkToSP(false);

                    // 插入数据
                    // The database write is queued rather than run here. Its timestamp is taken
                    // when it runs, which may be after requestExit below.
                    TellanoController.getInstance().post2MainThread(new Runnable() {
                        public void run() {
                            long logintime = System.currentTimeMillis();
                            dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken,
                                    userType, logintime, 1);
                        }
                    });

                    // Exits with false, like the confirm buttons of the success stages; back
                    // navigation passes true.
                    requestExit(false);

                }

                @Override
                protected void onLoginFailed(int code, String errorMessage) {

                    // The error message shows at once for every failure. Only for USERNAME_PASSWORD_ERROR does
                    // the screen also switch to account login, 500 ms later.
                    TellanoController.getInstance().post2MainThreadDelayed(new Runnable() {

						@Override

						public void run() {

							// Only the wrong username or password code leads to account login.
							// Other failure codes leave the user on this screen.
							if (code == NetworkCode.USERNAME_PASSWORD_ERROR) {

							    // 跳转到账号登录界面
                                ((OriginalLoginActivity)getActivity()).toLogin();

							}

						}
					}, 500);

                    // Runs at once, before the 500 ms runnable posted above.
                    showErrorMessage(errorMessage);
                }
            }.connect();
        }

    }

    /**
     * Only the exact type "rayjoy" gets the sevenga logo; any other type string gets the guest
     * logo. The argument must be non-null because equals is called on it.
     */
    private void typeConversion(String usertype) {

        if (usertype.equals("rayjoy")) {
            mUserlogo.setBackgroundResource(ResourcesUtil.getDrawableId(getActivity(), "sevenga_logo_icon"));

        } else {
            mUserlogo.setBackgroundResource(ResourcesUtil.getDrawableId(getActivity(), "geust_logo_icon"));
        }
    }

    /**
     * 停止时关闭dbHelper
     */
    @Override
    public void onStop() {
        // Cleanup runs on every stop, and onCreateView fetches dbHelper again when the view is
        // rebuilt.
        super.onStop();
        // 关闭dbHelper
        dbHelper.cleanup();
    }

    /**
     * description: 初始化第三方平台的显示登录按钮
     */
    private void initThirdPlatformLayout(View view) {

        // The Google support flag stays false when no "GoogleGame" platform exists.
        ThirdPlatform thirdPlatform = TellanoController.getInstance().getThirdPlatformManager()
                .getThirdPlatformByName("GoogleGame");
        boolean isSupportGoogle = false;
        if (thirdPlatform != null) {
            isSupportGoogle = thirdPlatform.isSupportGoogle();
        }

        List<String> platforms = TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();

        LinearLayout layout = (LinearLayout) view.findViewById(ResourcesUtil.getId(getActivity(), "touristlogin_tplogin_layout"));

        // With no enabled platforms, both the icon row and its divider are hidden.
        if (platforms.size() == 0) {
            layout.setVisibility(View.GONE);
            view.findViewById(ResourcesUtil.getId(getActivity(), "touristlogin_tplogin_divider")).setVisibility(View.GONE);
        } else {
            for (int i = 0; i < platforms.size(); i++) {
                // Final so the click listener can carry the name into the Bundle.
                final String tpName = platforms.get(i);
                thirdPlatform = TellanoController.getInstance().getThirdPlatformManager()
                        .getThirdPlatformByName(tpName);

                ImageView imageView = new ImageView(view.getContext());
                imageView.setImageResource(thirdPlatform.getIconResource());
                int size = (int) view.getContext().getResources().getDimension(ResourcesUtil.getDimenId(getActivity(), "sevenga_layout_value_40"));
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);

                // Every icon after the first gets a left gap. Because the index counts skipped
                // platforms too, a skipped GoogleGame in first place still leaves the next added
                // icon with the gap.
                if (i > 0) {
                    param.leftMargin = (int) view.getContext().getResources()
                            .getDimension(ResourcesUtil.getDimenId(getActivity(), "sevenga_layout_value_12"));
                }

                imageView.setLayoutParams(param);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("tpName", tpName);

                        // 跳转到切换提醒
                        ((OriginalLoginActivity)getActivity()).toSwichtRemindingStage(bundle);

                    }
                });

                // An unsupported GoogleGame gets its view built but never added to the row.
                if (!isSupportGoogle && tpName.equalsIgnoreCase("GoogleGame")) {
                    // 不支持时不显示Google登录
                } else {
                    layout.addView(imageView);
                }

            }
        }
    }

    @Override
    protected void onBack() {
        super.onBack();
        requestExit(true);
    }

    /**
     * Row views cached on each recycled convertView through setTag, so findViewById runs only once
     * per inflated row.
     */
    class ViewHolder {
        private ImageView iv;
        private TextView tv;
        private ImageButton btn;
    }

    /**
     * Keeps its own reference to the row list so getCount and getView read the same maps passed to
     * SimpleAdapter.
     */
    class MyAdapter extends SimpleAdapter {
        private List<HashMap<String, Object>> data;

        public MyAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from,
                         int[] to) {
            super(context, data, resource, from, to);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row's map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_pulldown"), null);
                holder.btn = (ImageButton) convertView.findViewById(ResourcesUtil.getId(getActivity(), "dropdown_delete"));
                holder.tv = (TextView) convertView.findViewById(ResourcesUtil.getId(getActivity(), "dropdown_textview"));
                holder.iv = (ImageView) convertView.findViewById(ResourcesUtil.getId(getActivity(), "dropdown_userlogo"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Each bind runs a database lookup for that row's name and overwrites the shared
            // dbUsertype.
            dbUsertype = dbHelper.queryUserTypeByName(data.get(position).get("name").toString());


            // Only "rayjoy" rows show the delete button, so only those accounts can be removed
            // from this list.
            if (dbUsertype.equals("rayjoy")) {
                holder.iv.setBackgroundResource(ResourcesUtil.getDrawableId(getActivity(),"sevenga_logo_icon"));

                holder.btn.setVisibility(View.VISIBLE);
            } else {
                holder.iv.setBackgroundResource(ResourcesUtil.getDrawableId(getActivity(),"geust_logo_icon"));

                holder.btn.setVisibility(View.GONE);
            }


            holder.tv.setText(data.get(position).get("name").toString());

            // Returning true consumes every touch on the text, so the selection happens on the
            // first touch event and the row click listener below does not fire for taps on the
            // text.
            holder.tv.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mUserName.setText((String) data.get(position).get("name"));
                    dbUsertype = dbHelper.queryUserTypeByName((String) data.get(position).get("name"));
                    typeConversion(dbUsertype);
                    if (popView != null) {
                        popView.dismiss();
                    }

                    return true;
                }
            });


            // Deletes the name, closes the popup, then re-queries. If names remain, a new popup is
            // built and shown. For example, deleting a from a and b gives a popup with b, which is
            // empty if b is already in the username box.
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] usernames;
                    usernames = dbHelper.queryAllUserName();

                    if (usernames.length > 0) {
                        dbHelper.deleteName((String) data.get(position).get("name"));
                        popView.dismiss();
                    }


                    String[] newusernames;
                    newusernames = dbHelper.queryAllUserName();
                    if (newusernames.length > 0) {
                        initPopView(newusernames);
                        popView.showAsDropDown(mUserName);
                    } else if (popView != null) {
                        popView.dismiss();
                        popView = null;
                    }



                }
            });

            // A tap on the row outside the text makes the same selection as the text touch
            // listener, then closes the popup.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserName.setText((String) data.get(position).get("name"));
                    dbUsertype = dbHelper.queryUserTypeByName((String) data.get(position).get("name"));
                    typeConversion(dbUsertype);
                    popView.dismiss();

                }
            });

            convertView.setSelected(false);
            return convertView;
        }
    }
}
