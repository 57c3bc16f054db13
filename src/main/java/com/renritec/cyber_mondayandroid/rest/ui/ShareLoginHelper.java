package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.renritec.cyber_mondayandroid.rest.core.ShoppingAlertState;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRDictionary;

/**
 * Sign-in and sharing for the product detail screen. A completed sign-in continues with the
 * fragment's Jalnoza login request.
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
     * Makes this helper the one the engine's callbacks reach; called on every resume.
     */
    public final void attach(Activity activity) {
        initialize(activity);
    }

    public final void login(Activity activity) {
        showLoginDialog(activity);
    }

    public final void share(JRActivityObject activityObject, Activity activity, String[] providers) {
        showShareDialog(activityObject, activity, providers);
    }

    /**
     * Acts only when login returned data and showingEmpty is set. The flag is cleared first, so
     * a repeated callback does not send a second request.
     */
    @Override
    public final void onAuthenticated(JRDictionary dictionary) {
        if (dictionary != null) {
            if (ShoppingAlertState.showingEmpty) {
                ShoppingAlertState.showingEmpty = false;
                fragment.loginWithJalnoza();
            }
        }
    }
}
