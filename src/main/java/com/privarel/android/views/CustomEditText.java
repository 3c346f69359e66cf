/*
 * An AppCompatEditText that adds no behavior; its only constructor is the one layout inflation
 * calls.
 */
package com.privarel.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/** The preview's caption field. */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
