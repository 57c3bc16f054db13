/*
 * Shows the create-alert form from activity_create_alert. Its onKeyDown consumes the first Search
 * press and any long Menu press, and passes every other key to the default handling, including
 * Back and short Menu presses.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;

/**
 * <p>Activity which displays the Create alert form when a product is selected for creating new alert</p>
 */
public class CreateAlertActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_alert);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                // Only the initial Search event (repeat count 0) is consumed; auto-repeat events
                // from holding the key go on to super.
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
