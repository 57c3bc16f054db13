/*
 * Receives the Jalnoza engine's login and sharing callbacks and turns each into a call on
 * JalnozaLoginFragment, either a static hook or an instance hook reached through
 * JalnozaLoginFragment.instance. On a successful login it stores the token and profile fields in
 * shared preferences and reports the login to three analytics services before notifying the
 * fragment. Each authentication failure or cancellation clears AppState.loginDialogPending, which
 * showLoginDialog sets, so a later success outside a dialog is not saved. Preferences, analytics
 * and alerts all use the static JalnozaLoginFragment.activity as their context.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.google.analytics.tracking.android.EasyTracker;
import com.jalnoza.android.engage.JREngageDelegate;
import com.jalnoza.android.engage.JREngageError;
import com.jalnoza.android.engage.net.async.HttpResponseHeaders;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRDictionary;

import java.util.HashMap;

/**
 * Passes Jalnoza engine events on to JalnozaLoginFragment. It reads the static activity and
 * instance fields, so initialize must run before any callback arrives.
 */
final class JalnozaDelegate implements JREngageDelegate {
    /**
     * The fragment whose field initializer creates this delegate; the callbacks below reach
     * fragments through JalnozaLoginFragment's static fields rather than through this reference.
     */
    final JalnozaLoginFragment fragment;

    JalnozaDelegate(JalnozaLoginFragment janrainloginfragment) {
        fragment = janrainloginfragment;
    }

    @Override
    public final void jrEngageDialogDidFailToShowWithError(final JREngageError error) {
        String message = error != null ? error.getMessage() : "unknown";
        new StringBuilder("Jalnoza:\nJREngage dialog failed to show.\nError: ").append(message).toString();

        // This is a static hook, so it runs even if initialize has not yet set instance.
        JalnozaLoginFragment.onDialogFailed();
    }

    /**
     * Login details are saved and tracked only while loginDialogPending is true. A null authInfo skips
     * saving but still notifies the fragment. A missing profile returns without notifying it.
     */
    @Override
    public final void jrAuthenticationDidSucceedForUser(final JRDictionary authInfo, String provider) {
        AppLog.logMessage("JalnozaConnectFragment", "authentication succeeded");

        if (authInfo != null) {
            // The profile dictionary supplies providerName, verifiedEmail and identifier, while
            // the token is read from the top level of authInfo.
            JRDictionary profile = authInfo.getAsDictionary("profile");
            if (profile == null) {
                return;
            }

            String token = authInfo.getAsString("token");
            String providerName = profile.getAsString("providerName");
            String verifiedEmail = profile.getAsString("verifiedEmail");
            String identifire = profile.getAsString("identifier");

            if (AppState.loginDialogPending) {
                SharedPreferences preferences = PreferencesHelper.getPreferences(JalnozaLoginFragment.activity);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("JALNOZA_TOKEN", token);
                editor.putString("JALNOZA_PROVIDER_NAME", providerName);

                // An email that is empty or only whitespace is not written, so an email saved by
                // an earlier login stays in the preferences.
                if (verifiedEmail != null && !TextUtils.isEmpty(verifiedEmail.trim())) {
                    editor.putString("JALNOZA_VERIFIED_EMAIL", verifiedEmail);
                }

                editor.putString("JALNOZA_IDENTIFIRE", identifire);
                // commit writes synchronously and returns only when the write has finished, unlike
                // apply.
                editor.commit();

                Context context = JalnozaLoginFragment.activity;
                HashMap<String, String> loginInfo = new HashMap<String, String>();
                // Each of the three analytics reports below runs only when both email and provider
                // name are non-empty; a whitespace-only email passes this test even though it was
                // not saved above.
                if (!TextUtils.isEmpty(verifiedEmail) && !TextUtils.isEmpty(providerName)) {
                    // Flurry gets both the email and the provider name, each under a key taken
                    // from string resources.
                    loginInfo.put(context.getResources().getString(R.string.analytics_user_login), verifiedEmail);
                    loginInfo.put(context.getResources().getString(R.string.analytics_provider_name), providerName);
                    FlurryTracker.logEventWithParams(context, R.string.analytics_event_login_detail_info, loginInfo);
                }

                Activity activity = JalnozaLoginFragment.activity;
                if (!TextUtils.isEmpty(verifiedEmail) && !TextUtils.isEmpty(providerName)) {
                    // AppsFlyer receives only the provider name, not the email.
                    AppsFlyerTracker.sendEvent(activity, R.string.analytics_event_login_detail_info, providerName);
                }

                Context trackerContext = JalnozaLoginFragment.activity;
                if (!TextUtils.isEmpty(verifiedEmail) && !TextUtils.isEmpty(providerName)) {
                    String label = new StringBuilder(verifiedEmail).append(" : ").append(providerName).toString();
                    Resources resources = trackerContext.getResources();
                    // EasyTracker needs a context before getTracker is used; the same resource
                    // string is sent as both category and action, with a value of 0.
                    EasyTracker.getInstance().setContext(trackerContext);
                    EasyTracker.getTracker().sendEvent(
                            resources.getString(R.string.analytics_event_login_detail_info),
                            resources.getString(R.string.analytics_event_login_detail_info), label, 0L);
                }
            }
        }

        // Runs after the commit above, so a subclass can already read the saved token here.
        JalnozaLoginFragment.instance.onAuthenticated(authInfo);

    }

    @Override
    public final void jrAuthenticationDidReachTokenUrl(String tokenUrl,
            HttpResponseHeaders response, String tokenUrlPayload, String provider) {

        // The payload string passed in by the engine becomes the alert message, and the hook runs
        // after the alert is built.
        showAlert("Token URL response", tokenUrlPayload);
        JalnozaLoginFragment.onTokenUrlReached();
    }

    /**
     * This needs JalnozaLoginFragment.activity to be set. A null message shows only the title and
     * the OK button.
     */
    private static void showAlert(String title, String message) {
        // Show alert only while the activity is not finishing.
        if (JalnozaLoginFragment.activity.isFinishing() == false) {
            AlertDialog.Builder alert = new AlertDialog.Builder(JalnozaLoginFragment.activity);
            alert.setTitle(title).setMessage(message);
            // A null listener means OK only dismisses the dialog.
            alert.setNeutralButton("OK", null);
            alert.show();
        }
    }

    @Override
    public final void jrAuthenticationDidNotComplete() {
        // Clearing the flag stops a later success callback from saving login details.
        AppState.loginDialogPending = false;
        JalnozaLoginFragment.instance.onAuthCancelled();

    }

    @Override
    public final void jrAuthenticationDidFailWithError(
            final JREngageError error, String provider) {

        if (error != null) {
            error.getMessage();
        }

        // Same reset as on cancellation, done before the fragment hears of the failure.
        AppState.loginDialogPending = false;
        JalnozaLoginFragment.instance.onAuthFailed();

    }

    @Override
    public final void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl,
            final JREngageError error, String provider) {

        // A failed call to the token URL also ends the pending login.
        AppState.loginDialogPending = false;
        JalnozaLoginFragment.instance.onTokenUrlFailed();

    }

    @Override
    public final void jrSocialDidNotCompletePublishing() {

        // Sharing outcomes go to static hooks, which need no instance and leave loginDialogPending
        // unchanged.
        JalnozaLoginFragment.onShareCancelled();

    }

    @Override
    public final void jrSocialDidCompletePublishing() {
        showAlert("Sharing Completed Successfully", null);
        JalnozaLoginFragment.onShareCompleted();

    }

    @Override
    public final void jrSocialDidPublishJRActivity(final JRActivityObject activity,
            String provider) {
        // Neither the published object nor the provider is passed on to the hook.
        JalnozaLoginFragment.onPublishSucceeded();
    }

    @Override
    public final void jrSocialPublishJRActivityDidFail(final JRActivityObject activity,
            final JREngageError error, String provider) {
        // The error and provider are dropped, so the hook gets no detail of the failure.
        JalnozaLoginFragment.onPublishFailed();
    }
}
