/*
 * Switches fragments inside a TabHost's content area as the user changes tabs. addTab records each
 * tab's tag and fragment class in a map and detaches any fragment already present under that tag.
 * onTabChanged then detaches the fragment of the tab being left and attaches the fragment of the
 * new tab, creating it on first use. currentTab records which fragment is shown, and the tab title
 * colours are refreshed after every change.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.ScreenReceiver;

import java.util.HashMap;

public final class TabManager implements TabHost.OnTabChangeListener {
    private final FragmentActivity activity;
    private final TabHost tabHost;
    /**
     * Every tab's fragment is placed in the TabHost's standard tabcontent container.
     */
    private final int containerId;
    /**
     * Maps each tab tag to its TabInfo; adding the same tag twice keeps only the last entry.
     */
    private final HashMap<String, TabInfo> tabInfoMap = new HashMap<String, TabInfo>();
    /**
     * Tab whose fragment is currently attached; it is null until the first tab change.
     */
    TabInfo currentTab;

    /**
     * Constructor.
     * 
     * @param activity Current activity instance.
     * @param tabHost Tabs indicator widget.
     */
    public TabManager(FragmentActivity activity, TabHost tabHost) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.containerId = android.R.id.tabcontent;
        // Registering here makes onTabChanged run for every tab switch on the host.
        this.tabHost.setOnTabChangedListener(this);
    }

    /**
     * @param tabSpec Tab specification.
     * @param clazz Tab argument.
     */
    public final void addTab(TabHost.TabSpec tabSpec, Class<?> clazz) {
        // The tab's own content view comes from TabFactory; the real screen is the fragment added
        // to the container.
        tabSpec.setContent(new TabFactory(activity));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clazz);
        // A fragment with this tag may already exist in the fragment manager, for example after
        // the activity is recreated; it is reused and detached so it shows only once its tab is
        // selected.
        info.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isDetached()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.detach(info.fragment);
            ft.commit();
        }
        tabInfoMap.put(tag, info);
        tabHost.addTab(tabSpec);
    }

    @Override
    public final void onTabChanged(String tabId) {
        TabInfo newTab = tabInfoMap.get(tabId);
        // Set on every tab change, including reselecting the current tab.
        ScreenReceiver.screenChanged = true;
        if (currentTab != newTab) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            if (currentTab != null && currentTab.fragment != null) {
                // A search fragment has its search cleared every time its tab is left.
                if (currentTab.fragment instanceof SearchDealsFragment) {
                    SearchDealsFragment searchDealsFragments = (SearchDealsFragment) currentTab.fragment;
                    searchDealsFragments.clearSearch();

                }
                ft.detach(currentTab.fragment);
            }

            // An unknown tab id gives null, so the old fragment is detached and nothing is
            // attached.
            if (newTab != null) {
                if (newTab.fragment == null) {
                    // On first visit the fragment is built from the class name with TabInfo's
                    // args, which its constructor sets to null, and added under the tab tag so
                    // findFragmentByTag in addTab can find it later.
                    newTab.fragment = Fragment.instantiate(activity, newTab.clazz.getName(), newTab.args);
                    ft.add(containerId, newTab.fragment, newTab.tag);
                } else {
                    ft.attach(newTab.fragment);
                }
            }

            currentTab = newTab;
            // commitAllowingStateLoss does not throw if the activity state was already saved, and
            // executePendingTransactions applies the switch at once instead of later.
            ft.commitAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        // Runs even when the tab did not change.
        updateTabTitleColors();
    }

    /**
     * Helper method to set the unselected colour in all tabs and white in the current one.
     */
    final void updateTabTitleColors() {
        TextView tv = new TextView(activity);

        // Each tab indicator's title view, where one exists, gets the unselected colour first.
        int childCount = tabHost.getTabWidget().getChildCount();
        for (int i = 0; i < childCount; i++) {
            tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
            if (tv != null) {
                tv.setTextColor(activity.getResources().getColor(R.color.color_tab_text_unselected));
            }
        }
        // This code is to set the selected tab text color as white
        tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.title);
        // The current tab's title is then set to white, overriding the colour set in the loop.
        if (tv != null) {
            tv.setTextColor(activity.getResources().getColor(android.R.color.white));
        }
    }
}
