/*
 * Binds one store stock row from a cursor. The row shows the address, a joined city, state and zip
 * line, the phone number, and an in-stock or out-of-stock status with its own text color and
 * image. The constructor finds the views once; bindView then only sets text, colors and
 * backgrounds on them.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;

/**
 * View holder for a store row of a list view.
 * Sets the row's views and populates them from a cursor.
 */
public class StoreStockViewHolder {

    public ImageView stockImage;
    public TextView addressView;
    private TextView cityStateZipView;
    private TextView phoneView;
    public TextView stockStatusView;
    
	private int row;
	private int column;

	public StoreStockViewHolder(View view) {
		stockImage = (ImageView) view.findViewById(R.id.imageView_stock);
		addressView = (TextView) view.findViewById(R.id.textview_address);
		cityStateZipView = (TextView) view.findViewById(R.id.textView_city_state_zipcode);
		phoneView = (TextView) view.findViewById(R.id.textView_phone_number);
		stockStatusView = (TextView) view.findViewById(R.id.textView_stock_status);
	}

	/**
	 * Reads column 1 address, 2 city, 3 state, 4 phone, 5 zip code and 6 stock status. An empty
	 * value leaves its view as it was.
	 */
	public final void bindView(Cursor cursor, View view) {
		// Column 0 is never read here; reading starts at column 1.
		String address = cursor.getString(1);
		if(!TextUtils.isEmpty(address)) {
			addressView.setText(address);
		}
		
		// City and state each add their own ", ". So city "A" alone gives "A, ", and state "B"
		// with zip "12345" gives "B, 12345".
		StringBuilder cityBuilder = new StringBuilder();
		String city = cursor.getString(2);
		String state = cursor.getString(3);
		String zipcode = cursor.getString(5);
		// Joins the non-empty parts with ", ". For example, city "A", state "B" and zip "12345"
		// give "A, B, 12345".
		if(!TextUtils.isEmpty(city))
			cityBuilder.append(city+", ");
		if(!TextUtils.isEmpty(state))
			cityBuilder.append(state+", ");
		if(!TextUtils.isEmpty(zipcode))
			cityBuilder.append(zipcode);
		// The joined text is tested as a whole, so the line is set when any one of the three parts
		// is non-empty.
		if(!TextUtils.isEmpty(cityBuilder.toString()))
			cityStateZipView.setText(cityBuilder.toString());
		
		String phone = cursor.getString(4);
		if(!TextUtils.isEmpty(phone)) {
			phoneView.setText(phone);
		}
		
		String stockStatus = cursor.getString(6);
		Resources resources = view.getContext().getResources();
		// Matching ignores case. Any other status, including an empty one, shows the out-of-stock
		// label, red text and the not-in-stock image.
		if(resources.getString(R.string.in_stock).equalsIgnoreCase(stockStatus)) {
			stockStatusView.setText(resources.getString(R.string.label_in_stock));
			stockImage.setBackgroundResource(R.drawable.in_stock);
			stockStatusView.setTextColor(resources.getColor(R.color.color_green));
		} else {
			stockStatusView.setText(resources.getString(R.string.label_out_of_stock));
			stockStatusView.setTextColor(resources.getColor(R.color.color_red));
			stockImage.setBackgroundResource(R.drawable.not_in_stock);
		}
	}

	public final void setPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}
}
