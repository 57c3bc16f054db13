/*
 * Exercises search, search hints, product details, local offers and deal details through
 * RequestManager against the stub server. Each test checks the result Bundle and the rows left in
 * ProductDetailsTable, ProductOffersTable, SearchHistoryTable and StoreLocationTable. Every test
 * resets through Host.newProcess and takes a new manager. The search helper echoes the previous
 * result's paging keys into the next request, and the product helper builds a detail request from
 * a type, a text and a mode. assertStore follows a local offer's store id into the store table.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import static com.renritec.cyber_mondayandroid.rest.action.FeedWorkersTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.provider.ProductDetailsTable;
import com.renritec.cyber_mondayandroid.rest.data.provider.ProductOffersTable;
import com.renritec.cyber_mondayandroid.rest.data.provider.SearchHistoryTable;
import com.renritec.cyber_mondayandroid.rest.data.provider.StoreLocationTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Search tab's, the deal detail's and the product detail's jobs against the stub server, with
 * the bundle keys the screens put and the reads they make of the result and the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndProductWorkersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private RequestManager manager;

    @Before
    public void newProcess() {
        Host.newProcess();
        manager = RequestManager.getInstance(context);
    }

    /** SearchDealsFragment: page 1 replaces the rows, "see more" echoes the paging values back. */
    @Test
    public void searchPagesThroughResults() {
        // The first page sends page 1 and "0" for every paging key because there is no earlier
        // result.
        Bundle first = Host.request(() -> manager.requestSearch(search("885123400", "1", null)));
        assertEquals("Success", first.getString("response_status"));
        // the header shows end of numResults; page is the next page
        assertEquals("1", first.getString("start"));
        assertEquals("10", first.getString("end"));
        assertEquals("12", first.getString("numResults"));
        // page comes back as 2, the page to ask for next.
        assertEquals("2", first.getString("page"));
        // Page 1 stores 10 rows of type search, matching start 1 to end 10.
        assertEquals(10, column(ProductDetailsTable.CONTENT_URI, 14, "PRODUCT_TYPE='search'").size());

        // The second request sends page 2 along with the first result's paging values unchanged.
        Bundle next = Host.request(() -> manager.requestSearch(search("885123400", first.getString("page"), first)));
        assertEquals("Success", next.getString("response_status"));
        assertEquals("12", next.getString("end"));
        // Once end reaches numResults, 12 of 12, page comes back as 0, and page 2's rows are added
        // to page 1's for 12 in all.
        assertEquals("0", next.getString("page"));
        // a tap on a row with newsId -1 opens the product by its id (column 11)
        List<String> newsIds = column(ProductDetailsTable.CONTENT_URI, 14, "PRODUCT_TYPE='search'");
        assertEquals(12, newsIds.size());
        assertTrue(newsIds.contains("-1") && newsIds.contains("50001"));
        // Column 11 holds the product id used for a row whose newsId is -1.
        assertTrue(column(ProductDetailsTable.CONTENT_URI, 11, "PRODUCT_TYPE='search'").contains("1004"));
    }

    /** SearchDealsFragment asks for hints from three letters; they replace the SEARCH_HINT rows. */
    @Test
    public void hintsReplaceTheHintRows() {
        Bundle args = new Bundle();
        // The hint text goes under searchtext, the same key the search request uses.
        args.putString("searchtext", "zephyr");
        Bundle result = Host.request(() -> manager.requestSearchHints(args));
        assertEquals("Success", result.getString("response_status"));
        // Both hints must come back in exactly this order from the SEARCH_HINT rows, read in the
        // provider's default order.
        assertEquals(List.of("Zephyr X200 Wireless Headphones", "Zephyr X200 Wireless Headphones $89"),
                column(SearchHistoryTable.CONTENT_URI, 1, "DATA_TYPE=?", "SEARCH_HINT"));
    }

    /** ProductDetailFragment from a scan with a zip: details, offers, then local offers and stores. */
    @Test
    public void productByUpcWithLocalOffersByZip() {
        // The zip is committed before the request, and mode 12 goes with it here as in the local
        // tests.
        PreferencesHelper.getPreferences(context).edit().putString("user_entered_zip", "10001").commit();
        // productdetailbarcode marks the text as a scanned code; the search-result path passes
        // productdetailsearch with a product id instead.
        Bundle result = Host.request(() -> manager.requestProductDetails(product("productdetailbarcode", "885123400018", 12)));
        assertEquals("Success", result.getString("response_status"));
        // populateProductDetails reads title 3 and localOfferId 13 of the 'detail' row
        assertEquals(List.of("Acme 55-inch 4K Ultra HD Smart TV"), column(ProductDetailsTable.CONTENT_URI, 3, "PRODUCT_TYPE='detail'"));
        // The detail row's local offer id, column 13, is the key for the follow-up local offers
        // request.
        String localOfferId = column(ProductDetailsTable.CONTENT_URI, 13, "PRODUCT_TYPE='detail'").get(0);
        assertEquals("L1001", localOfferId);
        // A null selection reads every offer row, and column 1 must include this store name.
        assertTrue(column(ProductOffersTable.CONTENT_URI, 1, null).contains("Value Outlet"));

        // The local offers request repeats mode 12, so the saved zip is used again.
        assertStore(localOffers(localOfferId, 12), "350 5th Ave");
    }

    /** The same screen from a search result, by product id and the saved location. */
    @Test
    public void productByIdWithLocalOffersByLocation() {
        Host.saveLocation(37.7749, -122.4194);
        Bundle result = Host.request(() -> manager.requestProductDetails(product("productdetailsearch", "1003", 11)));
        assertEquals("Success", result.getString("response_status"));
        assertEquals(List.of("L1003"), column(ProductDetailsTable.CONTENT_URI, 13, "PRODUCT_TYPE='detail'"));

        assertStore(localOffers("L1003", 11), "900 Howard St");
    }

    /** An unknown scanned UPC gives 500U, on which ProductDetailFragment opens the scan search. */
    @Test
    public void unknownUpcSendsTheScanToSearch() {
        // Mode 13 with neither zip nor location; the server's 500U still comes back as resultCode
        // 0 with Failure, and no detail row is written.
        Bundle result = Host.request(() -> manager.requestProductDetails(product("productdetailbarcode", "885123400070", 13)));
        assertEquals(0, result.getInt("resultCode"));
        assertEquals("Failure", result.getString("response_status"));
        assertEquals("500U", result.getString("error_code"));
        assertEquals(0, column(ProductDetailsTable.CONTENT_URI, 3, "PRODUCT_TYPE='detail'").size());
    }

    /** DealsDetailFragment/DealsListFragment open a deal by newsId; an unknown id shows error_msg. */
    @Test
    public void newsDetailsAndTheServerErrorForAnUnknownId() {
        Bundle args = new Bundle();
        args.putString("deals_newsId", "50005");
        // The deal's fields come back in the result Bundle itself, not in the provider.
        Bundle result = Host.request(() -> manager.getNewsDetails(args));
        assertEquals("Success", result.getString("response_status"));
        assertEquals("7-in-1 USB-C Hub $19.99 with coupon", result.getString("title"));
        assertEquals("Computers", result.getString("category"));
        assertEquals("http://www.dealfinder.example/deals/50005", result.getString("link"));

        Bundle unknown = new Bundle();
        unknown.putString("deals_newsId", "59999");
        result = Host.request(() -> manager.getNewsDetails(unknown));
        // An unknown id still gives resultCode 0, and only the Failure status and the server's
        // error_msg text mark the error.
        assertEquals(0, result.getInt("resultCode"));
        assertEquals("Failure", result.getString("response_status"));
        assertEquals("No deal with id 59999", result.getString("error_msg"));
    }

    /**
     * For the first page last is null and every paging key is sent as "0"; later pages copy each
     * key from the previous result, where a missing key is read as null.
     */
    private static Bundle search(String text, String page, Bundle last) {
        Bundle args = new Bundle();
        args.putString("searchtext", text);
        args.putString("page", page);
        for (String key : new String[] {"end", "extResults", "newsResults", "numResults", "offset", "start"}) {
            args.putString(key, last == null ? "0" : last.getString(key));
        }
        return args;
    }

    /**
     * The mode is stored as a byte, the type the detail job's bundle key takes.
     */
    private static Bundle product(String type, String text, int mode) {
        Bundle args = new Bundle();
        args.putString("productdetailtext", text);
        args.putString("productdetailtype", type);
        args.putByte("productdetaildownloadmode", (byte) mode);
        return args;
    }

    /**
     * Only the mode and the local offer id are sent, so the zip or location must already be saved
     * before this is called.
     */
    private Bundle localOffers(String localOfferId, int mode) {
        Bundle args = new Bundle();
        args.putByte("productdetaildownloadmode", (byte) mode);
        args.putString("productdetaillocalofferid", localOfferId);
        return Host.request(() -> manager.requestLocalOffers(args));
    }

    /** The local offer row's store id (column 29) opens StoreLocationFragment's "ID = ? " rows. */
    private static void assertStore(Bundle result, String address) {
        assertEquals("Success", result.getString("response_status"));
        // OFFERS_PRIORITY 'z' selects the local offer rows, and exactly one is expected, so get(0)
        // is its store id.
        List<String> storeIds = column(ProductOffersTable.CONTENT_URI, 29, "OFFERS_PRIORITY='z'");
        assertEquals(1, storeIds.size());
        // The store id fills the store table's ID = ? selection; column 1 holds the address and
        // column 6 the stock status.
        assertEquals(List.of(address), column(StoreLocationTable.CONTENT_URI, 1, "ID = ? ", storeIds.get(0)));
        assertEquals(List.of("In Stock"), column(StoreLocationTable.CONTENT_URI, 6, "ID = ? ", storeIds.get(0)));
    }
}
