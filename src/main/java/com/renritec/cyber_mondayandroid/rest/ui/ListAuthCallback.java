package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;

import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.jalnoza.android.engage.types.JRDictionary;

/**
 * Callback class to get back user status.
 * 
 */
@SuppressLint("ValidFragment")
public final class ListAuthCallback extends JalnozaLoginFragment {
    /**
     * Fragment instance.
     */
    final DealsListFragment fragment;

    /**
     * Constructor.
     * 
     * @param listFragment Parent fragment.
     */
    public ListAuthCallback(DealsListFragment listFragment) {
        this.fragment = listFragment;
    }

    /**
     * Acts only when login returned data and loginDialogPending is set. The flag is cleared first, so
     * handleLoginSuccess sees false.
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
