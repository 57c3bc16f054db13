// Stand-in for the Jalnoza engage library's delegate: the sign-in and publishing events the app
// receives.
package com.jalnoza.android.engage;

import com.jalnoza.android.engage.net.async.HttpResponseHeaders;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRDictionary;

/**
 * This stub's JREngage never calls the error or token-URL callbacks; only success, cancel and
 * publishing ones fire.
 */
public interface JREngageDelegate {
    void jrEngageDialogDidFailToShowWithError(JREngageError error);

    void jrAuthenticationDidSucceedForUser(JRDictionary authInfo, String provider);

    void jrAuthenticationDidReachTokenUrl(String tokenUrl, HttpResponseHeaders response,
            String tokenUrlPayload, String provider);

    void jrAuthenticationDidNotComplete();

    void jrAuthenticationDidFailWithError(JREngageError error, String provider);

    void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl, JREngageError error, String provider);

    void jrSocialDidNotCompletePublishing();

    void jrSocialDidCompletePublishing();

    void jrSocialDidPublishJRActivity(JRActivityObject activity, String provider);

    void jrSocialPublishJRActivityDidFail(JRActivityObject activity, JREngageError error, String provider);
}
