/*
 * Keeps the hint title view of a row and sets its text from the cursor on each bind.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;

public class HintViewHolder {

    private TextView hintTitle;
    private int position;
    private int viewType;

    public HintViewHolder(View convertView) {
        hintTitle = (TextView) convertView.findViewById(R.id.TextView_hint_title);
    }

    // setter's
    public final void setPositionAndViewType(int position, int viewType) {
        this.position = position;
        this.viewType = viewType;
    } // End of : setPositionAnViewType method

    // for populating our views
    public final void bind(Cursor cursor) {
        // Reads column 1, so the cursor must expose the hint text at that position; bind changes
        // no visibility here.
        String hintText = cursor.getString(1);
        hintTitle.setText(hintText);
    }

} // End of : HintViewHolder
