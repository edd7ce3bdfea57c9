// Stand-in for the DCloud H5+ runtime's dialog button widget: a plain TextView.
package com.dcloud.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewButton extends TextView {

    public TextViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
