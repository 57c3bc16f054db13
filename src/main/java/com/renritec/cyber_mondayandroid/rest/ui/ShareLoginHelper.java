/*
 * Resumes the product detail screen's Jalnoza request after the user signs in. The login fragment
 * calls onAuthenticated, which acts only on a non-null result while the shared
 * AppState.loginDialogPending flag is set. It clears the flag, then calls loginWithJalnoza on the
 * stored fragment.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;

import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.jalnoza.android.engage.types.JRDictionary;

/**
 * Sign-in for the product detail screen: a completed sign-in continues with the fragment's
 * Jalnoza login request.
 */
@SuppressLint("ValidFragment")
public final class ShareLoginHelper extends JalnozaLoginFragment {
    /**
     * Fragment instance.
     */
    final ProductDetailFragment fragment;

    /**
     * Constructor.
     * 
     * @param fragment Parent fragment.
     */
    public ShareLoginHelper(ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Acts only when login returned data and loginDialogPending is set. The flag is cleared first, so
     * a repeated callback does not send a second request.
     */
    @Override
    public final void onAuthenticated(JRDictionary dictionary) {
        if (dictionary != null) {
            if (AppState.loginDialogPending) {
                AppState.loginDialogPending = false;
                // Called on the fragment instance given to the constructor.
                fragment.loginWithJalnoza();
            }
        }
    }
}
