/*
 * TextView subclass that has only the code constructor. It adds no behaviour, and without the
 * attribute-set constructor it can't be inflated from XML.
 */
package com.renritec.cyber_mondayandroid.rest.ui.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * Text view created in code for list footers; the caller sets its typeface, size and colours.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }
}
