/*
 * Supplies the TabHost with a new blank view each time it asks for a tab's content, whatever the
 * tag, so tabs can be added without content of their own.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives every tab an empty content view. TabManager shows the tab's fragment in the tab content
 * container instead.
 */
final class TabFactory implements TabHost.TabContentFactory {
    /**
     * Context the empty views are created with.
     */
    private final Context context;

    /**
     * Constructor.
     * 
     * @param context Current activity.
     */
    TabFactory(Context context) {
        // The same context builds the blank view for every tab.
        this.context = context;
    }

    @Override
    public final View createTabContent(String tag) {
        // An empty view measures 0x0, so the tab host draws nothing over the fragment.
        return new View(context);
    }
}
