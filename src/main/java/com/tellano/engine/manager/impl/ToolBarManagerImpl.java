/*
 * Builds a draggable floating view that sits above other windows and records its screen size and
 * window layout parameters. A touch listener moves the view with the finger. On release, it slides
 * the view step by step to the left or right edge, using a self-reposting Runnable. Both moves are
 * skipped while listShow is true. The public show, hide and release methods only log that the
 * toolbar is not supported.
 */
package com.tellano.engine.manager.impl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;

import com.tellano.manager.ToolBarManager;
import com.tellano.utils.Debug;
import com.tellano.utils.ResourcesUtil;

public final class ToolBarManagerImpl implements ToolBarManager {
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 屏幕高度
     */
    private int screenHeight;
    private boolean mShow;
    /**
     * 表示列表是否显示出来
     */
    private boolean listShow;

    private View mToolBar;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;

    @SuppressWarnings("deprecation")
    public ToolBarManagerImpl(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mToolBar = View.inflate(context, ResourcesUtil.getLayoutId(context, "sevenga_toolbar"),
                null);// 初始化控制按钮视图

        // WRAP_CONTENT sizes the window to the inflated layout rather than to the screen.
        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath. FLAG_LAYOUT_IN_SCREEN
        // places the window in full-screen coordinates.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // RGBA_8888 gives the window an alpha channel, so transparent parts of the layout stay
        // see-through.
        mParams.format = PixelFormat.RGBA_8888;

        mToolBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                float moveX = event.getRawX();// 手指所在的X轴坐标
                float moveY = event.getRawY();// 手指所在的Y轴坐标

                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (!listShow) {// 如果列表没有显示出来再移动控制按钮的位置
                        // 控制按钮移动
                        mParams.x = (int) (moveX - screenWidth / 2.0F);
                        mParams.y = (int) (moveY - screenHeight / 2.0F);
                        mWindowManager.updateViewLayout(mToolBar, mParams);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (!listShow) {// 如果列表没有显示出来再将控制按钮自动移到左侧或右侧
                        // 逐步移动到屏幕边缘
                        final float targetX = (mParams.x < 0) ? -screenWidth / 2 : screenWidth / 2;
                        mToolBar.post(new Runnable() {

                            @Override
                            public void run() {
                                // Each pass closes one fifth of the remaining gap, and the
                                // compound assignment truncates the result to int. From 360 toward
                                // 540, x goes to 396, then 424, and so on. Once the gap is 5
                                // pixels or less, the Runnable stops reposting itself.
                                if (Math.abs(mParams.x - targetX) > 5) {
                                    mParams.x -= (mParams.x - targetX) / 5;
                                    mWindowManager.updateViewLayout(mToolBar, mParams);
                                    // v is the same view as mToolBar, so the next step runs on a
                                    // later pass of that view's message queue.
                                    v.post(this);
                                }
                            }
                        });
                    }
                    break;

                default:
                    break;
                }
                return false;// 此处必须返回false，否则setOnClickListener和setOnLongClickListener将接收不到事件来执行具体方法
            }
        });

        mToolBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void show() {
        Debug.e("Do Not Support ToolBar.");
    }

    @Override
    public void hide() {
        Debug.e("Do Not Support ToolBar.");
    }

    @Override
    public void release() {
        Debug.e("Do Not Support ToolBar.");
    }
}
