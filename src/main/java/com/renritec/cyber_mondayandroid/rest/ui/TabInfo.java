package com.renritec.cyber_mondayandroid.rest.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Class to hold the tab information.
 * 
 */
final class TabInfo {
    /**
     * Tag of the tab.
     */
    final String tag;

    /**
     * Class to be shown in the current tab.
     */
    final Class<?> clazz;

    /**
     * Arguments for the current tab.
     */
    final Bundle args;

    /**
     * An instance of fragment to show the tab.
     */
    Fragment fragment;

    /**
     * Constructor.
     * 
     * @param tag The tag of the current tab.
     * @param clazz Class to be show in the tab.
     */
    TabInfo(String tag, Class<?> clazz) {
        // Used as the key in TabManager's map and as the fragment manager tag.
        this.tag = tag;
        this.clazz = clazz;
        // Always null, so tab fragments are created without arguments.
        args = null;
    }
}
