/*
 * Robolectric tests of the Search tab: hints while typing, paged results, past searches, and the
 * screens a result opens. The static helpers home, enter and tapRow are reused by
 * ProductDetailTest to reach the detail the way a user does. Three typed characters show hints and
 * two show none. The search key replaces the hints with the results list, which has a count header
 * and a see-more footer. Back returns to the hints list, which then shows past searches.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.phone.DealsDetailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductDetailActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Search tab: hints, search with paging, past searches, a result opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

    /**
     * Home and its search box are set in openSearchTab before each test.
     */
    private Activity home;
    private EditText box;

    /**
     * Launches the app as a returning user (first-run flow done), then selects the Home tab given
     * (1 search, 2 scan: manual entry, as there is no autofocus camera here).
     */
    static Activity home(int tab) {
        // launchHome returns Home for a returning user; the chosen tab's loads are settled before
        // the screen is handed back.
        Activity home = Host.launchHome();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        Host.settleLoaders();
        return home;
    }

    /** Types the text into the tab's search box and presses the keyboard's search key. */
    static void enter(Activity home, String text) {
        EditText box = (EditText) home.findViewById(R.id.editText_search_text);
        box.setText(text);
        // Runs the box's editor-action listener as the keyboard's search key would; setText alone
        // only updates the hints.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settleLoaders();
    }

    /** Taps the row at the position of the screen's list. */
    static void tapRow(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Passes a freshly built row with its position and id 0, so the list's OnItemClickListener
        // runs as on a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Host.settleLoaders();
    }

    @Before
    public void openSearchTab() {
        Host.newProcess();
        home = home(1);
        box = (EditText) home.findViewById(R.id.editText_search_text);
    }

    private void search(String text) {
        enter(home, text);
    }

    @Test
    public void hintsThenASearchPagedBySeeMoreThenItsPastSearchIsKeptAndDeleted() {
        // Three characters are enough for hints; their load finishes in the settle below.
        box.setText("acm");
        Host.settleLoaders();
        ListView hints = (ListView) home.findViewById(R.id.listHint);
        assertTrue(hints.isShown());
        assertEquals("Acme 55-inch 4K Ultra HD Smart TV", title(hints, 0, R.id.TextView_hint_title));

        // 12 hits, 10 to a page: the footer loads the next page into the same list.
        search("88512340");
        ListView results = (ListView) home.findViewById(android.R.id.list);
        TextView header = (TextView) home.findViewById(R.id.textView_search_count_header);
        assertTrue(results.isShown());
        assertEquals("Showing 10 of 12 results", header.getText().toString());
        assertEquals("Acme 55-inch 4K Ultra HD Smart TV", title(results, 0, R.id.TextView_deals_title));
        // Position 10 is the footer after the ten rows of the first page.
        TextView seeMore = (TextView) results.getAdapter().getView(10, null, results);
        assertEquals(View.VISIBLE, seeMore.getVisibility());
        seeMore.performClick();
        Host.settleLoaders();
        assertEquals("Showing 12 of 12 results", header.getText().toString());
        // 13 is the 12 results plus the footer, which is now GONE because no page is left.
        assertEquals(13, results.getCount());
        assertEquals(View.GONE, results.getAdapter().getView(12, null, results).getVisibility());

        // Back shows the past searches; a long press deletes one.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The BACK event went straight to Home's onKeyDown, so the tab leaves the results for the
        // hints list, which now lists the past search.
        Host.settleLoaders();
        assertTrue(hints.isShown());
        assertEquals("88512340", title(hints, 0, R.id.TextView_hint_title));
        // The long press starts an action mode kept in the fragment's private actionMode field;
        // its delete item removes the past search, leaving the list empty and hidden.
        hints.getOnItemLongClickListener().onItemLongClick(hints, hints.getAdapter().getView(0, null, hints), 0, 0);
        Object fragment = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        ((ActionMode) ReflectionHelpers.getField(fragment, "actionMode")).getMenu()
                .performIdentifierAction(R.id.menu_delete, 0);
        Host.settleLoaders();
        assertFalse(hints.isShown());
        assertEquals(0, hints.getCount());
    }

    @Test
    public void aProductResultOpensTheProductDetailADealResultFetchesTheDealAndOpensIt() {
        box.setText("acme");
        Host.settleLoaders();
        ListView hints = (ListView) home.findViewById(R.id.listHint);
        // Tapping a hint runs its search, just as the search key does.
        hints.performItemClick(hints.getAdapter().getView(0, null, hints), 0, 0);
        Host.settleLoaders();
        ListView results = (ListView) home.findViewById(android.R.id.list);
        assertEquals("Acme 55-inch 4K Ultra HD Smart TV", title(results, 0, R.id.TextView_deals_title));
        tapRow(home, 0);
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // A product row starts the detail by product id, with the search type.
        assertEquals("1001", product.getStringExtra("productdetailtext"));
        assertEquals("productdetailsearch", product.getStringExtra("productdetailtype"));

        // Row 1 is a deal: the tab fetches it and then starts the deal screen, resolved through
        // the package manager as in ProductDetailTest.
        tapRow(home, 1);
        Intent deal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DealsDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(deal, 0).activityInfo.name);
        assertEquals("50001", deal.getStringExtra("deal_news_id"));
        assertEquals("Acme 55-inch 4K Ultra HD Smart TV for $449.99", deal.getStringExtra("deal_title"));
    }

    @Test
    public void twoCharactersAskForNoHintsOneResultOpensAtOnceNoResultSaysSo() {
        // Two characters ask for no hints, so the list stays hidden.
        box.setText("tv");
        Host.settleLoaders();
        assertFalse(home.findViewById(R.id.listHint).isShown());

        // A search with one result skips the list and starts that product's detail at once.
        search("glass jar");
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1006", product.getStringExtra("productdetailtext"));

        // A search with no result shows the no-result dialog instead of a list.
        search("zeppelin");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_msg_no_search_result),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String title(ListView list, int position, int id) {
        // A fresh row for the position, read through the TextView with the given id.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
