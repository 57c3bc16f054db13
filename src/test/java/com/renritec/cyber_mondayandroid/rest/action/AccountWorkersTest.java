/*
 * Calls RequestManager's account requests directly against the stub server and checks both the
 * result bundles and the rows written to the provider tables. Every call goes through
 * Host.request, which runs the request and returns its result bundle. A worker mode byte in the
 * argument bundle picks the operation. newDevice gives each test a fresh process and a random user
 * id, so alerts, history and preferences the server keeps for one test never show up in another.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import static com.renritec.cyber_mondayandroid.rest.action.FeedWorkersTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.provider.HistoryTable;
import com.renritec.cyber_mondayandroid.rest.data.provider.ShoppingAlertListTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.util.AlertJsonBuilder;
import com.renritec.cyber_mondayandroid.rest.util.HistoryHelper;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The More tab's, the alerts' and the history's jobs against the stub server, each test as its own
 * registered device (the server keeps alerts, history and preferences per user).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountWorkersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken per test after the new process starts, so it belongs to that test's process.
     */
    private RequestManager manager;
    private SharedPreferences prefs;

    @Before
    public void newDevice() {
        Host.newProcess();
        manager = RequestManager.getInstance(context);
        prefs = PreferencesHelper.getPreferences(context);
        // commit writes synchronously, so the id is stored before the first request reads it.
        prefs.edit().putString("USER_SECRET_ID", UUID.randomUUID().toString()).commit();
    }

    /** CreateAlertFragment creates (mode 1) and edits (4), ShoppingAlertListFragment lists (5) and deletes (2, 3). */
    @Test
    public void alertsCreateListUpdateDelete() {
        // A keyword alert with a price, then a category alert with an empty keyword and a price of
        // "0.00".
        assertEquals("Success", createAlert("tv", "10", "300.0").getString("response_status"));
        assertEquals("Success", createAlert("", "20", "0.00").getString("response_status"));
        // The table columns below are read only after this list request.
        assertEquals("Success", mode(11, 5).getString("response_status"));
        // the list: 1 alert id, 2 keyword, 3 category, 4 price
        assertEquals(2, column(ShoppingAlertListTable.CONTENT_URI, 1, null).size());
        // The tv alert's id is read from the table, so the edit and delete below address the id
        // the server gave it.
        String tv = column(ShoppingAlertListTable.CONTENT_URI, 1, "SHOPPING_ALERT_LIST_KEYWORD=?", "tv").get(0);
        // The empty-keyword alert's row carries category 20.
        assertEquals(List.of("20"), column(ShoppingAlertListTable.CONTENT_URI, 3, "SHOPPING_ALERT_LIST_KEYWORD=?", ""));

        // Unlike create, the edit sends the fields on the bundle itself, adding the alert id and
        // mode 4, not as JSON.
        Bundle edit = alertFields("tv & soundbar", "10", "250.0");
        edit.putString("alert_id", tv);
        edit.putByte("alertworkermode", (byte) 4);
        assertEquals("Success", Host.request(() -> manager.requestUpdateAlert(edit)).getString("response_status"));
        // The list is fetched again so the table holds the edited alert; only the new keyword's
        // row matches, with the new price.
        mode(11, 5);
        assertEquals(List.of("250.0"), column(ShoppingAlertListTable.CONTENT_URI, 4, "SHOPPING_ALERT_LIST_KEYWORD=?", "tv & soundbar"));

        Bundle deleteOne = new Bundle();
        deleteOne.putByte("alertworkermode", (byte) 2);
        deleteOne.putString("alert_id", tv);
        assertEquals("Success", Host.request(() -> manager.requestDeleteAlerts(deleteOne)).getString("response_status"));
        // Deleting one alert removes its local row at once, before any new list request.
        assertEquals(1, column(ShoppingAlertListTable.CONTENT_URI, 1, null).size());
        // Mode 3 deletes the remaining alert, leaving the table empty.
        assertEquals("Success", mode(11, 3).getString("response_status"));
        assertEquals(0, column(ShoppingAlertListTable.CONTENT_URI, 1, null).size());
        mode(11, 5);
        // Listing after the delete-all returns nothing, so the server kept nothing either.
        assertEquals(0, column(ShoppingAlertListTable.CONTENT_URI, 1, null).size());
    }

    /** Signed in, HistoryFragment uploads local history (4), pages it (1), deletes one (2) and all (3). */
    @Test
    public void historyUploadListDelete() {
        // The history calls run as a signed-in user; a random login id keeps this user separate.
        prefs.edit().putString("JALNOZA_LOGIN_ID", "h-" + UUID.randomUUID()).commit();
        Bundle news = new Bundle();
        news.putString("HISTORY_ITEM_ID", "50002");
        news.putString("CREATION_DATE", "2024-05-01");
        Bundle product = new Bundle();
        product.putString("HISTORY_TITLE", "Zephyr X200 Wireless Headphones");
        product.putString("HISTORY_ITEM_ID", "1002");
        product.putString("CREATION_DATE", "2024-05-02");
        product.putString("IMAGE_URL", "http://img.dealfinder.example/products/1002.png");
        product.putString("PRICE", "$99.99");
        product.putString("NUM_OF_SELLER", "2");
        product.putString("SCAN_CODE", "885123400025");
        Bundle upload = new Bundle();
        upload.putByte("historyworkermode", (byte) 4);
        // Both item kinds go in one upload: the news and product JSON are joined with a comma and
        // wrapped once.
        upload.putString("historyworkerjsondata", HistoryHelper.wrapHistoryJson(HistoryHelper.newsHistoryJson(new Bundle[] {news})
                + "," + HistoryHelper.productHistoryJson(new Bundle[] {product})));
        assertEquals("Success", Host.request(() -> manager.requestSendHistory(upload)).getString("response_status"));

        Bundle result = listHistory();
        assertEquals("Success", result.getString("response_status"));
        assertFalse(result.getBoolean("next"));
        // A single page of results gives next false and nextPage "-1".
        assertEquals("-1", result.getString("nextPage"));
        assertEquals("1", result.getString("page"));
        // HistoryViewHolder: the type at 21, the title at 4 (news titles filled in by the server)
        assertEquals(List.of("Zephyr X200 Wireless Headphones $89"), column(HistoryTable.contentUri, 4, "HISTORY_TYPE=?", "NewsHistory"));
        String productHistoryId = column(HistoryTable.contentUri, 1, "HISTORY_TYPE=?", "ProductHistory").get(0);

        Bundle deleteOne = new Bundle();
        deleteOne.putString("history_id", productHistoryId);
        deleteOne.putByte("historyworkermode", (byte) 2);
        assertEquals("Success", Host.request(() -> manager.requestDeleteHistory(deleteOne)).getString("response_status"));
        // Deleting one item removes its local row at once, leaving only the news entry.
        assertEquals(List.of("NewsHistory"), column(HistoryTable.contentUri, 21, null));
        listHistory();
        // A fresh page from the server still has only the news entry.
        assertEquals(List.of("NewsHistory"), column(HistoryTable.contentUri, 21, null));

        Bundle deleteAll = new Bundle();
        deleteAll.putByte("historyworkermode", (byte) 3);
        assertEquals("Success", Host.request(() -> manager.requestDeleteHistory(deleteAll)).getString("response_status"));
        // The delete-all empties the local table at once.
        assertEquals(0, column(HistoryTable.contentUri, 1, null).size());
        listHistory();
        // Listing again confirms the server kept nothing either.
        assertEquals(0, column(HistoryTable.contentUri, 1, null).size());
    }

    /** MoreFragment signs in (14 mode 1, from the JALNOZA_* prefs the sign-in stores) and deletes the account (mode 2). */
    @Test
    public void userRegistersAndDeletesTheAccount() {
        prefs.edit().putString("JALNOZA_VERIFIED_EMAIL", "ann@example.com").putString("JALNOZA_IDENTIFIRE", UUID.randomUUID().toString())
                .putString("JALNOZA_PROVIDER_NAME", "Google").putString("JALNOZA_TOKEN", "token-1").commit();
        // Sign-in reads the JALNOZA_* preferences and writes back a login id, the existing-user
        // flag and the alert flag.
        assertEquals("Success", mode(14, 1).getString("response_status"));
        assertFalse(prefs.getString("JALNOZA_LOGIN_ID", "").isEmpty());
        // The default is true, so false shows the request wrote the flag.
        assertFalse(prefs.getBoolean("JALNOZA_IS_EXISTING_USER", true));
        // The default is false, so true shows the request enabled alerts.
        assertTrue(prefs.getBoolean("enable_ALERT", false));

        assertEquals("Success", mode(14, 2).getString("response_status"));
    }

    /** PreferenceScreenHelperActivity/VendorPreferenceFragment send (19 mode 1); DealsListFragment gets them (2). */
    @Test
    public void expressPreferencesSendThenGet() {
        Bundle send = new Bundle();
        send.putByte("expresspreferencesworkermode", (byte) 1);
        send.putString("categories", "10,30");
        send.putString("vendors", "202,216");
        send.putString("emailOn", "1");
        send.putString("pushOn", "0");
        // Categories and vendors are comma-separated ids sent as strings.
        assertEquals("Success", Host.request(() -> manager.requestExpressPreferences(send)).getString("response_status"));

        // Mode 2 returns the same strings that mode 1 sent.
        Bundle result = mode(19, 2);
        assertEquals("Success", result.getString("response_status"));
        assertEquals("10,30", result.getString("categories"));
        assertEquals("202,216", result.getString("vendors"));
        assertEquals("1", result.getString("emailOn"));
    }

    /** MoreFragment: alerts and newsletter (un)subscribe (15 modes 1-4); the alert status (5) follows them. */
    @Test
    public void subscriptionsAndAlertStatus() {
        assertEquals("Success", mode(15, 1).getString("response_status"));
        // The status read with mode 5 is true after subscribing with mode 1 and false after
        // unsubscribing with mode 2.
        assertTrue(mode(15, 5).getBoolean("alert_status"));
        assertEquals("Success", mode(15, 2).getString("response_status"));
        assertFalse(mode(15, 5).getBoolean("alert_status"));
        assertEquals("Success", mode(15, 3).getString("response_status"));
        assertEquals("Success", mode(15, 4).getString("response_status"));
    }

    /** ChangeEmailFragment sends the new address (10). */
    @Test
    public void emailChange() {
        Bundle args = new Bundle();
        args.putString("change_email", "new.address@example.com");
        assertEquals("Success", Host.request(() -> manager.changeEmail(args)).getString("response_status"));
    }

    /** A request that carries only its worker's mode key, as the screens send for these modes. */
    private Bundle mode(int worker, int mode) {
        Bundle args = new Bundle();
        // The worker number picks the key: 11 alertworkermode, 19 expresspreferencesworkermode,
        // any other janrainworkermode. For example, mode(15, 5) puts byte 5 under
        // janrainworkermode.
        args.putByte(worker == 11 ? "alertworkermode" : worker == 19 ? "expresspreferencesworkermode" : "janrainworkermode", (byte) mode);
        // The same number picks the call: 11 alert list, 14 sign-in, 15 subscription, any other
        // the express preferences; mode(15, 5) calls requestSubscription.
        return Host.request(() -> worker == 11 ? manager.requestAlertList(args) : worker == 14 ? manager.requestJalnozaLogin(args)
                : worker == 15 ? manager.requestSubscription(args) : manager.requestExpressPreferences(args));
    }

    private Bundle listHistory() {
        Bundle args = new Bundle();
        // Always asks for page 1 only, which holds every item in these tests.
        args.putBoolean("next", false);
        args.putString("nextPage", "1");
        args.putString("page", "1");
        args.putByte("historyworkermode", (byte) 1);
        return Host.request(() -> manager.requestHistoryList(args));
    }

    /** CreateAlertFragment's fields: an empty keyword makes a category alert. */
    private static Bundle alertFields(String keyword, String category, String price) {
        Bundle fields = new Bundle();
        fields.putString("category", category);
        fields.putString("emailOn", "1");
        fields.putString("imageURL", "http://api.shop.example/NO_IMAGE_200x200.png ");
        fields.putString("keyword", keyword);
        fields.putString("localDealsOn", "0");
        fields.putString("manuPartNumber", "");
        fields.putString("price", price);
        fields.putString("pushOn", "0");
        // An empty keyword makes the alert type Category; any other keyword makes it Keyword.
        fields.putString("alertType", keyword.isEmpty() ? "Category" : "Keyword");
        fields.putString("upc", "");
        return fields;
    }

    /** CreateAlertFragment's create: the fields go as AlertJsonBuilder's JSON (mode 1). */
    private Bundle createAlert(String keyword, String category, String price) {
        Bundle args = new Bundle();
        args.putByte("alertworkermode", (byte) 1);
        // One alert's fields go in a one-element array before AlertJsonBuilder turns them into
        // JSON.
        args.putString("alertworkerjsondata", AlertJsonBuilder.toJson(new Bundle[] {alertFields(keyword, category, price)}));
        return Host.request(() -> manager.requestCreateAlert(args));
    }
}
