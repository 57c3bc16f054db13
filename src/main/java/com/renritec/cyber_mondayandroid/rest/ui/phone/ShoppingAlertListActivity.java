package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppState;

/**
 * <p>Activity which shows the list of Shopping Alert items currently configured by the user</p>
 *
 */
public class ShoppingAlertListActivity extends SherlockFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_alert_list);

        // Also applied at creation, since onConfigurationChanged only fires for changes the
        // activity declares it handles; otherwise the activity is recreated and this line runs
        // again.
        applyOrientationSetting();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyOrientationSetting();
    }//onConfigurationChanged

    /**
     * Portrait turns AppState.alertListLandscape off and landscape turns it on. Any other
     * orientation value leaves the flag as it was. The flag is static, so it outlives this
     * activity.
     */
    private void applyOrientationSetting() {

        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                AppState.alertListLandscape = false;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                AppState.alertListLandscape = true;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Search on the first press and Menu on a long press are swallowed; everything else goes
        // to super.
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
        }

        return super.onKeyDown(keyCode, event);
    }
}
