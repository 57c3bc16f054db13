/*
 * Robolectric tests of the shopping-alert screens. One long scenario walks a signed-in user
 * through creating, listing, editing and deleting alerts, including one made from a product
 * detail, and checks that a reopened list shows what the server kept. A second test checks the
 * create form's messages one by one. The helpers take each started activity in order and hand a
 * finished form's result back with back(). They answer dialogs by their message and OK, skipping
 * progress dialogs. Lists are read as "title | type | methods" strings under "# day" headers, so a
 * whole list can be compared at once.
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
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ShoppingAlertListActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Shopping alerts, opened from the More tab after the sign-in: create, list, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingAlertsTest {

    @Before
    public void backend() {
        // Each test starts from a new process as a returning user.
        Host.newProcess();
        Host.firstRunDone();
    }

    @Test
    public void alertsAreCreatedListedEditedAndDeleted() {
        // Home -> More -> the shopping alerts item -> the sign-in stand-in -> the alert list.
        Activity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        Host.settleLoaders();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        Host.settleLoaders();
        // Kept so the same More item can reopen the list later, each time as a new screen that
        // loads the alerts again.
        View moreAlerts = home.findViewById(R.id.textView_display_shopping_list);
        moreAlerts.performClick();
        Host.settleLoaders();
        // Completes the sign-in that the alerts item asked for; only after it does the list screen
        // start.
        Host.signIn("ann@example.com");
        Host.settleLoaders();
        Activity alerts = next();
        ListView list = (ListView) alerts.findViewById(android.R.id.list);
        assertTrue(alerts instanceof ShoppingAlertListActivity);
        // A new account has no alerts, so the empty-list text shows.
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.textView_empty_alert_list).getVisibility());

        // A category alert (category from the picker, email added to push), then two keyword ones.
        Activity create = openCreate(alerts);
        create.findViewById(R.id.textView_category_selection).performClick();
        Activity picker = next();
        ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 4, 0);
        // The picker's choice at position 4 reaches the form only through the returned result.
        back(picker, create);
        assertEquals("Computers", text(create.getWindow().getDecorView(), R.id.textView_category_selection));
        ((EditText) create.findViewById(R.id.editText_target_price)).setText("499");
        create.findViewById(R.id.toggle_button_email_notification).performClick();
        send(create, R.string.successfully_added_shopping_list_alert, alerts);
        for (String keyword : new String[] {"headphones", "blender"}) {
            create = openCreate(alerts);
            ((EditText) create.findViewById(R.id.editText_keyword)).setText(keyword);
            send(create, R.string.successfully_added_shopping_list_alert, alerts);
        }
        // Newest first, under the day they were made.
        String today = "# " + LocalDate.now(ZoneId.of("America/New_York")).format(DateTimeFormatter.ofPattern("EEEE, MMMM d"));
        // The day is computed in America/New_York, so it matches the day the header is expected to
        // show; the header is a weekday, a month name and a day number.
        assertEquals(Arrays.asList(today, "blender | Keyword Alert | Push, Email",
                "headphones | Keyword Alert | Push, Email", "Computers | Category Alert | Push, Email"), rows(list));

        // One more from the More tab's "create new alert"; the list opened again from More shows it.
        home.findViewById(R.id.textView_create_new_alert).performClick();
        Host.settleLoaders();
        // Opened from More, the form has no list screen waiting for its result, so send gets null
        // below.
        create = next();
        ((EditText) create.findViewById(R.id.editText_keyword)).setText("drill");
        send(create, R.string.successfully_added_shopping_list_alert, null);
        moreAlerts.performClick();
        Host.settleLoaders();
        alerts = next();
        list = (ListView) alerts.findViewById(android.R.id.list);
        assertEquals(Arrays.asList(today, "drill | Keyword Alert | Push, Email", "blender | Keyword Alert | Push, Email",
                "headphones | Keyword Alert | Push, Email", "Computers | Category Alert | Push, Email"), rows(list));
        // Pixel (0,0) of this row's thumbnail must come to equal this ARGB value once its image
        // has loaded.
        assertThumbnail(row(list, "drill"), 0xFFCCCCCC);

        // Tapping an alert edits it.
        tap(list, row(list, "headphones"));
        // The tap is a touch with no sideways move, which opens the alert in the edit screen.
        Activity edit = next();
        ((EditText) edit.findViewById(R.id.editText_keyword)).setText("earbuds");
        ((EditText) edit.findViewById(R.id.editText_target_price)).setText("79.5");
        send(edit, R.string.shopping_list_sucessfully_updated, alerts);
        // Index 3 holds the edited alert after the header, drill and blender, so editing keeps its
        // place and only its title changes.
        assertEquals("earbuds | Keyword Alert | Push, Email", rows(list).get(3));

        // Delete one from its edit screen.
        tap(list, row(list, "blender"));
        edit = next();
        // No price was entered for this alert, and the edit screen shows it as 0.00.
        assertEquals("0.00", ((EditText) edit.findViewById(R.id.editText_target_price)).getText().toString());
        shadowOf(edit).clickMenuItem(R.id.menu_delete_item);
        // The delete asks first; this OK confirms it, and answered then checks the result message
        // and the closed form.
        ok();
        answered(edit, R.string.shopping_list_sucessfully_deleted, alerts);

        // A swipe to the left shows the check boxes: delete the two checked.
        swipe(list, row(list, "drill"), 300, 20);
        // A move from x 300 to x 20 (280 to the left) shows every row's check box; two are ticked.
        row(list, "drill").findViewById(R.id.checkBox_row_delete).performClick();
        row(list, "Computers").findViewById(R.id.checkBox_row_delete).performClick();
        shadowOf(alerts).clickMenuItem(R.id.menu_delete_item);
        // The first OK confirms the deletion and the second dismisses its result; no form finishes
        // here, so answered is not used.
        ok();
        assertEquals(string(R.string.shopping_list_sucessfully_deleted), message());
        ok();
        assertEquals(Arrays.asList(today, "earbuds | Keyword Alert | Push, Email"), rows(list));
        // A tap below the rows opens nothing.
        touch(list, 100, 100, list.getHeight() - 5);
        // At y = height − 5 the touch lies below the last row; peek leaves the queue as it is
        // while checking that nothing started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // A product alert from the product's screen, with local deals on.
        PreferencesHelper.getPreferences(alerts).edit().putBoolean("gpsPermissionFlag", true)
                .putString("user_entered_zip", "10118").commit();
        // The preferences above let the detail open with location allowed and a saved zip.
        Activity product = ProductDetailTest.open("1001", "productdetailsearch");
        product.findViewById(R.id.button_add_shopping_alert).performClick();
        Host.settleLoaders();
        create = next();
        EditText price = (EditText) create.findViewById(R.id.editText_target_price);
        // The target price starts filled from the product.
        assertEquals("455.05", price.getText().toString());
        price.setText("");
        // Clearing the price must be refused before the price is put back.
        assertRefused(create, R.string.enter_target_price);
        price.setText("455.05");
        // Local deals need a location provider switched on.
        create.findViewById(R.id.toggle_button_local_deals).performClick();
        ShadowLocationManager location = shadowOf((LocationManager) create.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, local deals are refused with the location-settings message;
        // enabling GPS alone is then enough.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertRefused(create, R.string.gps_setting_msg);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        send(create, R.string.successfully_added_shopping_list_alert, null);

        // The server kept all that: the list opened again fetches it. Delete all there.
        moreAlerts.performClick();
        Host.settleLoaders();
        alerts = next();
        list = (ListView) alerts.findViewById(android.R.id.list);
        // The reopened list loads from the server, so these rows show what the server stored.
        assertEquals(Arrays.asList(today, "Acme 55-inch 4K Ultra HD Smart TV | Product Alert | Push, Email",
                "earbuds | Keyword Alert | Push, Email"), rows(list));
        assertThumbnail(row(list, "Acme 55-inch 4K Ultra HD Smart TV"), 0xFF7CB342);
        tap(list, row(list, "Acme 55-inch 4K Ultra HD Smart TV"));
        edit = next();
        // The stored alert keeps local deals on and the price, as the edit screen shows.
        assertTrue(((ToggleButton) edit.findViewById(R.id.toggle_button_local_deals)).isChecked());
        assertEquals("455.05", ((EditText) edit.findViewById(R.id.editText_target_price)).getText().toString());
        // Leaving the edit screen with back changes nothing.
        edit.onBackPressed();
        // With nothing ticked, the list's delete removes every alert; the two OKs answer the
        // confirmation and the result, and the adapter ends with not even a header.
        shadowOf(alerts).clickMenuItem(R.id.menu_delete_item);
        ok();
        ok();
        assertEquals(0, list.getAdapter().getCount());
        moreAlerts.performClick();
        Host.settleLoaders();
        alerts = next();
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.textView_empty_alert_list).getVisibility());
    }

    @Test
    public void theCreateScreenChecksWhatWasEntered() {
        // Opens the list screen directly, without Home or the sign-in, since only the form's
        // checks are tested.
        Activity alerts = Robolectric.buildActivity(ShoppingAlertListActivity.class).setup().get();
        Host.settleLoaders();
        Activity create = openCreate(alerts);
        EditText keyword = (EditText) create.findViewById(R.id.editText_keyword);
        EditText price = (EditText) create.findViewById(R.id.editText_target_price);

        // The checks run in order and each case is fixed before the next. First comes a form with
        // no keyword and no category.
        assertRefused(create, R.string.enter_keywords_or_select_category);
        keyword.setText("tv");
        create.findViewById(R.id.textView_category_selection).performClick();
        Activity picker = next();
        ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        back(picker, create);
        // A keyword and a category together are refused.
        assertRefused(create, R.string.enter_either_keywords_or_category);
        keyword.setText("tv, cheap");
        // A comma in the keywords is refused.
        assertRefused(create, R.string.dialog_keyword_invalid);
        keyword.setText("tv");
        price.setText(".");
        // A price of a single dot, then eight digits, then a negative value are each refused.
        assertRefused(create, R.string.invalid_taget_price);
        price.setText("12345678");
        assertRefused(create, R.string.target_price_is_too_long);
        price.setText("-5");
        assertRefused(create, R.string.target_price_cannot_be_negavite);
        price.setText("5");
        // Push is turned off here, and with no way left to send the alert the form refuses.
        create.findViewById(R.id.toggle_button_push_notification).performClick();
        assertRefused(create, R.string.no_alert_method_set);
    }

    /** Sends the form; the screen shows the message, and nothing went to the server. */
    private static void assertRefused(Activity create, int message) {
        create.findViewById(R.id.button_create_shopping_alert).performClick();
        // The refusal shows its message, and peekNextStartedService shows no service was started
        // to send the alert.
        assertEquals(string(message), message());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        ok();
        // After the OK, the form is still open for correction.
        assertFalse(create.isFinishing());
    }

    private static Activity openCreate(Activity alerts) {
        alerts.findViewById(R.id.button_create_shopping_alert).performClick();
        return next();
    }

    /** The activity the screen started, once its loaders are done. */
    private static Activity next() {
        // The activity is taken from the started intents, then its loads are settled before it is
        // used.
        Activity next = Host.nextActivity();
        Host.settleLoaders();
        return next;
    }

    private static void back(Activity finished, Activity caller) {
        // Delivers the finished activity's result to the caller, which is how the picker and the
        // forms report back.
        Host.returnResult(finished, caller);
        Host.settleLoaders();
    }

    /** The row's thumbnail shows the image the server sends, once it has loaded. */
    private static void assertThumbnail(View row, int color) {
        ImageView logo = (ImageView) row.findViewById(R.id.imageView_logo);
        // Polls up to 100 times, sleeping 20 ms and settling between tries, so an image that
        // arrives later still counts; the final assert reports the actual pixel if it never
        // arrives.
        for (int i = 0; i < 100 && ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0) != color; i++) {
            SystemClock.sleep(20);
            Host.settle();
        }
        assertEquals(color, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0));
    }

    /** Taps the form's button, then as answered. */
    private static void send(Activity form, int answer, Activity alerts) {
        form.findViewById(R.id.button_create_shopping_alert).performClick();
        Host.settleLoaders();
        // Loading is settled first, so the answer dialog is showing when it is checked.
        answered(form, answer, alerts);
    }

    /** Checks the form's answer, OKs it, and hands the result of the closed form to the list, if any. */
    private static void answered(Activity form, int answer, Activity alerts) {
        assertEquals(string(answer), message());
        ok();
        // Every accepted form must finish once its answer is OKed.
        assertTrue(form.isFinishing());
        if (alerts != null) {
            back(form, alerts);
        }
    }

    /** The rows as the list shows them: "# date" headers, then title | type | methods. */
    private static List<String> rows(ListView list) {
        // Date headers are plain TextViews; alert rows are read through their three text views.
        return Host.rows(list, row -> row instanceof TextView ? "# " + ((TextView) row).getText()
                : text(row, R.id.textview_alert_title) + " | " + text(row, R.id.textview_alert_type) + " | "
                + text(row, R.id.textview_alert_method));
    }

    /** The row whose title is the given text, scrolled to the top of the list. */
    private static View row(ListView list, String title) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(title + " |")) {
                // setSelection scrolls the row to the top; after the settle, its child index is
                // the list position minus the first visible position.
                list.setSelection(i);
                Host.settleLoaders();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // Fails with the title when no row starts with it.
        throw new AssertionError("no row " + title);
    }

    private static void tap(ListView list, View row) {
        // Down and up at the same x, so the touch is a tap and not a swipe.
        swipe(list, row, 100, 100);
    }

    private static void swipe(ListView list, View row, float x1, float x2) {
        // Aimed at the row's vertical middle.
        touch(list, x1, x2, row.getTop() + row.getHeight() / 2);
    }

    /** A finger put down at x1 and lifted at x2, a second after the last touch. */
    private static void touch(ListView list, float x1, float x2, float y) {
        // Advances the main looper by a second, so no two touches ever arrive close together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The touch goes down at x1, moves through the midpoint and lifts at x2, all at height y.
        Host.touch(list, y, x1, (x1 + x2) / 2, x2);
        Host.settleLoaders();
    }

    /** The dialog on top, leaving out the progress dialogs. */
    private static AlertDialog dialog() {
        // Searched from the newest shown dialog back, skipping dismissed ones and progress dialogs
        // that appear while loading.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        // Fails when no alert dialog is showing.
        throw new AssertionError("no dialog");
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static void ok() {
        // Loads started by the answer are settled before the next step.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settleLoaders();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
