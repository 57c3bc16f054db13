/*
 * Checks the local coupons job, RequestManager.requestLocalDeals, against the stub server once the
 * category feed has set AppState's Local and Stores indexes. The set-up resets through
 * Host.newProcess and runs the category job first, because the tests take their category ids from
 * those indexes. localDeals builds each request from an index, a download-mode byte and an
 * optional link. Results are read back from LocalDealsCategoryTable with the LIST selection, which
 * keeps one row per store name.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import static com.renritec.cyber_mondayandroid.rest.action.FeedWorkersTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.renritec.cyber_mondayandroid.rest.data.provider.LocalDealsCategoryTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Local coupons tab (LocalDealsFragment) and its detail list (LocalDealsDetailFragment):
 * LocalDealsWorker by zip, by saved location and without either, as the screens ask and read.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalWorkersTest {

    /** LocalDealsFragment's list: one row per store or category name of the selected index. */
    private static final String LIST = "LOCAL_DEALS_CATEGORY_ID=? GROUP BY LOCAL_DEALS_STORE_NAME";

    private final Context context = RuntimeEnvironment.getApplication();
    private RequestManager manager;

    @Before
    public void categoriesFirst() {
        Host.newProcess();
        manager = RequestManager.getInstance(context);
        // the tab loads the category feed first; it sets the Local and Stores indexes
        assertEquals("Success", Host.request(() -> manager.getCategoryUpdates()).getString("response_status"));
    }

    /** Zip 10001: coupons (Local index), stores (Stores index, 3 miles), then one store's coupons. */
    @Test
    public void couponsStoresAndStoreCouponsByZip() {
        // The zip is committed before any request so the job can read it; in this file mode 12
        // always goes with a zip, 11 with a saved location and 13 with neither.
        PreferencesHelper.getPreferences(context).edit().putString("user_entered_zip", "10001").commit();
        // Both indexes are read only after the set-up's category job has written them.
        int local = AppState.localCategoryIndex, stores = AppState.storesCategoryIndex;

        // Coupons for the Local index are stored under that index as LOCAL_DEALS_CATEGORY_ID, and
        // grouping by store name collapses them to 3 names.
        assertEquals("Success", localDeals(local, 12, null).getString("response_status"));
        List<String> names = column(LocalDealsCategoryTable.CONTENT_URI, 2, LIST, "" + local);
        assertEquals(3, names.size());
        assertTrue(names.contains("Clothing & Shoes"));

        assertEquals("Success", localDeals(stores, 12, null).getString("response_status"));
        names = column(LocalDealsCategoryTable.CONTENT_URI, 2, LIST, "" + stores);
        assertEquals(3, names.size());
        // a tap hands the row's link (column 12) to the detail list, which asks with index 5
        String link = column(LocalDealsCategoryTable.CONTENT_URI, 12, LIST, "" + stores).get(names.indexOf("City Apparel"));
        assertEquals("city-apparel", link);

        // Index 5 is the detail list's own category id, so one store's coupons are written under 5
        // and read back with a plain selection, with the codes in column 15.
        assertEquals("Success", localDeals(5, 12, link).getString("response_status"));
        assertEquals(List.of("CITY10", "BOGO50"), column(LocalDealsCategoryTable.CONTENT_URI, 15, "LOCAL_DEALS_CATEGORY_ID=?", "5"));
        // The stores list still has its 3 rows afterwards, so writing the detail rows under index
        // 5 left the rows of the Stores index in place.
        assertEquals(3, column(LocalDealsCategoryTable.CONTENT_URI, 2, LIST, "" + stores).size());
    }

    /** The saved GPS fix (San Francisco) for the coupons; the detail list with no location at all. */
    @Test
    public void couponsByLocationAndStoreCouponsWithoutOne() {
        // Only a saved location is set and no zip, so the coupon request below runs with mode 11.
        Host.saveLocation(37.7749, -122.4194);
        int local = AppState.localCategoryIndex;

        assertEquals("Success", localDeals(local, 11, null).getString("response_status"));
        List<String> names = column(LocalDealsCategoryTable.CONTENT_URI, 2, LIST, "" + local);
        assertEquals(3, names.size());
        assertTrue(names.contains("Books & Media"));

        // The detail link is given directly here rather than read from the list's column 12, and
        // the request uses mode 13.
        assertEquals("Success", localDeals(5, 13, "books-media").getString("response_status"));
        assertEquals(List.of("Buy 2 books, get 1 free"), column(LocalDealsCategoryTable.CONTENT_URI, 3, "LOCAL_DEALS_CATEGORY_ID=?", "5"));
    }

    /**
     * The index goes under the localdeals bundleId key and the mode as a byte; the link is added
     * only when given, so the overview requests carry no localdealsdetaillink key at all.
     */
    private Bundle localDeals(int index, int mode, String link) {
        Bundle args = new Bundle();
        args.putInt("com.renritec.cyber_mondayandroid.localdeals.bundleId", index);
        args.putByte("localdealsdownloadmode", (byte) mode);
        if (link != null) {
            args.putString("localdealsdetaillink", link);
        }
        return Host.request(() -> manager.requestLocalDeals(args));
    }
}
