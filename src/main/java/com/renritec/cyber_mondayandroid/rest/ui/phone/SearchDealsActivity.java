/*
 * Shows deal search results from activity_search_deals and routes Back and the action bar home
 * button through the layout's search fragment. The first Back press is consumed only while the
 * fragment reports it is showing results, letting the fragment step back; otherwise the default
 * back handling runs. Home returns to HomeTabActivity only when the fragment was reached from the
 * scan screen. Search and long Menu presses are swallowed as on the other phone screens.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;
import com.renritec.cyber_mondayandroid.rest.ui.SearchDealsFragment;

/**
 *Activity used to show Deals Search result screen
 */
public class SearchDealsActivity extends SherlockFragmentActivity {

    private static final String TAG = SearchDealsActivity.class.getSimpleName();

    private SearchDealsFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_deals);
        searchFragment = new SearchDealsFragment();

        // The field ends up as the fragment the layout declares; onOptionsItemSelected reads its
        // fromScanScreen flag.
        searchFragment = (SearchDealsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_search_deals);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                if (event.getRepeatCount() == 0) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (event.isLongPress()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {

                    // The fragment is looked up again on each press. instanceof also rejects a
                    // null result, so a missing fragment falls through to super.
                    Fragment baseSearchFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_search_deals);

                    if (baseSearchFragment instanceof SearchDealsFragment) {
                        if (((SearchDealsFragment) baseSearchFragment).isShowingResults()) {
                            ((SearchDealsFragment) baseSearchFragment).onBackPressed();
                            return true;
                        }
                    }
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent;

                // When the flag is false, home does nothing here beyond super's handling.
                if (searchFragment.fromScanScreen) {
                    intent = new Intent(SearchDealsActivity.this, HomeTabActivity.class);
                    // CLEAR_TOP brings an existing HomeTabActivity in this task to the front and
                    // finishes the activities above it, including this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
