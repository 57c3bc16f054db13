/*
 * A login fragment for the local deals list; on successful authentication it clears
 * AppState.loginDialogPending, which JalnozaDelegate reads before it calls this hook.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;

import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.jalnoza.android.engage.types.JRDictionary;

@SuppressLint("ValidFragment")
public final class LocalDealsLoginFragment extends
		JalnozaLoginFragment {
	final LocalDealsFragment fragment;

	public LocalDealsLoginFragment(LocalDealsFragment localDealsFragment) {
		fragment = localDealsFragment;
	}

	@Override
	public final void onAuthenticated(JRDictionary authInfo) {
		// The flag is false after this call either way, because no other path through the method
		// sets it.
		if (AppState.loginDialogPending) {
			AppState.loginDialogPending = false;
		}

	}
}
