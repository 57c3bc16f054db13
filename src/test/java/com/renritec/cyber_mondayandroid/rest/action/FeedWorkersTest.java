/*
 * Drives each RequestManager job for the deal feeds, the alert categories, registration, filter
 * rules, app configuration and feed errors through Host.request. Each test then checks the
 * returned Bundle and also what the job left behind in shared preferences, in AppState's static
 * fields or in the content provider. Every test starts from Host.newProcess and takes a new
 * RequestManager and preferences after it, so no test relies on another having run. The static
 * column helper reads provider rows by column position, and the other worker tests share it
 * through a static import.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.renritec.cyber_mondayandroid.rest.data.provider.DealTable;
import com.renritec.cyber_mondayandroid.rest.data.provider.ShoppingAlertCategoryTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.parser.RuleParser;
import com.renritec.cyber_mondayandroid.rest.util.AppPropertyStore;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Deals tab's and the launch's jobs through RequestManager -> WorkerService -> worker ->
 * parser -> provider/prefs against the stub server, read back as the screens read them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedWorkersTest {

    /**
     * Robolectric's application is the context for the manager and the preferences, and the column
     * helper takes its resolver from the same application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private RequestManager manager;
    private SharedPreferences prefs;

    @Before
    public void newProcess() {
        // Host.newProcess runs first, so the manager and the preferences fetched next are always
        // taken after it in every test.
        Host.newProcess();
        manager = RequestManager.getInstance(context);
        prefs = PreferencesHelper.getPreferences(context);
    }

    /** DealsListFragment: category feed (type 16), then the deals of one category (type 4). */
    @Test
    public void categoryFeedThenDealsOfACategory() {
        // AppState's fields are static and outlive a single test, so all four indexes are set to
        // -1 first; the asserts below can then pass only if the category job itself wrote them.
        AppState.storesCategoryIndex = AppState.localCategoryIndex = -1;
        AppState.myDealsCategoryIndex = AppState.onlineCategoryIndex = -1;
        Bundle result = Host.request(() -> manager.getCategoryUpdates());
        // resultCode and response_status are checked apart because other jobs return resultCode 0
        // together with Failure, so only the status shows the server call succeeded.
        assertEquals(0, result.getInt("resultCode"));
        assertEquals("Success", result.getString("response_status"));
        // The feed lands in preferences as category_count plus numbered category_titleN and
        // category_linkN keys counted from 0, so a count of 8 means keys 0 to 7.
        assertEquals(8, prefs.getInt("category_count", 0));
        assertEquals("My Deals", prefs.getString("category_title0", ""));
        assertEquals("Home & Garden", prefs.getString("category_title5", ""));
        assertEquals("feeds/electronics.xml", prefs.getString("category_link2", ""));
        // The job also records where the special categories sit in the feed: My Deals at 0, which
        // matches category_title0, and the others at 1, 4 and 6.
        assertEquals(6, AppState.storesCategoryIndex);
        assertEquals(4, AppState.localCategoryIndex);
        assertEquals(0, AppState.myDealsCategoryIndex);
        assertEquals(1, AppState.onlineCategoryIndex);

        Bundle args = new Bundle();
        // The bundle id is the category position, 2 here, the same position whose link
        // category_link2 is checked above, and the deals are stored under DEAL_CATEGORY_ID 2.
        args.putInt("com.renritec.cyber_mondayandroid.deals.bundleId", 2);
        result = Host.request(() -> manager.getDealList(args));
        assertEquals("Success", result.getString("response_status"));
        // DealsListFragment's category selection; the title is column 3, sub-category 22
        List<String> titles = column(DealTable.contentUri, 3, "DEAL_CATEGORY_ID=?", "2");
        assertEquals(3, titles.size());
        assertTrue(titles.contains("Acme 55-inch 4K Ultra HD Smart TV for $449.99"));
        // One of the three rows of category 2 must carry sub-category 103, read through getString
        // as text.
        assertTrue(column(DealTable.contentUri, 22, "DEAL_CATEGORY_ID=?", "2").contains("103"));
    }

    /** CreateAlertFragment/HistoryFragment/MoreFragment: the alert categories (type 7). */
    @Test
    public void alertCategoriesReplaceTheTable() {
        // An empty Bundle is all the alert-category job needs.
        Bundle result = Host.request(() -> manager.requestCategorySync(new Bundle()));
        assertEquals("Success", result.getString("response_status"));
        // The default is false, so a missing key fails as surely as a stored false.
        assertTrue(prefs.getBoolean("TIME_STAMP_CATEGORY_DOWNLOADED", false));
        // AppState.getCategoryName reads the name at column 2 by id
        assertEquals(List.of("Electronics"),
                column(ShoppingAlertCategoryTable.CONTENT_URI, 2, "SHOPPING_ALERT_CATEGORY_ID=?", "10"));
        // The five leading spaces are part of the stored name and are compared exactly, so
        // trimming the name anywhere along the chain would break this check.
        assertEquals(List.of("     Tools & Yard"),
                column(ShoppingAlertCategoryTable.CONTENT_URI, 2, "SHOPPING_ALERT_CATEGORY_ID=?", "302"));
        // A null selection with no args reads every row, so 13 is the size of the whole table
        // after the job.
        assertEquals(13, column(ShoppingAlertCategoryTable.CONTENT_URI, 1, null).size());
    }

    /** DealsListFragment registers the device once and keeps its secret id (type 0). */
    @Test
    public void deviceRegistrationKeepsTheSecretId() {
        Bundle result = Host.request(() -> manager.registerUser());
        assertEquals("Success", result.getString("response_status"));
        // Only non-emptiness is checked because the id comes from the server; with null as the
        // default, a missing key fails too.
        assertFalse(TextUtils.isEmpty(prefs.getString("USER_SECRET_ID", null)));
    }

    /** DealsListFragment fetches the filter rules, stores the raw JSON and parses it again (21). */
    @Test
    public void filterRulesAreStoredAndParsedByTheDealsList() throws Exception {
        Bundle result = Host.request(() -> manager.getFilterRule());
        assertEquals(0, result.getInt("resultCode"));
        // The job stamps TIME_STAMP_FILTER_RULE with a value above zero when it stores the rules.
        assertTrue(prefs.getLong("TIME_STAMP_FILTER_RULE", 0L) > 0);
        // The list is cleared first so the 5 rules counted come only from parsing the stored
        // FILTER_RULE_JSON_DATA, not from whatever the job had already parsed.
        AppState.filterRules.clear();
        RuleParser.parseRules(prefs.getString("FILTER_RULE_JSON_DATA", ""));
        assertEquals(5, AppState.filterRules.size());
    }

    /** SplashActivity fetches the app configuration (20); the screens read it through AppPropertyStore. */
    @Test
    public void appConfigurationFlagsReachAppPropertyStore() {
        Bundle result = Host.request(() -> manager.requestAppConfiguration());
        assertEquals(0, result.getInt("resultCode"));
        // The flags are read back as strings through AppPropertyStore, so both true and false are
        // compared as text.
        assertEquals("true", AppPropertyStore.getProperty("googleMissingUPC", context));
        assertEquals("true", AppPropertyStore.getProperty("adDealList", context));
        assertEquals("false", AppPropertyStore.getProperty("adLocalList", context));
    }

    /** DealsListFragment reports a failed feed by its category title (type 1). */
    @Test
    public void feedErrorIsReported() {
        Bundle args = new Bundle();
        // The failed feed is named by its category title, the same text that category_title5 holds
        // after the category feed.
        args.putString("feed_error_data", "Home & Garden");
        Bundle result = Host.request(() -> manager.sendFeedError(args));
        // Only resultCode is asserted here; the response status is not checked for this job.
        assertEquals(0, result.getInt("resultCode"));
    }

    /** Column index of the rows a screen's selection finds, read by position as the screens do. */
    static List<String> column(Uri uri, int index, String selection, String... args) {
        List<String> values = new ArrayList<String>();
        // The args are varargs, so a call without them passes an empty array, which suits a null
        // selection or one without placeholders; no sort order is given, so rows come in the
        // provider's default order.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        // The cursor starts before the first row, so an empty result gives an empty list;
        // getString returns numeric columns as text, which is why ids such as 103 are compared as
        // strings.
        while (cursor.moveToNext()) {
            values.add(cursor.getString(index));
        }
        cursor.close();
        return values;
    }
}
