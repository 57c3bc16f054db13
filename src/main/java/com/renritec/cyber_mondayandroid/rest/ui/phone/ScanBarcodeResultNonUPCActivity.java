package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;

/**
 * Activity used to show a scanned barcode that is not a UPC
 */
public class ScanBarcodeResultNonUPCActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result_non_upc);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Search is swallowed on its first press, and Menu only on a long press. A short Menu
        // press and held-key repeats still reach super.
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
