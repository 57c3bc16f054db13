/*
 * Robolectric tests of the push path. Launching the app registers the push token with the server.
 * A received message posts a notification whose PendingIntent goes through the splash screen and
 * ends on the deal or product the message names. openMessage hands a message straight to the app's
 * GCM intent service and then follows the started activities in order. Product type 1 leads to the
 * deal screen and type 2 to the product screen, with the alert id passed through.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.SplashActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.DealsDetailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductDetailActivity;
import com.renritec.cyber_mondayandroid.testing.Host;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch sends the push token to the server; a message opens its deal or product. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Application from Robolectric's environment, used to start the service and to reach the
     * notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        // Runs before each test, so registration state and notifications never carry over from the
        // previous test.
        Host.newProcess();
    }

    @Test
    public void theLaunchSendsThePushTokenToTheServer() {
        Host.launch();
        // Set only once the https endpoint has taken the token.
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void aDealMessagePostsANotificationThatOpensTheDeal() {
        // Type 1 with id 50001 and alert id 7 (set in openMessage); the deal screen must receive
        // both ids as extras.
        Activity deal = openMessage("1", "50001");
        assertTrue(deal instanceof DealsDetailActivity);
        assertEquals("50001", deal.getIntent().getStringExtra("deal_news_id"));
        assertEquals("7", deal.getIntent().getStringExtra("deal_alert_id"));
    }

    @Test
    public void aProductMessageOpensTheProduct() {
        // Type 2 carries a product id, which the product screen receives as productdetailtext, the
        // same key a search result uses.
        Activity product = openMessage("2", "1001");
        assertTrue(product instanceof ProductDetailActivity);
        assertEquals("1001", product.getIntent().getStringExtra("productdetailtext"));
        assertEquals("7", product.getIntent().getStringExtra("productalertid"));
    }

    /**
     * A message of the given product type arrives after an earlier launch; the user opens its
     * notification. Returns the screen the deals list opens for it once it has loaded.
     */
    private Activity openMessage(String type, String id) {
        // Takes the returning-user path, so the chain of screens below is the one the assertions
        // expect.
        Host.firstRunDone();
        String pkg = app.getPackageName();
        // A GCM RECEIVE intent sent by class name to the app's GCMIntentService; the title sits
        // under the key named by the gcm_alert_title resource.
        app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClassName(pkg, pkg + ".GCMIntentService")
                .putExtra(app.getString(R.string.gcm_alert_title), "Price drop")
                .putExtra("GCM_PRODUCT_TYPE", type).putExtra("GCM_PRODUCT_ID", id).putExtra("GCM_ALERT_ID", "7"));
        // Lets the service handle the message and post its notification before it is read.
        Host.settle();
        // Id 0 is the notification id the service is expected to post under; any other id leaves
        // getNotification(0) null and the test fails.
        Notification notification = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Price drop", notification.tickerText);

        // send() throws CanceledException only for a cancelled PendingIntent, and that is turned
        // into a test failure.
        try {
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // Each nextActivity call takes the next started intent in order: the splash, then the list
        // it opens, then after loading the target screen, so no call may be skipped.
        assertTrue(Host.nextActivity() instanceof SplashActivity);
        Host.nextActivity();
        Host.settleLoaders();
        return Host.nextActivity();
    }
}
