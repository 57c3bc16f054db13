package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;

import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.jalnoza.android.engage.types.JRDictionary;

/**
 * Login callback for the deal detail screen.
 * 
 */
@SuppressLint("ValidFragment")
public final class DealsDetailAuthCallback extends JalnozaLoginFragment {
    /**
     * Fragment instance.
     */
    final DealsDetailFragment fragment;

    /**
     * Constructor.
     * 
     * @param fragment Parent fragment.
     */
    public DealsDetailAuthCallback(DealsDetailFragment fragment) {
        // field initialisation
        this.fragment = fragment;
    }

    /**
     * Acts only when login returned data and loginDialogPending is set. handleLoginSuccess runs before
     * the flag is cleared, so it still sees true.
     */
    @Override
    public final void onAuthenticated(JRDictionary dictionary) {
        if (dictionary != null) {
            if (AppState.loginDialogPending) {
                fragment.handleLoginSuccess();
                AppState.loginDialogPending = false;
            }
        }
    }
}
