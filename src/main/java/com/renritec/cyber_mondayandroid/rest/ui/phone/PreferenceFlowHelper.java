/*
 * Subclass of JalnozaLoginFragment that passes the three login outcomes to
 * PreferenceScreenHelperActivity. A success calls startJalnozaLogin, and a cancel or failure calls
 * openOverlay. The only state it shares with the rest of the app is the static flag
 * AppState.loginDialogPending.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.annotation.SuppressLint;

import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.renritec.cyber_mondayandroid.rest.ui.JalnozaLoginFragment;
import com.jalnoza.android.engage.types.JRDictionary;

/**
 * Sign-in step of the first-run preference flow. A completed sign-in continues with the Jalnoza
 * login request; a cancelled or failed one ends the flow at the overlay.
 */
@SuppressLint("ValidFragment")
public final class PreferenceFlowHelper extends JalnozaLoginFragment {
    /**
     * The activity that runs the flow.
     */
    final PreferenceScreenHelperActivity screen;

    /**
     * Constructor.
     * 
     * @param screen The activity that runs the flow.
     */
    public PreferenceFlowHelper(PreferenceScreenHelperActivity screen) {
        this.screen = screen;
    }

    /**
     * Acts only when login returned data and loginDialogPending is set. The flag is cleared first, so
     * a repeated callback does not send a second request.
     */
    @Override
    public final void onAuthenticated(JRDictionary dictionary) {
        // A null dictionary does nothing at all: no login request and no overlay.
        if (dictionary != null) {
            // If the flag is already false, success is ignored. The flag therefore has to be set
            // before authentication finishes.
            if (AppState.loginDialogPending) {
                AppState.loginDialogPending = false;
                screen.startJalnozaLogin();
            }
        }
    }

    @Override
    public final void onAuthCancelled() {
        // Cancel and failure end the same way, and neither one touches loginDialogPending.
        screen.openOverlay();
    }

    @Override
    public final void onAuthFailed() {
        screen.openOverlay();
    }
}
