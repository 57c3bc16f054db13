/*
 * Login fragment tied to a CustomWebViewActivity passed through its constructor, which is why
 * Android's valid-fragment lint check is suppressed here.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;

import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.jalnoza.android.engage.types.JRDictionary;

@SuppressLint("ValidFragment")
public final class JalnozaAuthFragment extends JalnozaLoginFragment
{	
	final CustomWebViewActivity activity2;

	public JalnozaAuthFragment(CustomWebViewActivity activity2)
	{
		super();
		this.activity2 = activity2;
	}
	
	/**
	 * Only clears the loginDialogPending flag; the payload is not read.
	 */
	@Override
	public final void onAuthenticated(JRDictionary payload) {      
		// loginDialogPending is a static field on AppState, so any code reading it sees the reset
		// at once.
		if(AppState.loginDialogPending) {
			AppState.loginDialogPending = false;        	               
		}
	}  
}
