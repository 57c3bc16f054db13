package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;

import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.jalnoza.android.engage.types.JRDictionary;

/**
 * Login callback for {@link ScanResultNonUPCFragment}; clears the shared
 * alert state flag once authenticated.
 */
@SuppressLint("ValidFragment")
public final class ScanResultNonUPCAuthCallback extends JalnozaLoginFragment {
	final ScanResultNonUPCFragment fragment;

	public ScanResultNonUPCAuthCallback(final ScanResultNonUPCFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Any successful login clears AppState.loginDialogPending, whatever auth_info contains.
	 */
	@Override
	public final void onAuthenticated(final JRDictionary auth_info) {
		if (AppState.loginDialogPending)
			AppState.loginDialogPending = false;
	}

}
