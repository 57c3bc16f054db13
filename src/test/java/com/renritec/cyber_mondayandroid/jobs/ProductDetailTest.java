/*
 * Robolectric tests that reach the product detail screen the way a user does and check its title,
 * list rows and the screens its taps start. The three routes are a UPC typed on the Scan tab, a
 * tapped search result, and a direct Intent from open. Each test starts with Host.newProcess().
 * Each step that can start loading is followed by Host.settleLoaders(), so assertions see loaded
 * data. The helper open is also called from ShoppingAlertsTest, so its extras are a shared
 * contract. Row 4 is assumed to hold the local-offers footer and then the local offer.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.ui.phone.CreateAlertActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.DealsDetailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductDetailActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The product detail, by UPC from the scan screen or by product id from a search result,
 * with its offers, local offers near the user, dialogs, alert and share.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /**
     * Application from Robolectric's environment, used here for system services, the package
     * manager and preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test starts from the state Host.newProcess() gives rather
     * than from what the previous test left.
     */
    @Before
    public void backend() {
        Host.newProcess();
    }

    /**
     * Opens the product detail with the extras a search result (an id) or the scan screen (a UPC)
     * puts, on a fresh install: no app configuration fetched yet.
     */
    static Activity open(String text, String type) {
        // The detail reads these five extras by key; the type tells it whether the text is a
        // product id (productdetailsearch) or a scanned code (productdetailbarcode, as ScanTest
        // shows), and the fixed date and time keep the extras independent of the clock.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("productdetailtext", text).putExtra("productdetailtype", type)
                .putExtra("productdetailformat", "UPC_A").putExtra("productdetaildate", "Jan 6, 2025")
                .putExtra("productdetailtime", "10:30 AM");
        // setup() takes the activity through create, start, resume and visible, so its loads are
        // already issued when settleLoaders runs.
        Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        Host.settleLoaders();
        return detail;
    }

    static void press(int button) {
        // Answering a dialog (allowing the location, accepting a sign-in) starts new loads, hence
        // the settle afterwards.
        Host.press(button);
        Host.settleLoaders();
    }

    /** The texts the list's row (an offer or a footer) shows, joined by "|". */
    static String row(Activity detail, int position) {
        ListView list = (ListView) detail.findViewById(android.R.id.list);
        // getView with a null convertView builds a fresh row from the adapter's current data, so
        // even rows off screen can be read.
        return Host.texts(list.getAdapter().getView(position, null, list));
    }

    /**
     * A search result's product, opened as the user does; the location is refused and the zip
     * screen that opens is given this zip (null: cancelled). Returns the detail once loaded.
     */
    static Activity openRefusingLocation(String zip) {
        // Tab 1 is Search; the search for acme lists this product at position 0, and tapping it
        // starts the detail by product id.
        Activity home = SearchTabTest.home(1);
        SearchTabTest.enter(home, "acme");
        SearchTabTest.tapRow(home, 0);
        Activity detail = Host.nextActivity();
        Host.settleLoaders();
        // Refusing the location prompt makes the detail start the zip entry screen, which the next
        // call takes.
        press(DialogInterface.BUTTON_NEGATIVE);
        Activity zipScreen = Host.nextActivity();
        // A null zip cancels through the menu; otherwise the zip is typed and saved.
        if (zip == null) {
            shadowOf(zipScreen).clickMenuItem(R.id.menu_cancel);
        } else {
            ((EditText) zipScreen.findViewById(R.id.editText_zipcode_text)).setText(zip);
            shadowOf(zipScreen).clickMenuItem(R.id.menu_save);
        }
        // The zip screen's result reaches the detail only when returnResult delivers it; without
        // this the detail never learns the zip or the cancel.
        Host.returnResult(zipScreen, detail);
        Host.settleLoaders();
        return detail;
    }

    /** Taps the local-offers footer (row 4) and waits for the local offers. */
    static void openLocalOffers(Activity detail) {
        // Row 4 comes after the related deal in row 0 and the offers in rows 1 to 3.
        ListView list = (ListView) detail.findViewById(android.R.id.list);
        // The footer's own view is clicked rather than performItemClick, so the footer's click
        // handler runs and starts the local-offer load.
        list.getAdapter().getView(4, null, list).performClick();
        Host.settleLoaders();
    }

    @Test
    public void aScannedUpcAtTheUsersLocationShowsItsOffersAndTheLocalOffersNearby() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled so the fix sent below after the user allows the location reaches the app.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The UPC typed on the Scan tab (manual entry: there is no autofocus camera here).
        SearchTabTest.enter(SearchTabTest.home(2), "885123400018");
        Activity detail = Host.nextActivity();
        Host.settleLoaders();
        // The user allows the location, and a fix near 350 5th Ave, New York comes in.
        press(DialogInterface.BUTTON_POSITIVE);
        // The single local offer asserted at the end depends on this fix falling within the
        // store's radius.
        Host.simulateLocation(40.7484, -73.9857);
        Host.settleLoaders();

        assertEquals("Acme 55-inch 4K Ultra HD Smart TV",
                ((TextView) detail.findViewById(R.id.textView_product_title)).getText().toString());
        // A related deal, then the retailers' offers, then the local-offers footer.
        assertEquals("Acme 55in 4K TV $449.99|$449.99|Shipping: Free shipping", row(detail, 0));
        // Offer rows begin with retailer, review count and price; startsWith ignores the rest of
        // the row's texts.
        assertTrue(row(detail, 1).startsWith("Online Megastore|812 reviews|479.00"));
        assertTrue(row(detail, 3).startsWith("Value Outlet"));
        assertEquals("Click to view local offers", row(detail, 4));
        SearchTabTest.tapRow(detail, 0);
        // The deal intent is resolved through the package manager rather than read from
        // getComponent(), so the check holds whether or not the intent names its class.
        Intent deal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DealsDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(deal, 0).activityInfo.name);
        assertEquals("Acme 55-inch 4K Ultra HD Smart TV for $449.99", deal.getStringExtra("deal_title"));
        // Tapping an offer row starts a web screen whose web_url is that retailer's buy link for
        // this product.
        SearchTabTest.tapRow(detail, 1);
        assertEquals("http://www.dealfinder.example/buy/1001/online-megastore",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("web_url"));

        // Once loaded, the local offers replace the footer in row 4.
        openLocalOffers(detail);
        // The one store within the radius of the user, with its price there.
        assertEquals("Metro Electronics|Metro Electronics|1 Store|$499.99", row(detail, 4));
    }

    @Test
    public void aSearchResultByIdUsesTheZipTheUserEntersWhenTheLocationIsRefused() {
        // The zip given here replaces the refused location, so the local price below differs from
        // the one found by the location fix in the first test.
        Activity detail = openRefusingLocation("94105");

        assertEquals("Acme 55-inch 4K Ultra HD Smart TV",
                ((TextView) detail.findViewById(R.id.textView_product_title)).getText().toString());
        openLocalOffers(detail);
        // Near 94105 the store has the TV at its San Francisco location.
        assertEquals("Metro Electronics|Metro Electronics|1 Store|$489.99", row(detail, 4));
    }

    @Test
    public void theImageAndTitleOpenTheirDialogsAndTheAlertAndShareWork() {
        // These preferences are written before the screen reads them: location already allowed, a
        // saved zip, and the product preference flag already set.
        PreferencesHelper.getPreferences(app).edit().putBoolean("gpsPermissionFlag", true)
                .putString("user_entered_zip", "10118").putBoolean("PRODUCT_PREFERENCE_SHOWN", true).commit();
        FragmentActivity detail = (FragmentActivity) open("1002", "productdetailsearch");

        detail.findViewById(R.id.imageView_product_image).performClick();
        Host.settleLoaders();
        // The image and description dialogs are both DialogFragments under the tag dialog; the
        // image dialog hides the description text view.
        Dialog image = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(View.GONE, image.findViewById(R.id.textView_dialog_product_text).getVisibility());
        image.dismiss();
        // Lets the dismissed fragment's removal finish, so the lookup by the same tag below finds
        // the new description dialog and not the old one.
        Host.settleLoaders();
        detail.findViewById(R.id.textView_product_title).performClick();
        Host.settleLoaders();
        Dialog description = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals("Over-ear Bluetooth headphones with noise cancelling and 30-hour battery.",
                ((TextView) description.findViewById(R.id.textView_dialog_product_text)).getText().toString());
        description.dismiss();

        // Signed out, the alert asks for a sign-in, then opens the alert form for this product.
        detail.findViewById(R.id.button_add_shopping_alert).performClick();
        Host.settleLoaders();
        // Accepting the sign-in prompt leads to the alert form, started with this product's title
        // as its keyword extra.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Zephyr X200 Wireless Headphones", alert.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.keyword"));

        // Share opens a dialog whose email button starts an intent.
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_email_button).performClick();
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent wraps the actual message in EXTRA_INTENT, as a chooser does, so the
        // text is read from the wrapped intent.
        Intent sent = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("http://www.dealfinder.example/products/1002"));
    }
}
