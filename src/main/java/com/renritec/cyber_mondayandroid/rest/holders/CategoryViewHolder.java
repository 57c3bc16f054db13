/*
 * Caches the category name text view of a row once, then on each bind copies the category name
 * from the cursor into it.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;

public class CategoryViewHolder {

    private TextView categoryName;
    private int position;
    private int viewType;

    public CategoryViewHolder(View convertView) {
        categoryName = (TextView) convertView.findViewById(R.id.textView_category_name);
    }

    // setter's
    public final void setPositionAndViewType(int position, int viewType) {
        this.position = position;
        this.viewType = viewType;
    } // End of : setPositionAnViewType method

    // for populating our views
    public final void bind(Cursor cursor) {
        // Column index 2 is fixed, so the cursor's projection must place the category name in that
        // position.
        String hintText = cursor.getString(2);
        categoryName.setText(hintText);
    }

}
