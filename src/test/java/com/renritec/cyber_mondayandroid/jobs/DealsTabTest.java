/*
 * Checks the Deals tab as Home opens it: the category feed, a category's rows and images,
 * switching category, refresh, relaunch, a failing feed and no network. Before each test the
 * default ProxySelector is replaced with one that records every URI the app's connections ask
 * about. It also sends the single URI held in failing to a closed local port. This lets tests
 * count requests and force a failure without touching the app, and @After puts the saved selector
 * back. launch, category and titles are static so that other tests can reuse them.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.ui.DealsListFragment;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Deals tab, from the launcher: registration, the category feed and its buttons, the
 * deals of a category with their images, another category, refresh, the feed-error report
 * (My Deals, which needs the first run's choices and sign-in: FirstRunFlowTest). The backend's traffic is watched (and one address failed) through the proxy selector
 * that the app's connections consult.
 */
@RunWith(RobolectricTestRunner.class)
public class DealsTabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because connections may consult the selector off the test thread; count also
     * locks the list while iterating, which a synchronized wrapper requires.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The selector in effect before the test; it serves every URI other than the failing one and
     * is restored afterwards.
     */
    private ProxySelector system;
    /** An address the server does not answer. */
    private volatile String failing;

    @Before
    public void backend() {
        Host.newProcess();
        system = ProxySelector.getDefault();
        // A port nothing answers: a URI routed there as an HTTP proxy gets a failed connection.
        final int closedPort = Host.closedPort();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI is recorded, the failing one included, so count sees attempted
                // requests, not successful ones.
                requested.add(uri.toString());
                // failing is volatile because the test thread sets it while connection threads
                // read it; the match is on the whole URI string.
                if (uri.toString().equals(failing)) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", closedPort)));
                }
                // Every other URI keeps the routing it would have had without this selector.
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void restore() {
        // Without this, the recording selector would outlive the test and keep adding to a list
        // nobody reads.
        ProxySelector.setDefault(system);
    }

    /** The launcher opens Home, whose first tab is the deals list; waits for the list's loads. */
    static DealsListFragment launch() {
        // Host.settleLoaders must run before the fragment's list has rows to read.
        FragmentActivity home = (FragmentActivity) Host.launchHome();
        Host.settleLoaders();
        // The deals list is the fragment shown in the tab host's content frame.
        return (DealsListFragment) home.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    /** The category button with this title (each button's id is its index in the feed). */
    static Button category(DealsListFragment deals, String title) {
        ViewGroup panel = (ViewGroup) deals.getView().findViewById(R.id.Layout_category_panel_container);
        // Only ids 0 to 15 are searched, so a category past the sixteenth, or a title no button
        // has, gives null and the caller's next call throws.
        for (int i = 0; i < 16; i++) {
            View button = panel.findViewById(i);
            if (button instanceof Button && ((Button) button).getText().toString().equals(title)) {
                return (Button) button;
            }
        }
        return null;
    }

    /** The titles of the list's rows, all laid out. */
    static List<String> titles(DealsListFragment deals) {
        ListView list = deals.getListView();
        // A ListView only makes views for rows that fit its height. Laying it out at 480 by 4000
        // pixels makes room for the rows these tests use, so getChildCount matches the row count.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Nothing is scrolled, so child i is list position i.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.TextView_deals_title)).getText().toString());
        }
        return titles;
    }

    /** How many requests went to addresses starting with this one. */
    private int count(String address) {
        int n = 0;
        synchronized (requested) {
            for (String uri : requested) {
                // A prefix match, so a feeds-folder prefix counts every feed request.
                n += uri.startsWith(address) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void launchListsACategoryWithImagesThenSwitchesAndRefreshes() throws InterruptedException {
        DealsListFragment deals = launch();
        SharedPreferences prefs = PreferencesHelper.getPreferences(app);

        // registered once, its secret id kept; signed out, My Deals is hidden and Online is shown
        String secret = prefs.getString("USER_SECRET_ID", null);
        assertNotNull(secret);
        // category returns null for a missing button, so this line also proves My Deals exists
        // while hidden.
        assertEquals(View.GONE, category(deals, "My Deals").getVisibility());
        assertNotNull(category(deals, "Apparel"));
        List<String> online = titles(deals);
        assertEquals(6, online.size());
        assertTrue(online.contains("Acme 55in 4K TV $449.99"));
        // The row image's address was requested, whether or not its download has finished.
        assertTrue(requested.contains("http://img.dealmart.example/deals/50001.png"));
        // the row's placeholder gives way to the server's image
        ImageView logo = (ImageView) deals.getListView().getChildAt(0).findViewById(R.id.ImageView_deals_logo);
        // Polls up to 100 times at 50 ms, about five seconds in all. Each pass drains the main
        // looper so the loaded image reaches the view, and the loop stops as soon as the bitmap no
        // longer comes from the placeholder resource.
        for (int i = 0; i < 100 && shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap())
                .getCreatedFromResId() == R.drawable.tab_background_trans; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(R.drawable.tab_background_trans,
                shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getCreatedFromResId());

        category(deals, "Electronics").performClick();
        Host.settleLoaders();
        assertEquals(Arrays.asList("Acme 55in 4K TV $449.99", "Zephyr X200 $89", "Snapshot M10 kit $399"), titles(deals));
        // The chosen category's name is stored, and the relaunch below reopens it from there.
        assertEquals("Electronics", prefs.getString("LAST_CATEGORY_SELECTED_BY_USER", null));

        shadowOf(deals.getActivity()).clickMenuItem(R.id.menu_refresh);
        Host.settleLoaders();
        // Two each: one for the first load and one for the refresh, which fetches the category
        // feed again along with the chosen category's feed.
        assertEquals(2, count("http://www.dealmart.example/feeds/categories.xml"));
        assertEquals(2, count("http://www.dealmart.example/feeds/electronics.xml"));
        assertEquals(3, titles(deals).size());

        // a later launch keeps the registration and opens the category chosen last
        deals = launch();
        assertEquals(1, count("http://api.dealfinder.example/register/subscriber"));
        assertEquals(secret, prefs.getString("USER_SECRET_ID", null));
        assertEquals(3, titles(deals).size());
    }

    @Test
    public void aFailedFeedHidesTheListAndReportsTheCategory() {
        DealsListFragment deals = launch();
        // Set after launch, so only the Apparel load fails and the first feeds load normally.
        failing = "http://www.dealmart.example/feeds/apparel.xml";

        category(deals, "Apparel").performClick();
        Host.settleLoaders();
        // INVISIBLE rather than GONE: the list keeps its place in the layout.
        assertEquals(View.INVISIBLE, deals.getListView().getVisibility());
        // The failed category's name is sent as the data parameter of one error-report request.
        assertEquals(1, count("http://www.deals.example/apperror.php?id=1&data=Apparel"));
        // the report replaces the error dialog; only the progress dialog was shown, and is closed
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutNetworkNothingIsRequestedAndTheUserIsTold() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();

        // Neither registration nor any feed is requested, so the network check comes before any
        // connection is opened.
        assertEquals(0, count("http://api.dealfinder.example/register/subscriber"));
        assertEquals(0, count("http://www.dealmart.example/feeds/"));
        assertEquals(app.getString(R.string.network_not_available_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
