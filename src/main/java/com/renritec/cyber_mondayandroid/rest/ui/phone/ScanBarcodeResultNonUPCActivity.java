/*
 * Screen that only inflates activity_scan_result_non_upc when it is created. It reads no intent
 * extras and keeps no state of its own.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.os.Bundle;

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
}
