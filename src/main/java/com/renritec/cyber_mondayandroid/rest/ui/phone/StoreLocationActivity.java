/*
 * Screen that only inflates activity_store_location when it is created. It reads no intent extras
 * and keeps no state.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;

/**
 * Activity used to list the locations of a store
 */
public class StoreLocationActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_location);
    }
}
