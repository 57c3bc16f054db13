/*
 * Shows the category list for starting a new shopping alert. The action bar home button always
 * leads back to HomeTabActivity, and the first Search press and long Menu presses are swallowed.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;

/**
 * <p>Activity which shows the Create Alert list on selecting the category items for creation of Shopping Alerts</p>
 */
public class ShoppingAlertCategoryActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_alert_category);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike the search screen, home here always goes to HomeTabActivity. CLEAR_TOP
                // finishes the activities above an existing instance in the task, and the method
                // still returns super's result.
                Intent intent = new Intent(this, HomeTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                // Only the first Search event is consumed; repeats and all keys other than Search
                // and Menu reach super.
                if (event.getRepeatCount() == 0) {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_MENU:
                if (event.isLongPress()) {
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
