/*
 * Exercises the More tab of Home (tab 4): account, alerts, sounds, distance, zip, email and pages,
 * checking both the screen and the saved preferences. Each test starts in a new Host process with
 * the first run done and the tab open. Every tap is followed by Host.settle(), so dialogs and
 * started screens are in place before they are checked. The server's copy of the account is read
 * back through RequestManager by the server helper. Started screens are taken either as built
 * activities from Host.nextActivity or as bare intents from nextIntent.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.provider.HistoryTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.ui.CustomWebViewActivity;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;
import com.renritec.cyber_mondayandroid.rest.ui.OverlayActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ChangeEmailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.EnterZipcodeActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductPreferenceActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The More tab (account, alerts, sounds, miles, zip, preferences, email, pages). */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    private Activity home;
    /**
     * Both are set in openMoreTab before every test; prefs is the store from PreferencesHelper
     * that holds the account and setting keys.
     */
    private SharedPreferences prefs;

    @Before
    public void openMoreTab() {
        Host.newProcess();
        Host.firstRunDone();
        prefs = PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication());
        home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        Host.settle();
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
        Host.settle();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        Host.settle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Taps Log In and signs in through the sign-in dialog with the given address. */
    private void signIn(String email) {
        // The same button reads Log In when signed out; tapping it opens the sign-in that
        // Host.signIn completes.
        click(R.id.textView_login_logout);
        Host.signIn(email);
    }

    /** Asks the server, as the app does, for the signed-in user's alert status or preferences. */
    private static Bundle server(int mode, boolean prefs) {
        // The mode is stored as a byte under a key that depends on the request; prefs=true calls
        // requestExpressPreferences, otherwise requestSubscription, and the Bundle from
        // Host.request is returned.
        Bundle ask = new Bundle();
        RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
        if (prefs) {
            ask.putByte("expresspreferencesworkermode", (byte) mode);
            return Host.request(() -> manager.requestExpressPreferences(ask));
        }
        ask.putByte("janrainworkermode", (byte) mode);
        return Host.request(() -> manager.requestSubscription(ask));
    }

    @Test
    public void signInRegistersAndSyncsSignOutAndDeleteAccountReturnToSignedOut() {
        // A history row is added first so that sign-out can be seen to clear it.
        ContentValues seen = new ContentValues();
        seen.put(HistoryTable.F_HISTORY_TITLE, "Seen deal");
        home.getContentResolver().insert(HistoryTable.contentUri, seen);
        assertEquals("Log In", text(R.id.textView_login_logout));

        // A new user: the server gives a login id, and the preference screen opens (declined).
        signIn("ann.moretab@mail.example");
        assertNotNull(prefs.getString("JALNOZA_LOGIN_ID", null));
        // Each getBoolean default here is the opposite of the expected value, so the assertion
        // proves the key was written.
        assertFalse(prefs.getBoolean("JALNOZA_IS_EXISTING_USER", true));
        assertEquals("Log Out", text(R.id.textView_login_logout));
        assertEquals("ann.moretab@mail.example", text(R.id.textView_email_address));
        Bundle express = server(2, true);
        // The preferences the server holds for this user must equal the local copies written at
        // sign-in.
        assertEquals(express.getString("vendors"), prefs.getString("VENDOR_IDS_SELECTED", null));
        assertEquals(express.getString("emailOn"), prefs.getString("EMAIL_SELECTED", null));
        assertFalse(alerts().isChecked());
        Activity preferences = Host.nextActivity();
        assertTrue(preferences instanceof ProductPreferenceActivity);
        // Back declines the preference screen; returnResult then hands its result to Home, as a
        // finish would.
        preferences.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.returnResult(preferences, home);

        // The alerts toggle subscribes and unsubscribes on the server.
        click(R.id.toggle_button_alerts);
        // Each toggle tap is checked against the server's alert status, not only the button state.
        assertTrue(server(5, false).getBoolean("alert_status"));
        click(R.id.toggle_button_alerts);
        assertFalse(server(5, false).getBoolean("alert_status"));

        // Sign out: signed out again, the account keys and the history are gone.
        click(R.id.textView_login_logout);
        // Sign-out asks for confirmation; the positive button carries it out.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Log In", text(R.id.textView_login_logout));
        assertNull(prefs.getString("JALNOZA_LOGIN_ID", null));
        assertNull(prefs.getString("JALNOZA_VERIFIED_EMAIL", null));
        assertFalse(alerts().isChecked());
        Cursor history = home.getContentResolver().query(HistoryTable.contentUri, null, null, null, null);
        assertEquals(0, history.getCount());
        history.close();

        // Signing in again finds the account and its alert subscription (off; registering
        // stores on); no preference screen.
        signIn("ann.moretab@mail.example");
        assertTrue(prefs.getBoolean("JALNOZA_IS_EXISTING_USER", false));
        assertFalse(alerts().isChecked());
        assertFalse(prefs.getBoolean("enable_ALERT", true));
        // A returning user gets no preference screen, so no activity was started.
        assertNull(Host.nextActivity());

        // Delete account: the server forgets it, and the screen is signed out.
        click(R.id.textView_delete_account);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Log In", text(R.id.textView_login_logout));
        assertNull(prefs.getString("JALNOZA_LOGIN_ID", null));
        // After deletion, the same address signs in as a new user, so the server no longer has the
        // account.
        signIn("ann.moretab@mail.example");
        assertFalse(prefs.getBoolean("JALNOZA_IS_EXISTING_USER", true));
    }

    @Test
    public void dealPreferencesAreSentWhenSignedInThenTheOverlayAndAreKept() {
        // A new user is shown the preference screen (email alerts on, as the server keeps them
        // for a new account): two stores are chosen.
        signIn("bob.moretab@mail.example");
        Activity preferences = Host.nextActivity();
        // Categories 1 and 3 are chosen; the assertions expect the vendor list exactly as
        // "202,196" in that order, and emailOn as "1".
        preferences.findViewById(R.id.imageView_category_1).performClick();
        preferences.findViewById(R.id.imageView_category_3).performClick();
        preferences.findViewById(R.id.button_done).performClick();
        Host.settle();
        Bundle sent = server(2, true);
        assertEquals("202,196", sent.getString("vendors"));
        assertEquals("1", sent.getString("emailOn"));

        // The overlay congratulates, and tapping it returns to the More tab.
        Activity overlay = Host.nextActivity();
        assertTrue(overlay instanceof OverlayActivity);
        // A dialog is dismissed before the overlay's transparent button is tapped.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        overlay.findViewById(R.id.transparent_button_overlay).performClick();
        // The overlay's result closes the preference screen, whose own result then goes back to
        // Home.
        Host.returnResult(overlay, preferences);
        assertTrue(preferences.isFinishing());
        Host.returnResult(preferences, home);

        // Deal preferences opens the screen again with the choices kept.
        click(R.id.textView_deal_preferences);
        preferences = Host.nextActivity();
        // Markers 1 and 3 are visible and 2 invisible, matching the two taps made earlier.
        assertEquals(View.VISIBLE, preferences.findViewById(R.id.imageView_product_preferences_1).getVisibility());
        assertEquals(View.INVISIBLE, preferences.findViewById(R.id.imageView_product_preferences_2).getVisibility());
        assertEquals(View.VISIBLE, preferences.findViewById(R.id.imageView_product_preferences_3).getVisibility());
        assertFalse(((ToggleButton) preferences.findViewById(R.id.toggle_button_vendor_preferences)).isChecked());
    }

    @Test
    public void soundsMilesZipAndChangeEmail() {
        click(R.id.toggle_button_sounds);
        // The first tap turns sounds off from their default; the reversed defaults in both reads
        // prove each write.
        assertFalse(prefs.getBoolean("enable_sound", true));
        click(R.id.toggle_button_sounds);
        assertTrue(prefs.getBoolean("enable_sound", false));

        enterMiles("40");
        // 40 lies within 3 to 97, so it is accepted and stored as a string.
        assertEquals("40", prefs.getString("local_deals_miles", null));

        click(R.id.relative_layout_zipcode);
        assertEquals(EnterZipcodeActivity.class.getName(), nextIntent().getComponent().getClassName());

        // Signed in (the preference screen it opens is left aside), the address is changed.
        signIn("cat.moretab@mail.example");
        // Discards the preference screen's intent started by sign-in, so later intents are read in
        // order.
        nextIntent();
        click(R.id.relative_layout_change_email);
        // A confirmation dialog comes before ChangeEmailActivity starts.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Activity change = Host.nextActivity();
        assertTrue(change instanceof ChangeEmailActivity);
        ((EditText) change.findViewById(R.id.editText_email_text)).setText("cat.new@mail.test");
        shadowOf(change).clickMenuItem(R.id.menu_save);
        Host.settle();
        // A valid address is stored as the verified email and the screen closes.
        assertEquals("cat.new@mail.test", prefs.getString("JALNOZA_VERIFIED_EMAIL", null));
        assertTrue(change.isFinishing());
    }

    @Test
    public void milesOutsideThreeToNinetySevenAreRefused() {
        enterMiles("40");
        // 2 and 98 lie just outside 3 to 97; each is refused with an alert, the field goes back to
        // the last accepted 40, and the stored value stays 40.
        for (String bad : new String[] {"2", "98"}) {
            enterMiles(bad);
            assertEquals(home.getString(R.string.enter_valid_local_deals_miles_text),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            Host.press(DialogInterface.BUTTON_POSITIVE);
            assertEquals("40", text(R.id.editText_miles));
        }
        assertEquals("40", prefs.getString("local_deals_miles", null));
    }

    @Test
    public void aBadEmailAddressIsRefused() {
        // Built directly, without signing in; this address is refused and the screen stays open.
        Activity change = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.editText_email_text)).setText("cat@mail");
        shadowOf(change).clickMenuItem(R.id.menu_save);
        Host.settle();
        assertEquals(home.getString(R.string.invalid_email_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(change.isFinishing());
    }

    @Test
    public void pagesRateFeedbackAndShareOpenTheirScreens() {
        int[] pages = {R.id.textView_about, R.id.textView_help, R.id.textView_privacy_policy,
            R.id.textView_terms_of_use, R.id.textView_facebook, R.id.textView_twitter};
        // nextIntent removes each started intent, so every pass reads the intent of its own page.
        for (int page : pages) {
            click(page);
            Intent web = nextIntent();
            assertEquals(CustomWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("web_url").startsWith("http"));
        }
        click(R.id.textView_about);
        // About is opened once more and built, to check that the web screen starts.
        assertTrue(Host.nextActivity() instanceof CustomWebViewActivity);

        click(R.id.textView_rate_us);
        // Rate opens the store page whose address is the android_market_url string.
        assertEquals(home.getString(R.string.android_market_url), nextIntent().getDataString());

        click(R.id.textView_send_feedback);
        // The started intent is a chooser; the SEND intent with the feedback addresses is inside
        // it under EXTRA_INTENT.
        Intent feedback = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertNotNull(feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        click(R.id.textView_share_app);
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getCharSequenceExtra(Intent.EXTRA_TEXT));
    }

    private void enterMiles(String miles) {
        EditText field = (EditText) home.findViewById(R.id.editText_miles);
        field.setText(miles);
        // The Done action makes the tab check the value and save it or show the refusal alert.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.settle();
    }

    private static Intent nextIntent() {
        // Takes and removes the next intent from the application's started-activity queue, or
        // returns null if it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ToggleButton alerts() {
        return (ToggleButton) home.findViewById(R.id.toggle_button_alerts);
    }
}
