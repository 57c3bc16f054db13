/*
 * ListView subclass that adds no behaviour. Its only constructor is the (Context, AttributeSet)
 * form that layout inflation calls.
 */
package com.renritec.cyber_mondayandroid.rest.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view of the local deals screen, inflated from its layout.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
