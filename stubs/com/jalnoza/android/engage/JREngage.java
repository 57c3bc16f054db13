// Stand-in for the Jalnoza engage library (social sign-in and sharing): plain dialogs. Sign-in
// asks for an email and a provider and hands the delegate an auth info built from them;
// publishing shows the text and reports it published.
package com.jalnoza.android.engage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnoza.android.engage.session.JRSession;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRDictionary;

import java.util.UUID;

public final class JREngage {
    private static final String[] PROVIDERS = {"google", "facebook", "twitter"};

    private final JREngageDelegate delegate;
    private String[] sharingProviders = new String[0];

    private JREngage(JREngageDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * appId and tokenUrl are ignored: nothing is configured from the app id and no token URL is
     * ever posted to.
     */
    public static JREngage initInstance(Context context, String appId, String tokenUrl,
            JREngageDelegate delegate) {
        JRSession.initInstance();
        return new JREngage(delegate);
    }

    public void signoutUserForAllProviders() {
        Log.i("JREngage", "signed out of all providers");
    }

    /** OK hands the delegate {token, profile: {providerName, verifiedEmail, identifier}}. */
    public void showAuthenticationDialog(Activity activity) {
        final EditText email = new EditText(activity);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final RadioGroup providers = new RadioGroup(activity);
        for (int i = 0; i < PROVIDERS.length; i++) {
            RadioButton button = new RadioButton(activity);
            button.setId(i + 1);
            button.setText(PROVIDERS[i]);
            providers.addView(button);
        }
        providers.check(1);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(providers);

        new AlertDialog.Builder(activity).setTitle("Sign in").setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String provider = PROVIDERS[providers.getCheckedRadioButtonId() - 1];
                        // No check on the address: an empty one still signs in, and no provider is
                        // contacted.
                        String address = email.getText().toString().trim();
                        JRDictionary profile = new JRDictionary();
                        profile.put("providerName", provider);
                        profile.put("verifiedEmail", address);
                        profile.put("identifier", provider + ":" + address);
                        JRDictionary authInfo = new JRDictionary();
                        // Unlike a server-issued token, this is the name-based UUID of
                        // provider:address, so one pair always gives one token.
                        authInfo.put("token", UUID.nameUUIDFromBytes((provider + ":" + address).getBytes()).toString());
                        authInfo.put("profile", profile);
                        delegate.jrAuthenticationDidSucceedForUser(authInfo, provider);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delegate.jrAuthenticationDidNotComplete();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void setEnabledSharingProviders(String[] providers) {
        sharingProviders = providers != null ? providers : new String[0];
    }

    /** Publishes to the first enabled sharing provider. */
    public void showSocialPublishingDialog(Activity activity, final JRActivityObject activityObject) {
        // With no providers enabled the provider is an empty string, and the user gets no choice
        // of provider.
        final String provider = sharingProviders.length > 0 ? sharingProviders[0] : "";
        new AlertDialog.Builder(activity).setTitle("Share on " + provider)
                .setMessage(activityObject.toString())
                .setPositiveButton("Publish", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delegate.jrSocialDidPublishJRActivity(activityObject, provider);
                        delegate.jrSocialDidCompletePublishing();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delegate.jrSocialDidNotCompletePublishing();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
