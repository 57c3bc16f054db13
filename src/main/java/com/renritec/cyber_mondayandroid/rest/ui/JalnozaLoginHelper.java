/*
 * Sends a finished Jalnoza sign-in back to MoreFragment. The login fragment calls onAuthenticated,
 * which tests and clears the shared AppState.loginDialogPending flag and then asks the stored
 * fragment to start its sync. Whoever opens the login must set that flag, or the sync never runs.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;

import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.jalnoza.android.engage.types.JRDictionary;

/**
 * Login callback for {@link MoreFragment}; starts the account sync once authenticated.
 */
@SuppressLint("ValidFragment")
public final class JalnozaLoginHelper extends JalnozaLoginFragment {
    final MoreFragment fragment;

    public JalnozaLoginHelper(MoreFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Acts only when login returned data and loginDialogPending is set. The flag is cleared first, so a
     * repeated callback cannot start the sync again.
     */
    @Override
    public final void onAuthenticated(JRDictionary dictionary) {
        if (dictionary != null) {
            if (AppState.loginDialogPending) {
                AppState.loginDialogPending = false;
                fragment.startJalnozaSync();
            }
        }
    }
}
