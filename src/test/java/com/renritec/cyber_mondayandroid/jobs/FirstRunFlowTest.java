package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.ui.DealsListFragment;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;
import com.renritec.cyber_mondayandroid.rest.ui.OverlayActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.PreferenceScreenHelperActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductPreferenceActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The first-run flow: registration, preferences, sign-in, preferences sent,
 * congratulations, overlay, Home; and the Deals tab's My Deals, which shows the categories chosen there.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunFlowTest {

    @Before
    public void backend() {
        Host.newProcess();
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp")
    public void theFlowSignsInSendsThePreferencesAndMyDealsKeepsTheChosenCategories() {
        Host.launch();
        Activity flow = Host.nextActivity();
        assertTrue(flow instanceof PreferenceScreenHelperActivity);
        SharedPreferences prefs = PreferencesHelper.getPreferences(flow);
        assertNotNull(prefs.getString("USER_SECRET_ID", null));

        // The device is registered; the preference screen opens with its Done bar in sight.
        // Two categories (Electronics, Home & Garden) and two stores are chosen.
        Activity preferences = Host.nextActivity();
        assertTrue(preferences instanceof ProductPreferenceActivity);
        assertTrue(preferences.findViewById(R.id.button_done).getGlobalVisibleRect(new Rect()));
        // (support-v4 wraps a fragment's view in a frame of its own)
        ViewGroup categories = (ViewGroup) ((ViewGroup) preferences
                .findViewById(R.id.fragment_product_preferences)).getChildAt(0);
        assertEquals("Electronics|Computers|Home & Garden|Apparel", Host.texts(categories));
        categories.getChildAt(0).performClick();
        categories.getChildAt(2).performClick();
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
        Bundle sent = Host.request(() -> manager.requestExpressPreferences(ask));
        assertEquals("10,30", sent.getString("categories"));
        assertEquals("203,216", sent.getString("vendors"));

        // Congratulations, then the overlay, then Home.
        assertEquals(flow.getString(R.string.congratulations_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Activity overlay = Host.nextActivity();
        assertTrue(overlay instanceof OverlayActivity);
        overlay.findViewById(R.id.transparent_button_overlay).performClick();
        Host.settle();
        FragmentActivity home = (FragmentActivity) Host.nextActivity();
        assertTrue(home instanceof HomeTabActivity);

        // My Deals keeps the deals of the chosen categories, by the server's filter rules
        // (the Computers rule has only a range, the Apparel rule only ids).
        Host.settleLoaders();
        DealsListFragment deals = (DealsListFragment) home.getSupportFragmentManager()
                .findFragmentById(android.R.id.tabcontent);
        DealsTabTest.category(deals, "My Deals").performClick();
        Host.settleLoaders();
        List<String> mine = DealsTabTest.titles(deals);
        assertEquals(6, mine.size());
        assertTrue(mine.contains("Acme 55in 4K TV $449.99"));
        assertTrue(mine.contains("Garden hose $14.99"));
        assertFalse(mine.contains("Nimbus 14in laptop $649"));
        assertFalse(mine.contains("Roadglide shoes $39.99"));
    }
}
