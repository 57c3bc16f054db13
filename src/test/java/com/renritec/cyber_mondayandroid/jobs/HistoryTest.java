/*
 * Exercises the history screen, opened from Home's fifth tab, using items created by opening a
 * deal from the first tab and by scanning from the third. Each test starts from a signed-out user
 * past the first run with a fake camera. The helpers act as the user: viewFirstDeal and scanQr
 * create history items, openHistory builds the screen, and swipeLeft, check and tap drive its list
 * by touch. Every started activity is built and resumed through next(). The home controller is
 * paused and resumed after each trip away so that it is back in front before the next step.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.ui.CustomWebViewActivity;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;
import com.renritec.cyber_mondayandroid.rest.ui.ScanBarcodeFragment;
import com.renritec.cyber_mondayandroid.rest.ui.phone.DealsDetailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.HistoryActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductDetailActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Views and scans are saved to history, which is listed by date, opens its items, asks
 * signed-out users to sign in, uploads and pages from the server once signed in, and deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as a controller so Home's lifecycle can be paused and resumed whenever another screen
     * returns to it.
     */
    private ActivityController<HomeTabActivity> home;
    private TabHost tabs;

    /** A signed-out user past the first run, with a camera, sounds off and a zip code entered. */
    @Before
    public void signedOutUserAtHome() {
        Host.newProcess();
        Host.firstRunDone();
        // Written before Home is built, so Home finds these values already stored when it is
        // created.
        PreferencesHelper.getPreferences(app).edit().putBoolean("enable_sound", false)
                .putBoolean("LOCATION_NOT_ALLOWED_BY_USER", true).putString("user_entered_zip", "10001").commit();
        // The autofocus feature and one camera info are there so the Scan tab can open a camera
        // under Robolectric.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        home = Robolectric.buildActivity(HomeTabActivity.class).setup();
        tabs = (TabHost) home.get().findViewById(android.R.id.tabhost);
        Host.settleLoaders();
    }

    @Test
    public void signedOutViewsAndScansAreKeptHereListedByDateAndOpenTheirItems() throws InterruptedException {
        viewFirstDeal();
        tabs.setCurrentTab(2);
        Host.settleLoaders();
        home.get().findViewById(R.id.ScanBarcodeButton).performClick();
        // The Scan tab's button starts a screen where a product code is typed and then searched by
        // tapping the search container.
        Activity manual = next().get();
        ((TextView) manual.findViewById(R.id.editText_search_text)).setText("885123400018");
        manual.findViewById(R.id.search_ic_container).performClick();
        Host.settleLoaders();
        assertTrue(next().get() instanceof ProductDetailActivity);
        // Three items now exist: the viewed deal, the product scan and the QR scan.
        scanQr("http://www.deals.example/qr/spring-sale");

        // The first visit asks to sign in; declined, the second visit lists by date.
        ActivityController<Activity> history = openHistory();
        assertEquals("Sign in", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        history.pause().stop().destroy();
        history = openHistory();
        List<String> rows = rows(history.get());
        // Four rows: a date header plus the three items.
        assertEquals(4, rows.size());
        // rows.get(0) is passed as the failure message, so a header that doesn't match is printed;
        // the pattern allows any weekday and month.
        assertTrue(rows.get(0), rows.get(0).matches("[A-Z][a-z]+day, [A-Z][a-z]+ \\d+"));
        assertEquals("Deal|Acme 55-inch 4K Ultra HD Smart TV for $449.99|$449.99|+|Free Shipping|From Online Megastore",
                rows.get(1));
        assertEquals("Product Scan|Acme 55-inch 4K Ultra HD Smart TV|$479.00|From 3 Sellers", rows.get(2));
        assertEquals("QR Code Scan|http://www.deals.example/qr/spring-sale", rows.get(3));

        // Positions count the header as 0, so items are at 1 to 3.
        tap(history.get(), 1);
        assertEquals("50001", next().get().getIntent().getStringExtra("deal_news_id"));
        tap(history.get(), 2);
        assertEquals("885123400018", next().get().getIntent().getStringExtra("productdetailtext"));
        tap(history.get(), 3);
        Activity page = next().get();
        assertTrue(page instanceof CustomWebViewActivity);
        assertEquals("http://www.deals.example/qr/spring-sale", page.getIntent().getStringExtra("web_url"));
    }

    @Test
    public void signingInFromHistoryUploadsTheLocalItemsThenPagesAndDeletesOnTheServer() throws InterruptedException {
        // Eleven scans are more than one page holds. After the upload, the first page is 12 rows:
        // a header, ten items and a See more results footer.
        for (int i = 1; i <= 11; i++) {
            scanQr("http://www.deals.example/qr/" + i);
        }
        ActivityController<Activity> history = openHistory();
        assertEquals("Sign in", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // A random address makes the user new on every run, which brings up the preference screen
        // next.
        Host.signIn("h" + UUID.randomUUID() + "@example.com");
        Host.settleLoaders();
        // A new user sets the deal preferences first (skipped here), then comes back.
        Activity preferences = next().get();
        shadowOf(preferences).clickMenuItem(R.id.menu_skip);
        Host.settleLoaders();
        Host.tapOverlay(preferences);
        // Pausing and resuming makes history reload after the sign-in and upload.
        history.pause().resume();
        Host.settleLoaders();
        List<String> rows = rows(history.get());
        assertEquals(12, rows.size());
        assertEquals("QR Code Scan|http://www.deals.example/qr/2", rows.get(1));
        assertEquals("See more results", rows.get(11));
        ListView list = (ListView) history.get().findViewById(android.R.id.list);
        // The footer is taken from the adapter's getView at position 11 rather than from the
        // list's children, and clicking its title loads the next page.
        list.getAdapter().getView(11, null, list).findViewById(R.id.TextView_list_header_title).performClick();
        Host.settleLoaders();
        rows = rows(history.get());
        assertEquals(12, rows.size());
        // Still 12 rows, but row 1 has changed, showing that another page was loaded.
        assertEquals("QR Code Scan|http://www.deals.example/qr/1", rows.get(1));

        // Signed in, a view goes to the server: it heads the next visit's first page.
        history.pause().stop().destroy();
        // Back to the Deals tab to view a deal while signed in.
        tabs.setCurrentTab(0);
        Host.settleLoaders();
        viewFirstDeal();
        history = openHistory();
        rows = rows(history.get());
        assertEquals(12, rows.size());
        // The new view heads the first page and pushes qr/3 down to row 2.
        assertTrue(rows.get(1), rows.get(1).startsWith("Deal|Acme 55-inch 4K Ultra HD Smart TV for $449.99"));
        assertEquals("QR Code Scan|http://www.deals.example/qr/3", rows.get(2));

        // The selected rows go on the server: the ten left fit the next visit's first page.
        swipeLeft(history.get());
        check(history.get(), 1);
        check(history.get(), 2);
        shadowOf(history.get()).clickMenuItem(R.id.menu_delete_item);
        Host.settleLoaders();
        // 12 minus the two ticked rows: they are removed from the page on screen at once.
        assertEquals(10, rows(history.get()).size());
        history.pause().stop().destroy();
        history = openHistory();
        rows = rows(history.get());
        assertEquals(11, rows.size());
        assertEquals("QR Code Scan|http://www.deals.example/qr/2", rows.get(2));
        assertEquals("QR Code Scan|http://www.deals.example/qr/4", rows.get(3));

        // So does all of it.
        shadowOf(history.get()).clickMenuItem(R.id.menu_delete_item);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.settleLoaders();
        assertEquals(0, rows(history.get()).size());
        history.pause().stop().destroy();
        // A fresh visit shows nothing either, so the deletion reached the server.
        assertEquals(0, rows(openHistory().get()).size());
    }

    @Test
    public void signedOutDeleteRemovesTheSelectedRowsOrAllHere() {
        for (int i = 1; i <= 3; i++) {
            scanQr("http://www.deals.example/qr/" + i);
        }
        // History seen once before, so this visit lists without asking to sign in.
        PreferencesHelper.getPreferences(app).edit().putInt("SHOWN_JALNOZA_COUNTER_FOR_HISTORY", 1).commit();
        Activity history = openHistory().get();
        // The date header plus the three scans.
        assertEquals(4, rows(history).size());

        swipeLeft(history);
        shadowOf(history).clickMenuItem(R.id.menu_delete_item);
        // With the checkboxes showing but none ticked, delete only warns.
        assertEquals("Please select an item to delete.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        check(history, 2);
        shadowOf(history).clickMenuItem(R.id.menu_delete_item);
        Host.settleLoaders();
        List<String> rows = rows(history);
        assertEquals(3, rows.size());
        assertEquals("QR Code Scan|http://www.deals.example/qr/3", rows.get(1));
        // Only qr/2, at position 2, was removed; qr/3 and qr/1 remain around where it was.
        assertEquals("QR Code Scan|http://www.deals.example/qr/1", rows.get(2));
        // A tap below the rows opens nothing.
        ListView list = (ListView) history.findViewById(android.R.id.list);
        // A touch 2 pixels above the list's bottom edge, below the last row, starts nothing.
        Host.touch(list, list.getHeight() - 2, list.getWidth() / 2f, list.getWidth() / 2f);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        shadowOf(history).clickMenuItem(R.id.menu_delete_item);
        // Delete now asks for confirmation; once confirmed, the list is empty and the
        // empty-history text is shown.
        assertEquals("Delete the selected items?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.settleLoaders();
        assertEquals(0, rows(history).size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.textView_empty_shopping_list).getVisibility());
        shadowOf(history).clickMenuItem(R.id.menu_delete_item);
        // On an empty history, delete only says so.
        assertEquals("Your history is empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void offlineTheLocalItemsAreListedUnderTheNetworkMessage() {
        scanQr("http://www.deals.example/qr/1");
        // The network goes off after the scan, so the local item exists before history opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity history = openHistory().get();
        assertEquals(app.getString(R.string.network_not_available_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The local item is still listed at row 1, below the date header, even though the network
        // alert is showing.
        assertEquals("QR Code Scan|http://www.deals.example/qr/1", rows(history).get(1));
    }

    // ------------------------------------------------------------------------------------------
    // What the user does

    private void viewFirstDeal() throws InterruptedException {
        ListView deals = ((ListFragment) home.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.tabcontent)).getListView();
        int pos = 0;
        // Skips disabled positions to reach the first deal row.
        while (!deals.getAdapter().isEnabled(pos)) {
            pos++;
        }
        // A snapshot of the live threads before the click. Any new thread with the default Thread-
        // name is taken to be the one saving the view, and each is joined for up to 5 seconds so
        // the save has finished before history is read.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        // The row view comes from the adapter because the list's children may not be laid out.
        deals.performItemClick(deals.getAdapter().getView(pos, null, deals), pos, deals.getItemIdAtPosition(pos));
        // The deals list saves the view on a thread of its own.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        assertTrue(next().get() instanceof DealsDetailActivity);
        // Pausing and resuming brings Home back in front after the detail screen.
        home.pause().resume();
        Host.settleLoaders();
    }

    /** Points the camera of the Scan tab at a QR code, accepts the result, and comes back. */
    private void scanQr(String text) {
        tabs.setCurrentTab(2);
        Host.settleLoaders();
        ScanBarcodeFragment scan = (ScanBarcodeFragment) home.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.tabcontent);
        // The fragment's private camera field is read by reflection. Host.previewFrame builds a
        // frame for that camera carrying text as a QR_CODE, and the frame is handed straight to
        // the preview callback.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        scan.onPreviewFrame(Host.previewFrame(camera, text, BarcodeFormat.QR_CODE), camera);
        Host.settleLoaders();
        // Accepting the result dialog opens the web view; the assertion below takes that intent
        // off the started queue.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.settleLoaders();
        assertEquals(CustomWebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.pause().resume();
        Host.settleLoaders();
    }

    private ActivityController<Activity> openHistory() {
        // Tab 4 holds the link to history.
        tabs.setCurrentTab(4);
        Host.settleLoaders();
        home.get().findViewById(R.id.textView_history).performClick();
        ActivityController<Activity> history = next();
        assertTrue(history.get() instanceof HistoryActivity);
        return history;
    }

    /** A finger swipe to the left across the list: its rows then show checkboxes. */
    private static void swipeLeft(Activity history) {
        ListView list = (ListView) history.findViewById(android.R.id.list);
        // The swipe starts 5 pixels below the top of child 1, the first row after the header, so
        // it lands on a row.
        Host.touch(list, list.getChildAt(1).getTop() + 5, 300, 160, 20, 10);
        Host.settleLoaders();
    }

    /** Ticks the checkbox of the row at a list position. */
    private static void check(Activity history, int position) {
        ListView list = (ListView) history.findViewById(android.R.id.list);
        // Only visible rows have views, so a position maps to a child by subtracting the first
        // visible position; isShown fails if the swipe did not reveal the box.
        View box = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.checkBox_row_delete);
        assertTrue(box.isShown());
        box.performClick();
    }

    /** A finger tap on the row at a list position. */
    private static void tap(Activity history, int position) {
        ListView list = (ListView) history.findViewById(android.R.id.list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Start and end share the row's centre x, so the touch is a tap and not a swipe.
        float x = row.getLeft() + row.getWidth() / 2f;
        Host.touch(list, row.getTop() + row.getHeight() / 2f, x, x);
    }

    /** The shown texts of each list row (footer included), joined by "|". */
    private static List<String> rows(Activity history) {
        // Each row's shown texts are joined by Host.texts, with the footer included as a row of
        // its own.
        return Host.rows((ListView) history.findViewById(android.R.id.list), Host::texts);
    }

    // ------------------------------------------------------------------------------------------
    // The host

    /** Builds and resumes the activity the next started intent opens, keeping its controller. */
    private static ActivityController<Activity> next() {
        // Loaders are settled after the build, so the screen's data is already there when the
        // caller reads it.
        ActivityController<Activity> controller = Host.nextController();
        Host.settleLoaders();
        return controller;
    }
}
