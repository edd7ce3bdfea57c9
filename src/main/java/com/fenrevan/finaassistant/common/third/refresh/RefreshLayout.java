/*
 * Only passes on the two-argument constructor, the one layout inflation calls, so the view can be
 * declared in XML with its attributes.
 */
package com.fenrevan.finaassistant.common.third.refresh;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新布局 (ultra-ptr's PtrFrameLayout), used from layout XML.
 */
public class RefreshLayout extends PtrFrameLayout {

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
