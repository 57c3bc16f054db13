/*
 * Drives the app from its launcher entry and checks where each start lands. A first run goes to
 * the preference flow. Once the overlay has been built, a launch opens Home with five tabs. With
 * the preference flag set but no overlay, the splash shows the tips dialog, and the scan link
 * opens the scan tab. Each launch keeps the same order: start an activity, Host.settle(), then
 * take the activity it started from Host.nextActivity().
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.DealsListFragment;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;
import com.renritec.cyber_mondayandroid.rest.ui.OverlayActivity;
import com.renritec.cyber_mondayandroid.rest.ui.SplashActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.PreferenceScreenHelperActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher, the first-run flow or the tips, Home with its five tabs, the scan link. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void backend() {
        Host.newProcess();
    }

    /**
     * Starts SplashActivity as the home screen would, with a MAIN intent in the LAUNCHER category;
     * setup() takes it through create, start and resume, and the result is whatever activity the
     * splash started next.
     */
    private static Activity launch() {
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Host.settle();
        return Host.nextActivity();
    }

    @Test
    public void firstLaunchOpensThePreferenceFlowLaterLaunchesOpenHome() {
        assertTrue(launch() instanceof PreferenceScreenHelperActivity);
        // Building the overlay is what changes the second launch: afterward the splash opens Home
        // instead of the preference flow.
        Robolectric.buildActivity(OverlayActivity.class).setup();

        Activity home = launch();
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(android.R.id.tabcontent) instanceof DealsListFragment);
    }

    @Test
    public void aFlowLeftBeforeTheOverlayShowsTheTipsThenHome() {
        // commit() writes the flag synchronously, so the splash built on the next line already
        // reads it; with the flag set but no overlay built, the splash shows the "tips" dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("viewed_preferences_screen", true).commit();
        FragmentActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment tips = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("tips");

        tips.getDialog().findViewById(R.id.show).performClick();
        Host.settle();
        assertTrue(Host.nextActivity() instanceof HomeTabActivity);
    }

    @Test
    public void theUpcScanLinkOpensTheScanTab() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.deals.example/upcbarcodescan"));
        // The link is started from the application context, not from an activity, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        RuntimeEnvironment.getApplication().startActivity(link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Host.settle();

        Activity home = Host.nextActivity();
        // Index 2 is the scan tab, where this link lands instead of the default tab 0.
        assertEquals(2, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
