/*
 * Exercises the Local coupons tab end to end. Opening Home and tapping tab 3 loads the category
 * feed. The place comes either from a simulated location after the dialog is accepted, or from a
 * zip saved in preferences. Each test seeds preferences or the location provider first, opens the
 * tab, then walks the list into a detail screen, a coupon web page or the share dialog. List
 * positions count the index headers as rows.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.ui.CustomWebViewActivity;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.EnterZipcodeActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Local coupons tab from Home: the category feed, the place by location or by zip,
 * the stores and coupons lists with their index, the detail lists, the web view, sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalCouponsTest {

    /**
     * Both are read at construction, after the runner has set up the application, and are shared
     * by the helpers.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private Activity home;

    @Before
    public void backend() {
        Host.newProcess();
        // Marks the first run as done so Home can be built directly, without the preference flow.
        Host.firstRunDone();
    }

    /** Home, then a tap on the Local tab: it loads the category feed and asks for the place. */
    static Activity openLocalTab() {
        Activity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        Host.settle();
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        Host.settleLoaders();
        return home;
    }

    /** The titles a list shows, index headers included. */
    static List<String> rows(ListView list, int titleId) {
        // Index headers are bare TextViews and are read as they are; item rows are searched for
        // titleId, giving lists such as [C, City Apparel, Corner Hardware, ...].
        return Host.rows(list,
                row -> String.valueOf(((TextView) (row instanceof TextView ? row : row.findViewById(titleId))).getText()));
    }

    private static void click(ListView list, int position) {
        // Builds a fresh row view from the adapter and passes the position as both position and
        // id, so the list's item click listener runs as if the row were tapped.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private Activity openRow(int position) {
        // The detail screen is whatever activity the click started; its loaders are settled before
        // it is returned so its list is filled.
        click((ListView) home.findViewById(android.R.id.list), position);
        Activity detail = Host.nextActivity();
        Host.settleLoaders();
        return detail;
    }

    private void clickCategory(String title) {
        ArrayList<View> buttons = new ArrayList<View>();
        // Matches category buttons by their visible text inside the category panel and clicks the
        // first; if no button has that text, get(0) throws IndexOutOfBoundsException.
        home.findViewById(R.id.Layout_category_panel_container).findViewsWithText(buttons, title,
                View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Host.settleLoaders();
    }

    /** Opens the share dialog on a screen and sends by SMS; returns the text it would send. */
    private static String shareBySms(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_text_button).performClick();
        // The share button starts an SMS intent, read back from the started-activity queue; its
        // MIME type shows the SMS path was taken.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        return sms.getStringExtra("sms_body");
    }

    private void allowLocation() {
        // Answers the dialog shown on entering the tab with its positive button.
        Host.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void byLocationListsTheStoresAndTheirCouponsWithCodes() {
        // With GPS on, the tab asks to use location; the coordinates simulated next are the place
        // the stores are searched around.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home = openLocalTab();
        allowLocation();
        Host.simulateLocation(40.7506, -73.9972);
        Host.settleLoaders();

        // Stores (the default category) within 3 miles of Midtown, grouped under their initials.
        assertEquals(Arrays.asList("C", "City Apparel", "Corner Hardware", "M", "Metro Electronics"),
                rows((ListView) home.findViewById(android.R.id.list), R.id.TextView_local_deals_title));

        // Position 4 counts the two headers: C(0), City Apparel(1), Corner Hardware(2), M(3),
        // Metro Electronics(4).
        Activity detail = openRow(4);
        ListView coupons = (ListView) detail.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("$50 off TVs over $400", "20% off headphones"),
                rows(coupons, R.id.TextView_local_deals_detail_title));
        click(coupons, 0);
        Activity web = Host.nextActivity();
        assertTrue(web instanceof CustomWebViewActivity);
        assertEquals("http://www.deals.example/coupons/7001", web.getIntent().getStringExtra("web_url"));
        // The caption ends with the coupon's code, TV50 for coupon 7001.
        assertTrue(((TextView) web.findViewById(R.id.TextView_coupon_code_caption)).getText().toString().endsWith("TV50"));
        assertEquals("Coupons for Metro Electronics: http://www.deals.example/load-app.htm?store=Metro+Electronics",
                shareBySms(detail));

        // "Local" with a link in the feed (the stub's feed gives none) opens that page in the tab,
        // with the place added.
        PreferencesHelper.getPreferences(app).edit()
                .putString("category_link4", "http://www.deals.example/local/page?src=app").commit();
        // With category_link4 set, the Local button loads that page; the place is appended as
        // locn=lat,lng after "&" because the link already has a query.
        clickCategory("Local");
        WebView page = (WebView) ((ViewGroup) home.findViewById(R.id.LinearLayout_webview_container)).getChildAt(0)
                .findViewById(R.id.WebView);
        assertEquals("http://www.deals.example/local/page?src=app&locn=40.7506,-73.9972",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void bySavedZipListsTheCouponsOfEachCategory() {
        // A saved zip replaces the location dialog: the tab goes straight to the coupons near
        // 10001.
        PreferencesHelper.getPreferences(app).edit().putString("user_entered_zip", "10001").commit();
        home = openLocalTab();
        clickCategory("Local");

        // Coupons near 10001 by local category; the San Francisco bookshop's category is absent.
        assertEquals(Arrays.asList("C", "Clothing & Shoes", "E", "Electronics", "H", "Home Improvement"),
                rows((ListView) home.findViewById(android.R.id.list), R.id.TextView_local_deals_title));
        assertTrue(shareBySms(home).startsWith("Find local coupons near you"));

        // Position 3 is Electronics: C(0), Clothing & Shoes(1), E(2), Electronics(3).
        Activity detail = openRow(3);
        ListView coupons = (ListView) detail.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("$50 off TVs over $400", "20% off headphones"),
                rows(coupons, R.id.TextView_local_deals_detail_title));
        click(coupons, 1);
        // Here the coupon intent is only inspected; the web screen is not built.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.deals.example/coupons/7002", web.getStringExtra("web_url"));
    }

    @Test
    public void noLocationFoundAsksForTheZip() throws InterruptedException {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        home = openLocalTab();
        allowLocation();
        // No fix comes: the location wait times out after 20 s.
        AlertDialog notFound = null;
        // The wait runs on real time, so the loop idles the main looper every 200 ms for up to 30
        // s, 10 s beyond the 20 s wait, and stops at the first showing dialog with the matching
        // title. If none appears, notFound keeps the latest dialog or null and the next assertion
        // fails.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            shadowOf(Looper.getMainLooper()).idle();
            notFound = ShadowAlertDialog.getLatestAlertDialog();
            if (notFound != null && notFound.isShowing() && shadowOf(notFound).getTitle().toString()
                    .equals(app.getString(R.string.dialog_no_location_found_title))) {
                break;
            }
        }
        assertEquals(app.getString(R.string.dialog_no_location_found), shadowOf(notFound).getMessage().toString());
        // Accepting the dialog leads to the zip entry screen, checked as the next started
        // activity.
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(EnterZipcodeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerFailureShowsItsMessageThenTheDealsTab() {
        // With zip 99999 the server answers with an error, whose message is shown as-is in an
        // alert.
        PreferencesHelper.getPreferences(app).edit().putString("user_entered_zip", "99999").commit();
        home = openLocalTab();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unknown zip code", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // After the alert is dismissed, Home switches back to tab 0.
        assertEquals(0, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
