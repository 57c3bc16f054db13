/*
 * Drives the zip screen from the Local tab's location prompt and checks what it saves and returns.
 * openZipScreen answers the prompt and takes the launched screen. save types into the field and
 * clicks Save. Host.returnResult then hands the result to the home activity, which loads coupons
 * for a returned zip or shows the no-location message without one.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.ui.phone.EnterZipcodeActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The zip screen, as the Local tab opens it when the user does not allow location: five
 * digits are saved and returned, anything else is refused, cancel returns no zip.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so each test can hand the zip screen's result back to the activity that started it.
     */
    private Activity home;

    @Before
    public void backend() {
        Host.newProcess();
        Host.firstRunDone();
    }

    /** The Local tab asks for location; "Don't allow" opens the zip screen. */
    private Activity openZipScreen() {
        home = LocalCouponsTest.openLocalTab();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Settling runs the work the click queued, so the zip screen has been started before it is
        // taken.
        Host.settle();
        Activity zip = Host.nextActivity();
        assertTrue(zip instanceof EnterZipcodeActivity);
        return zip;
    }

    private static void save(Activity zip, String text) {
        ((EditText) zip.findViewById(R.id.editText_zipcode_text)).setText(text);
        shadowOf(zip).clickMenuItem(R.id.menu_save);
        Host.settle();
    }

    private String savedZip() {
        // An empty default means an absent zip and an empty saved zip both compare equal to "".
        return PreferencesHelper.getPreferences(app).getString("user_entered_zip", "");
    }

    @Test
    public void fiveDigitsAreSavedAndReturnedAndTheTabLoadsByThem() {
        Activity zip = openZipScreen();
        save(zip, "10001");

        assertTrue(zip.isFinishing());
        assertEquals("10001", savedZip());
        // The test pins the result code a valid save sets; returnResult below delivers it with the
        // result.
        assertEquals(22, shadowOf(zip).getResultCode());
        Host.returnResult(zip, home);
        // The coupons come from a loader run with the zip, so rows are read after loaders settle;
        // the single letters are section headers among the store titles.
        Host.settleLoaders();
        assertEquals(Arrays.asList("C", "City Apparel", "Corner Hardware", "M", "Metro Electronics"),
                LocalCouponsTest.rows((ListView) home.findViewById(android.R.id.list), R.id.TextView_local_deals_title));
    }

    @Test
    public void anythingElseShowsTheValidityMessageAndCancelReturnsNoZip() {
        Activity zip = openZipScreen();
        // Four digits is one short of five, so Save refuses it.
        save(zip, "1234");

        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.enter_zipcode_validity_text), shadowOf(refused).getMessage().toString());
        // A refused zip keeps the screen open so the user can correct it.
        assertFalse(zip.isFinishing());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        shadowOf(zip).clickMenuItem(R.id.menu_cancel);
        assertTrue(zip.isFinishing());
        // Cancel still sets a result intent, with an empty zip extra, and leaves the saved
        // preference empty.
        assertEquals("", shadowOf(zip).getResultIntent().getStringExtra("user_entered_zip"));
        assertEquals("", savedZip());
        Host.returnResult(zip, home);
        // With no zip returned, home shows the no-location message instead of loading coupons.
        assertEquals(app.getString(R.string.dialog_no_location_set),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
