/*
 * Exercises the web view screen in three flows: Shop now loading the deal page with its coupon
 * caption, menu items following the page state, and sharing or opening pages in a browser. With no
 * real engine, pageLoads plays each page's lifecycle into the screen's WebViewClient and pushes
 * the URL onto the shadow's history. menu() rebuilds the options menu the way the window would, so
 * each menu assertion reflects the screen's state after the latest callback.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.CustomWebViewActivity;
import com.renritec.cyber_mondayandroid.testing.Host;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web view screen, opened as the user opens it: Shop now on a deal's detail, or a
 * link in the deal's description. The test stands in for the web engine: it reports each page's
 * start and finish to the screen's web client and keeps the back/forward history.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewScreenTest {

    private static final String DEAL_PAGE = "http://www.dealfinder.example/deals/50005";
    private static final String LINK = "http://www.dealfinder.example/stores/usb-hubs";
    /**
     * The share test reads the SMS and browser intents from the application's started-activity
     * queue, not from the screen's.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        Host.newProcess();
    }

    /** The web view screen that Shop now opens for the USB-C hub deal (coupon HUB20). */
    private static CustomWebViewActivity shopNow() {
        Activity detail = DealDetailTest.openFromTheList("USB-C hub $19.99");
        detail.findViewById(R.id.button_shop_now).performClick();
        // Shop now starts a new activity; the cast fails with a ClassCastException if any other
        // screen was launched.
        return (CustomWebViewActivity) Host.nextActivity();
    }

    private static WebView webView(Activity screen) {
        return (WebView) screen.findViewById(R.id.webview);
    }

    /** The engine loads a page: started, in the history, finished. */
    private static void pageLoads(WebView view, String url) {
        ShadowWebView engine = shadowOf(view);
        // Order matters: the screen sees the page as loading first, and the history already holds
        // the URL by the time it hears the finish.
        engine.getWebViewClient().onPageStarted(view, url, null);
        engine.pushEntryToHistory(url);
        engine.getWebViewClient().onPageFinished(view, url);
        // Idling the main looper runs anything the callbacks posted, such as a menu invalidation,
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The options menu as the window builds it after the screen invalidated it. */
    private static Menu menu(Activity screen) {
        // Runs queued work first, then creates and prepares a new menu, so whatever the screen
        // adds or removes in those callbacks is in the returned menu; the prepare call is given no
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    @Test
    public void shopNowLoadsTheDealsPageWithItsCouponCode() {
        CustomWebViewActivity screen = shopNow();
        // getLastLoadedUrl is the most recent loadUrl call on the view, here the deal page.
        assertEquals(DEAL_PAGE, shadowOf(webView(screen)).getLastLoadedUrl());
        TextView coupon = (TextView) screen.findViewById(R.id.TextView_coupon_code_caption);
        assertEquals(View.VISIBLE, coupon.getVisibility());
        assertEquals("Coupon code: HUB20", coupon.getText().toString());
    }

    @Test
    public void theMenuStopsRefreshesAndGoesBackAndForward() {
        CustomWebViewActivity screen = shopNow();
        WebView view = webView(screen);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // while the page loads: Stop, which then offers Refresh
        client.onPageStarted(view, DEAL_PAGE, null);
        // Each check builds a new menu, so Refresh present and Stop absent show that the click
        // changed the screen's own state.
        assertNotNull(menu(screen).findItem(R.id.menu_stop_page_item));
        shadowOf(screen).clickMenuItem(R.id.menu_stop_page_item);
        assertNotNull(menu(screen).findItem(R.id.menu_refresh));
        assertNull(menu(screen).findItem(R.id.menu_stop_page_item));

        // a link on the loaded page opens here, and Previous appears
        pageLoads(view, DEAL_PAGE);
        // With one history entry there is nothing to go back to.
        assertNull(menu(screen).findItem(R.id.menu_previous_page_item));
        // Returning true means the screen handles the link itself and loads it into the same view.
        assertTrue(client.shouldOverrideUrlLoading(view, LINK));
        assertEquals(LINK, shadowOf(view).getLastLoadedUrl());
        pageLoads(view, LINK);
        // At the newest history entry there is nothing ahead.
        assertNull(menu(screen).findItem(R.id.menu_next_page_item));

        // Previous goes back, then Next appears; Refresh reloads the page shown
        shadowOf(screen).clickMenuItem(R.id.menu_previous_page_item);
        // Going back moves the shadow's history index, so getUrl reports the deal page again.
        assertEquals(DEAL_PAGE, view.getUrl());
        // Only the finish is reported here; at the first entry Previous is gone again.
        client.onPageFinished(view, DEAL_PAGE);
        assertNull(menu(screen).findItem(R.id.menu_previous_page_item));
        shadowOf(screen).clickMenuItem(R.id.menu_refresh);
        // Refresh reloads the page now shown, the deal page, not the link that was loaded last.
        assertEquals(DEAL_PAGE, shadowOf(view).getLastLoadedUrl());
        // Going back left an entry ahead, so Next is now offered.
        assertNotNull(menu(screen).findItem(R.id.menu_next_page_item));
        shadowOf(screen).clickMenuItem(R.id.menu_next_page_item);
        assertEquals(LINK, view.getUrl());
    }

    @Test
    public void shareOffersTheDealAndOtherPagesOpenInTheBrowser() {
        // from the deal: its link by SMS and on Twitter, no browser buttons
        CustomWebViewActivity screen = shopNow();
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        Dialog share = ShadowDialog.getLatestDialog();
        // For the deal's own page, the share dialog hides the browser button.
        assertEquals(View.GONE, share.findViewById(R.id.open_browser_button).getVisibility());
        share.findViewById(R.id.share_text_button).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS body is a fixed prefix, the deal's title and the deal's share link, which
        // differs from the page loaded in the web view.
        assertEquals("Check out this deal: USB-C hub $19.99: http://www.shopdeals.example?post_type=deals&p=50005",
                sms.getStringExtra("sms_body"));
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        // The Twitter button opens a second dialog, so the latest dialog is now that one.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_twitter_button).performClick();
        assertEquals("Share on twitter", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        // a link in the deal's description opens a page that goes on to the browser
        Activity detail = DealDetailTest.openFromTheList("Blender $24.99");
        WebView body = (WebView) detail.findViewById(R.id.webView_deals_detail_body);
        // The description's web view intercepts the link and opens it in a new web view screen
        // instead of loading it in place.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, LINK));
        screen = (CustomWebViewActivity) Host.nextActivity();
        assertEquals(LINK, shadowOf(webView(screen)).getLastLoadedUrl());
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        // For a page that is not a deal, the browser button is shown and hands the URL to a VIEW
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.open_browser_button).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LINK, browser.getDataString());
    }
}
