/*
 * Fills one row of an alert list from a Cursor. The constructor looks up the row's child views
 * once, and bindView then fills them from the cursor's current row. The alert type string chooses
 * which column supplies the title and which message resource is shown. The type and the shared
 * AppState.alertListLandscape flag together choose the message text size. The public swiped field,
 * which must be non-null before bindView runs, switches the row between arrow mode and
 * delete-checkbox mode.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.AppState;

public class AlertViewHolder {

    private TextView typeView;

	private TextView methodView;
	private TextView messageView;
	public TextView titleView;
	public ImageView logoView;
	private ImageView arrowView;
	public CheckBox deleteCheckBox;
    public Boolean swiped;

	private int position;
	private int index;
	/**
	 * The cursor's email and push columns count as enabled only when they equal this value,
	 * ignoring case.
	 */
	private String enabledValue = "1";

	public AlertViewHolder(View view) {		
		titleView = (TextView) view.findViewById(R.id.textview_alert_title);
		typeView = (TextView) view.findViewById(R.id.textview_alert_type);
		arrowView = (ImageView) view.findViewById(R.id.imageView_row_arrow);
		deleteCheckBox  = (CheckBox) view.findViewById(R.id.checkBox_row_delete);
		methodView = (TextView) view.findViewById(R.id.textview_alert_method);
		messageView = (TextView) view.findViewById(R.id.textview_alert_message);
        logoView = (ImageView)view.findViewById(R.id.imageView_logo);
	}
	
	public final void bindView(Cursor cursor, View view) {
		Resources resources = view.getContext().getResources();
		//Alert type
		String alertType = cursor.getString(7);
		// Null is turned into empty so the equalsIgnoreCase checks below can run. An empty type
		// leaves typeView untouched and matches none of the three branches, so the title and
		// message keep whatever text they already held.
		if(alertType == null) alertType = "";
        if(!TextUtils.isEmpty(alertType)) {
            typeView.setText(alertType + resources.getString(R.string.alert));
        }
		String message="";
        // Category rows take their title from column 14, trimmed, while product and keyword rows
        // take it from column 2.
        if(alertType.equalsIgnoreCase(resources.getString(R.string.category))) {
        	String categoryName = cursor.getString(14);
			if(!TextUtils.isEmpty(categoryName))
				titleView.setText(categoryName.trim());
        	message = resources.getString(R.string.category_alert_msg);
        	messageView.setText(message);
        } 
        else if(alertType.equalsIgnoreCase(resources.getString(R.string.product))) {
            String productName = cursor.getString(2);
			if(!TextUtils.isEmpty(productName))
				titleView.setText(productName);
            // The product message resource is a format string whose placeholder is filled from
            // column 4. The result is parsed as HTML so markup in the resource renders in
            // messageView.
            message = String.format(resources.getString(R.string.product_alert_msg), cursor.getString(4));
            messageView.setText(Html.fromHtml(message));
        }
        else if(alertType.equalsIgnoreCase(resources.getString(R.string.keyword))) {
            String keyword = cursor.getString(2);
			if(!TextUtils.isEmpty(keyword))
				titleView.setText(keyword);
			message = resources.getString(R.string.keyword_alert_msg);
        	messageView.setText(message);
        }
        
       	String email = cursor.getString(5);
       	String push = cursor.getString(6);
       	// via lists the enabled delivery methods. With push and email both "1" it becomes the push
       	// text, then ", ", then the email text. Push alone gives only the push text, email alone
       	// gives only the email text, and neither leaves it empty.
       	String via = "";
       	if(push.equalsIgnoreCase(enabledValue)) {
       		if(email.equalsIgnoreCase(enabledValue))
       			via =  resources.getString(R.string.push) + ", ";
	   		else 
				via = resources.getString(R.string.push);
	   	}
	   	if(email.equalsIgnoreCase(enabledValue))
	   		via += resources.getString(R.string.email);
        AppLog.logMessage("ViewHolderShoppingAlerList","populateView() : before Updating Ui : itemStatusSwiped = "+this.swiped );
        // A swiped row swaps the arrow for the delete checkbox. An unswiped row also clears the
        // check, so the checkbox is unchecked whenever it is shown again.
        if(this.swiped){
            AppLog.logMessage("ViewHolderShoppingAlerList","populateView() : itemStatusSwiped = "+this.swiped );
            arrowView.setVisibility(View.GONE);
            deleteCheckBox.setVisibility(View.VISIBLE);

        }else{
            arrowView.setVisibility(View.VISIBLE);
            deleteCheckBox.setVisibility(View.GONE);
            deleteCheckBox.setChecked(false);
        }
        // The category and product text sizes apply only while alertListLandscape is off. With it on, every
        // type uses the keyword size.
        if(alertType.equalsIgnoreCase(resources.getString(R.string.category)) && !AppState.alertListLandscape) {
        	messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resources.getInteger(R.integer.category_alert_message_textsize));
        }
        else if(alertType.equalsIgnoreCase(resources.getString(R.string.product)) && !AppState.alertListLandscape) {
        	messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resources.getInteger(R.integer.product_alert_message_textsize));
        }
        else {
        	messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resources.getInteger(R.integer.keyword_alert_message_textsize));
        }
        methodView.setText(via);	
	}
	
	/**
	 * Stores the row's position and index on the holder; bindView does not read them.
	 */
	public final void setPosition(int position, int index) {
		this.position = position;
		this.index = index;
	}
}
