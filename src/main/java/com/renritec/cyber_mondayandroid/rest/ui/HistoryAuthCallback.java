package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;

import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.jalnoza.android.engage.types.JRDictionary;

/**
 * Callback class to get the status of login.
 * 
 */
@SuppressLint("ValidFragment")
public final class HistoryAuthCallback extends JalnozaLoginFragment {
    /**
     * Fragment instance.
     */
    final HistoryFragment fragment;

    /**
     * Constructor.
     * 
     * @param webviewFragment Parent Fragment.
     */
    public HistoryAuthCallback(HistoryFragment webviewFragment) {
        this.fragment = webviewFragment;
    }

    /**
     * Acts only when login returned data and loginDialogPending is set. The flag is cleared first, so a
     * repeated callback cannot call handleLoginSuccess again.
     */
    @Override
    public final void onAuthenticated(JRDictionary dictionary) {
        if (dictionary != null) {
            if (AppState.loginDialogPending) {
                AppState.loginDialogPending = false;
                fragment.handleLoginSuccess();
            }
        }
    }
}
