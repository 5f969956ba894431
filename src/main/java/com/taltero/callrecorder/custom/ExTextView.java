package com.taltero.callrecorder.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that the layouts use.
 */
public class ExTextView extends TextView {

    public ExTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
