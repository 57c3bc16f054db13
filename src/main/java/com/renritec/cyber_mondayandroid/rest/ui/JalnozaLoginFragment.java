/*
 * Holds one shared Jalnoza engine in a static field and exposes static calls that open its login
 * and sharing dialogs and sign the user out. initialize must run first: it records this fragment
 * and the activity in static fields that JalnozaDelegate reads, and builds the engine once with
 * this fragment's delegate. Until then, the dialog and sign-out calls do nothing. The on* methods
 * are empty hooks; subclasses can override the instance ones, while the static ones cannot be
 * overridden.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;
import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.jalnoza.android.engage.JREngage;
import com.jalnoza.android.engage.JREngageDelegate;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRDictionary;

/**
 * Base for screens that sign in through Jalnoza. Subclasses override the on* hooks, which
 * JalnozaDelegate calls through the static instance field.
 */
public class JalnozaLoginFragment extends SherlockFragment {

    /**
     * Overwritten by every initialize call and used by JalnozaDelegate as the context for
     * preferences, analytics and alerts.
     */
    static Activity activity;

    /**
     * The last fragment to call initialize; every instance callback from the delegate goes to it.
     */
    static JalnozaLoginFragment instance;

    private final String logTag = "JalnozaConnectFragment";

    /**
     * Static, so later fragments reuse the engine built by the first initialize; that engine keeps
     * the first delegate, which still reaches the newest fragment through instance.
     */
    private static JREngage engage;

    private JREngageDelegate delegate = new JalnozaDelegate(this);

    public final boolean initialize(Activity activity2) {

        instance = this;

        activity = activity2;

        // Skipped once an engine exists; a null result leaves engage null, so the next call tries
        // again.
        if (engage == null) {
            engage = JREngage.initInstance(activity2,
                    "YOUR_JALNOZA_APP_ID",
                    null, delegate);
        }

        // True whenever an engine exists, whether it was built by this call or an earlier one.
        return engage != null;
    }

    public static void signOutAll() {

        if (engage != null) {
            engage.signoutUserForAllProviders();
        }
    }

    public static void showLoginDialog(Activity activity) {

        // Set even when the dialog cannot open, so the flag stays true until a callback or a
        // subclass clears it.
        AppState.loginDialogPending = true;

        if (engage != null && activity != null)
            engage.showAuthenticationDialog(activity);

    }

    public static void showShareDialog(JRActivityObject activity, Activity mainActivity,
            final String... enabled_social_networks) {

        // This does nothing until initialize has created the engine.
        if (engage != null && mainActivity != null) {
            // The providers are set on each call before the dialog opens, so each call can limit
            // the dialog to its own list.
            engage.setEnabledSharingProviders(enabled_social_networks);
            engage.showSocialPublishingDialog(mainActivity, activity);
        }
    }

    // / JREngage Events ---------------------------------------------------------------------------------------------

    public static void onTokenUrlReached() {

    }

    public void onAuthenticated(JRDictionary authInfo) {

    }

    public void onAuthCancelled() {

    }

    public void onAuthFailed() {

    }

    public void onTokenUrlFailed() {

    }

    public static void onDialogFailed() {

    }

    public static void onShareCancelled() {

    }

    public static void onShareCompleted() {

    }

    public static void onPublishSucceeded() {

    }

    public static void onPublishFailed() {

    }
}
