/*
 * Builds a vertical list of category check boxes in code and keeps the preference string in step
 * with them. onCreateView must run first: it loads the shared preferences and fills categoryBoxes.
 * On each tick or untick, onCheckedChanged walks categoryBoxes and rebuilds the whole selection
 * rather than adding or removing one id.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;

import java.util.ArrayList;

/**
 * The product categories page of the preference screen: one check box per entry of categoryIds,
 * ticked from PRODUCT_IDS_SELECTED. Each change writes the ticked ids, comma-joined, back to
 * PRODUCT_IDS_SELECTED at once, so that Done or Skip on the stores page sends them.
 * DealsListFragment treats every id in categoryIds that PRODUCT_IDS_SELECTED lacks as unselected
 * when it applies the filter rules.
 */
public class ProductPreferencesFragment extends SherlockFragment implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Ids of all product categories offered: the deals' category ids, which the filter rules name
     * as cid. Each id is looked for with String.contains, so no id may be part of another. Their
     * names are the string-array product_preference_categories, in the same order.
     */
    static String[] categoryIds = {"10",
        "20",
        "30",
        "40"
    };

    private CheckBox[] categoryBoxes;
    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        preferences = PreferencesHelper.getPreferences(getActivity());
        // The empty default means no box starts ticked on first use.
        String productIds = preferences.getString("PRODUCT_IDS_SELECTED", "");
        String[] categoryNames = getResources().getStringArray(
                R.array.product_preference_categories);
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        categoryBoxes = new CheckBox[categoryIds.length];
        // categoryNames is read with the same index i, so the string array needs at least as many
        // entries as categoryIds.
        for (int i = 0; i < categoryIds.length; i++) {
            categoryBoxes[i] = new CheckBox(getActivity());
            categoryBoxes[i].setText(categoryNames[i]);
            // A substring test. With "10,30" stored, the boxes for 10 and 30 are ticked and those
            // for 20 and 40 are not.
            categoryBoxes[i].setChecked(productIds.contains(categoryIds[i]));
            // Attached after setChecked, so the initial ticking does not write the preference
            // back.
            categoryBoxes[i].setOnCheckedChangeListener(this);
            rootView.addView(categoryBoxes[i]);
        }
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Rebuilt from every box, so the stored order always follows categoryIds; ticking 30 and
        // then 10 stores "10,30".
        ArrayList<String> selectedIds = new ArrayList<String>();
        for (int i = 0; i < categoryIds.length; i++) {
            if (categoryBoxes[i].isChecked()) {
                selectedIds.add(categoryIds[i]);
            }
        }
        // commit writes synchronously, so the stores page sees the new value at once. Unticking
        // every box stores an empty string.
        preferences.edit()
                .putString("PRODUCT_IDS_SELECTED", TextUtils.join(",", selectedIds))
                .commit();
    }
}
