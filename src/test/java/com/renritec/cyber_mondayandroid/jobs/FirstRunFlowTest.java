package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;
import com.renritec.cyber_mondayandroid.rest.ui.OverlayActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.PreferenceScreenHelperActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductPreferenceActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 14, the first-run flow: registration, preferences, sign-in, preferences sent,
 * congratulations, overlay, Home.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunFlowTest {

    @Before
    public void backend() {
        Host.newProcess();
    }

    @Test
    public void theFlowSignsInSendsThePreferencesAndEndsAtHome() {
        Host.launch();
        Activity flow = Host.nextActivity();
        assertTrue(flow instanceof PreferenceScreenHelperActivity);
        SharedPreferences prefs = PreferencesHelper.getPreferences(flow);
        assertNotNull(prefs.getString("USER_SECRET_ID", null));

        // The device is registered; the preference screen opens, and two stores are chosen.
        Activity preferences = Host.nextActivity();
        assertTrue(preferences instanceof ProductPreferenceActivity);
        preferences.findViewById(R.id.imageView_category_2).performClick();
        preferences.findViewById(R.id.imageView_category_9).performClick();
        preferences.findViewById(R.id.button_done).performClick();
        Host.returnResult(preferences, flow);

        // The flow offers the sign-in; the user signs in.
        Host.signIn("dan.firstrun@mail.example");
        assertNotNull(prefs.getString("JALNOZA_LOGIN_ID", null));
        Bundle ask = new Bundle();
        ask.putByte("expresspreferencesworkermode", (byte) 2);
        RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("203,216", Host.request(() -> manager.requestType19(ask)).getString("vendors"));

        // Congratulations, then the overlay, then Home.
        assertEquals(flow.getString(R.string.congratulations_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Activity overlay = Host.nextActivity();
        assertTrue(overlay instanceof OverlayActivity);
        overlay.findViewById(R.id.transparent_button_overlay).performClick();
        Host.settle();
        assertTrue(Host.nextActivity() instanceof HomeTabActivity);
    }
}
