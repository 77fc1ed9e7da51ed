/*
 * Shows the guest login success screen. Its confirm button leaves with requestExit(false), and
 * back leaves with requestExit(true); nothing else is read or stored.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.utils.ResourcesUtil;

/**
 * description: 游客登录成功界面
 */
public class TouristLoginSuccessStage extends Stage {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_tourist_login_success"),
                null);

        // 确定按钮
        view.findViewById(ResourcesUtil.getId(getActivity(), "tourist_sure_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestExit(false);
            }
        });

        return view;
    }

    /**
     * Unlike TouristLoginStage, this does not call super.onBack before exiting.
     */
    @Override
    protected void onBack() {
        requestExit(true);

    }
}
