package com.fenrevan.finaassistant.base;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * BaseActivity with a translucent status bar: the layout runs under it, and subclasses push their
 * top bar down by statusBarHeight.
 */
public class BaseActivityStatus extends BaseActivity {

    protected int statusBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }
    }
}
