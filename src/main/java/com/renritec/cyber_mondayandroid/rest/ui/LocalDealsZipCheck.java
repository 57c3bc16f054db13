/*
 * Chooses the next step when LocalDealsFragment's observer gets a String result: a saved user zip
 * code leads to checkZipcode, and otherwise dialog 35 is shown.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.text.TextUtils;

final class LocalDealsZipCheck implements Runnable {
	final LocalDealsLocationObserver outer;

	LocalDealsZipCheck(LocalDealsLocationObserver locationobserver) {
		outer = locationobserver;
	}

	@Override
	public final void run() {
		// A missing key reads as the empty default, so it also leads to the dialog; no download
		// mode is set before checkZipcode.
		if (!TextUtils.isEmpty(outer.fragment.prefs
				.getString("user_entered_zip", ""))) {
			outer.fragment.checkZipcode();
		} else {
			outer.fragment.showDialog(35);
		}
	}
}
