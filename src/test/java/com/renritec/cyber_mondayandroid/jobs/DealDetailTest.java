/*
 * Drives a deal's detail screen under Robolectric against the test backend. It reaches the screen
 * in one of three ways: by tapping a Deals tab row through DealsTabTest's launch and titles
 * helpers, by an ACTION_VIEW deal link, or by an intent built by hand. Each test then clicks a
 * button or menu item and checks either the intent the app started next, read from the
 * application's shadow, or the latest dialog. The @Before step resets the process and marks the
 * first run done before every test, so a launch lands on Home's deals list and not on the
 * first-run flow.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.CustomWebViewActivity;
import com.renritec.cyber_mondayandroid.rest.ui.DealsListFragment;
import com.renritec.cyber_mondayandroid.rest.ui.phone.CreateAlertActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.DealsDetailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductPreferenceActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.SearchDealsActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A deal's detail: opened from its row in the Deals tab or by its /deals/ link; Shop now,
 * Compare price, the shopping-alert button, sharing and the error report.
 */
@RunWith(RobolectricTestRunner.class)
public class DealDetailTest {

    /**
     * The Robolectric application; its shadow queues every activity intent started from it, and
     * nextStarted takes them off that queue in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        Host.newProcess();
        Host.firstRunDone();
    }

    /** Launches the app and taps the Online row with this title; returns the detail screen. */
    static Activity openFromTheList(String title) {
        // launch waits for the list's loaders, so the rows exist before their titles are read.
        DealsListFragment deals = DealsTabTest.launch();
        // titles lays out every row with nothing scrolled, so a row's index in it is also its list
        // position; a missing title gives -1 and fails here rather than clicking the wrong row.
        int i = DealsTabTest.titles(deals).indexOf(title);
        if (i < 0) {
            throw new AssertionError("no row " + title);
        }
        ListView list = deals.getListView();
        // performItemClick with the child view, position and id goes through the list's item click
        // listener as a tap would, which is what starts the detail activity.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        return Host.nextActivity();
    }

    /**
     * The cast is unchecked: the id must name a TextView in the current layout, or the test ends
     * with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call removes the oldest intent still queued and returns null when none is left, so
     * calls must follow the clicks one for one and in order.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aRowOpensItsDetailAndShopNowOpensTheWebView() {
        // The row is found by the deal's short title, while the detail screen shows a longer full
        // title for the same deal.
        Activity detail = openFromTheList("USB-C hub $19.99");
        assertTrue(detail instanceof DealsDetailActivity);
        assertEquals("7-in-1 USB-C Hub $19.99 with coupon", text(detail, R.id.textView_product_title));
        assertEquals("$19.99", text(detail, R.id.textView_product_price));

        // The boolean extra is read with a default of false, so the assertTrue below passes only
        // if the sender set it.
        detail.findViewById(R.id.button_shop_now).performClick();
        Intent web = nextStarted();
        assertEquals(CustomWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.dealfinder.example/deals/50005", web.getStringExtra("web_url"));
        assertEquals("HUB20", web.getStringExtra("coupon_code"));
        assertEquals("50005", web.getStringExtra("DEAL_NEWS_ID"));
        assertTrue(web.getBooleanExtra("IS_FROM_DEAL_DETAIL_SCREEN", false));
    }

    /** A German device writes decimals with a comma; the dollar price keeps its point. */
    @Test
    @Config(qualifiers = "de")
    public void onAGermanDeviceTheDetailShowsItsPrice() {
        // The de qualifier switches the locale; getting the same text as in English shows that the
        // price is not re-formatted with the locale's decimal comma.
        Activity detail = openFromTheList("USB-C hub $19.99");
        assertEquals("$19.99", text(detail, R.id.textView_product_price));
    }

    @Test
    public void theDealLinkFetchesTheDealByItsNewsId() {
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the Application,
        // not on an Activity context.
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.dealfinder.example/deals/50006"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Opened from the link alone, the screen has to fetch the deal with the news id from the
        // path before its title and price can be filled in.
        Activity detail = Host.nextActivity();
        assertTrue(detail instanceof DealsDetailActivity);
        assertEquals("Kitchencraft 7-Speed Blender $24.99", text(detail, R.id.textView_product_title));
        // the price and its "+" show once the deal has arrived
        assertEquals("$24.99", text(detail, R.id.textView_product_price));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.textView_product_price).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.textView_plus_sign).getVisibility());
    }

    @Test
    public void aLinkToAnUnknownDealShowsTheServersAnswer() {
        // The backend has no deal with this id; the dialog then shows the server's own message,
        // which the assertion compares word for word.
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.dealfinder.example/deals/123"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Host.nextActivity();
        assertEquals("No deal with id 123", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void comparePriceSearchesByThePartNumber() {
        // This row's deal carries the part number that Compare price passes to the search as its
        // text.
        Activity detail = openFromTheList("Acme 55in 4K TV $449.99");
        detail.findViewById(R.id.button_compare_price).performClick();
        // Unlike Shop now, this click is followed by Host.settle before the started intent is
        // read.
        Host.settle();
        Intent results = nextStarted();
        assertEquals(SearchDealsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("AC-55UHD", results.getStringExtra("searchtext"));
        assertTrue(results.getBooleanExtra("IS_FROM_COMPARE_BUTTON_CLICK", false));
    }

    @Test
    public void theAlertButtonSignsInFirstThenOpensTheAlertForm() {
        // The test starts signed out, so the button still reads as add, and clicking it asks the
        // user to sign in first.
        Activity detail = openFromTheList("Blender $24.99");
        Button alert = (Button) detail.findViewById(R.id.button_add_shopping_alert);
        assertEquals(app.getString(R.string.label_add_shopping_alert), alert.getText().toString());

        // signed out: sign in first; a new user picks the deal preferences, then the form opens
        alert.performClick();
        assertEquals("Sign in", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // A random address makes the user new on every run, which is why the preference screen
        // follows the sign-in.
        Host.signIn(UUID.randomUUID() + "@example.com");
        Activity preferences = Host.nextActivity();
        assertTrue(preferences instanceof ProductPreferenceActivity);
        // Done, then the overlay tap, then handing the preference screen's result back to the
        // detail activity; only after this whole chain does the detail screen start the alert
        // form.
        preferences.findViewById(R.id.button_done).performClick();
        Host.settle();
        Host.tapOverlay(preferences);
        Host.returnResult(preferences, detail);

        Intent form = nextStarted();
        assertEquals(CreateAlertActivity.class.getName(), form.getComponent().getClassName());
        // The form gets three extras keyed under the ui package name: the alert type, the deal's
        // short title as the keyword, and the deal's part number.
        assertEquals("Product", form.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.alerttype"));
        assertEquals("Blender $24.99", form.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.keyword"));
        assertEquals("KC-BLND7", form.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.manupartnum"));
    }

    @Test
    public void theAlertButtonRemovesTheAlertADealWasOpenedFor() {
        // as the deals list opens a deal from an alert's notification: by alert id, or as an
        // express-preference deal
        for (String[] from : new String[][] {{"7", ""}, {"", "true"}}) {
            Intent intent = new Intent(app, DealsDetailActivity.class).putExtra("deal_news_id", "50006")
                    .putExtra("deal_title", "Kitchencraft 7-Speed Blender $24.99").putExtra("deal_short_title", "Blender $24.99")
                    .putExtra("deal_alert_id", from[0]).putExtra("deal_express_preference_val", from[1]);
            // Built straight from the intent and skipping the list; setup() takes the activity
            // through create, start and resume so its views exist.
            Activity detail = Robolectric.buildActivity(DealsDetailActivity.class, intent).setup().get();
            Button alert = (Button) detail.findViewById(R.id.button_add_shopping_alert);
            assertEquals(app.getString(R.string.label_remove_shopping_alert), alert.getText().toString());
            alert.performClick();
            Host.settle();
            // Once the removal settles, the same button reads as add again: the screen toggles its
            // label in place instead of opening another screen.
            assertEquals(app.getString(R.string.label_add_shopping_alert), alert.getText().toString());
        }
    }

    @Test
    public void shareOffersSmsEmailTwitterFacebookAndTheErrorReportIsSent() {
        Activity detail = openFromTheList("Blender $24.99");
        // The shared link uses a query form carrying the news id, not the /deals/ path the detail
        // was opened by.
        String link = "http://www.dealfinder.example?post_type=deals&p=50006";

        share(detail, R.id.share_text_button);
        // SMS is chosen by the MMS/SMS mime type and carries its text in the sms_body extra.
        Intent sms = nextStarted();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Check out this deal: Blender $24.99: " + link, sms.getStringExtra("sms_body"));

        share(detail, R.id.share_email_button);
        // Email goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT.
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Blender $24.99 Deal", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link));

        // Twitter and Facebook each open a dialog of their own instead of starting an intent.
        share(detail, R.id.share_twitter_button);
        assertEquals("Share on twitter", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        share(detail, R.id.share_facebook_button);
        assertEquals("Share on facebook", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        // The error report is also a chooser wrapped around a send intent, with the deal's news id
        // in its subject.
        detail.findViewById(R.id.textView_report_error).performClick();
        Intent report = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("errors@deals.example", report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Error report: 50006", report.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Share in the menu, then one of the share dialog's buttons. */
    private static void share(Activity detail, int button) {
        // clickMenuItem on the activity's shadow calls the options-item handler without opening a
        // menu; the share dialog it shows is then the latest dialog, so the button is looked up
        // inside that dialog.
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }
}
