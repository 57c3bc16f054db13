/*
 * Tests that flags in the fetched app configuration change what screens do. Each test resets the
 * process and marks the first run as done. flag() then fetches the configuration through
 * RequestManager and overwrites one stored value, which the screen opened next reads. The Local
 * tab and the product scan reuse helpers from LocalCouponsTest and ProductDetailTest.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.ui.CustomWebViewActivity;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.SearchDealsActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The configuration fetched at start decides the ads, the late-GPS path and the Google search. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigurationTest {

    /**
     * The application context, shared by the string lookups and by the preferences that hold the
     * configuration.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        Host.newProcess();
        // The first-run flow is done, as after an earlier launch.
        Host.firstRunDone();
    }

    @Test
    public void theConfigurationFetchedAtStartShowsTheDealListAd() {
        // This activity is built directly, without the launch path, and the test expects its ad
        // container to stay empty.
        Activity unconfigured = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        Host.settle();
        assertEquals(0, ((ViewGroup) unconfigured.findViewById(R.id.LinearLayout_BottomAd)).getChildCount());

        // Host.launchHome starts home the way the launcher does, and this time the bottom ad must
        // hold an AdView.
        ViewGroup ad = (ViewGroup) Host.launchHome().findViewById(R.id.LinearLayout_BottomAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof AdView);
    }

    @Test
    public void lateGpsLoadsTheStoresAtOnceElseAsksForTheLocationFirst() {
        // With lateGPS set to false, the list must be empty and the location question must be
        // showing.
        ListView waiting = localTab("false");
        assertEquals(0, waiting.getCount());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(app.getString(R.string.dialog_location_access_permission_message),
                shadowOf(ask).getMessage().toString());
        // Clears the recorded dialogs so that the second half does not see the first alert.
        ShadowDialog.reset();

        ListView stores = localTab("true");
        assertTrue(stores.getCount() > 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        // Either no dialog or a hidden one passes, because with lateGPS set to true nothing may be
        // showing.
        assertTrue(shown == null || !shown.isShowing());
    }

    @Test
    public void aMissingUpcOpensTheGoogleSearchOnlyWhenFlagged() {
        // With the flag true, the search screen finishes and hands off to a web screen whose
        // web_url ends with the scanned UPC as q.
        Activity search = scanNotFound("true");
        assertTrue(search.isFinishing());
        Activity web = Host.nextActivity();
        assertTrue(web instanceof CustomWebViewActivity);
        assertTrue(web.getIntent().getStringExtra("web_url").endsWith("q=885123400070"));

        // With the flag false, the search screen stays open, shows its search button and starts
        // nothing.
        search = scanNotFound("false");
        assertFalse(search.isFinishing());
        assertEquals(View.VISIBLE, search.findViewById(R.id.button_search_google).getVisibility());
        assertNull(Host.nextActivity());
    }

    /** Home's Local tab with the lateGPS flag as given; returns its list once it has settled. */
    private ListView localTab(String lateGps) {
        flag("lateGPS", lateGps);
        return (ListView) LocalCouponsTest.openLocalTab().findViewById(android.R.id.list);
    }

    /**
     * The product screen for a scanned UPC the server does not know, the user's zip entered earlier,
     * with the googleMissingUPC flag as given; returns the search screen it hands over to.
     */
    private Activity scanNotFound(String googleMissingUpc) {
        flag("googleMissingUPC", googleMissingUpc);
        // commit writes synchronously, so these values are stored before the product screen reads
        // them.
        PreferencesHelper.getPreferences(app).edit().putBoolean("LOCATION_NOT_ALLOWED_BY_USER", true)
                .putString("user_entered_zip", "10001").commit();
        ProductDetailTest.open("885123400070", "productdetailbarcode");
        Activity search = Host.nextActivity();
        assertTrue(search instanceof SearchDealsActivity);
        return search;
    }

    /** Fetches the configuration as the launcher does, then sets one flag the way the fetch stores it. */
    private void flag(String name, String value) {
        // The fetch runs first so that the stored pairs exist when the loop below overwrites one
        // of them.
        Host.request(() -> RequestManager.getInstance(app).requestAppConfiguration());
        SharedPreferences preferences = PreferencesHelper.getPreferences(app);
        // The fetch stores properties as numbered title/value pairs, counted by
        // app_property_count. Every pair whose title matches is replaced, so duplicates all
        // change. If no count is stored, the loop doesn't run and nothing is set.
        for (int i = 0; i < preferences.getInt("app_property_count", 0); i++) {
            if (name.equals(preferences.getString("app_property_title" + i, null))) {
                preferences.edit().putString("app_property_value" + i, value).commit();
            }
        }
    }
}
