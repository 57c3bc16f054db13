/*
 * Chooses what LocalDealsDetailFragment does when its observer gets a String result: download
 * deals by zip code if the user has saved one, or show dialog 35 otherwise.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.text.TextUtils;

final class LocalDealsDetailZipCheck implements Runnable {
    final LocalDealsDetailLocationObserver outer;

    LocalDealsDetailZipCheck(LocalDealsDetailLocationObserver locationobserver) {
        outer = locationobserver;
    }

    @Override
    public final void run() {
        // A missing key reads as the empty default, so it leads to the dialog just as an empty zip
        // does.
        if (!TextUtils.isEmpty(outer.fragment.prefs.getString("user_entered_zip", ""))) {
            // The mode is set first so that it is already in place when downloadDeals runs.
            outer.fragment.downloadMode = 12;
            outer.fragment.downloadDeals();
        } else {
            outer.fragment.showDialog(35);
        }
    }
}
