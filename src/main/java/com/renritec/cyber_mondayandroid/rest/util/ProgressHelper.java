/*
 * Keeps at most one progress dialog for the app in a static field and sends showing and dismissing
 * through a caller-supplied Handler, so dialog work runs on that handler's thread. Each show call
 * replaces any dialog already up, and dismissProgress clears the field so later calls start fresh.
 * The other methods act on the current dialog at once, so right after a show call they may still
 * see the previous dialog or none until the posted task has run.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.renritec.cyber_mondayandroid.R;

public final class ProgressHelper {
	
	// Consumes the first press of the search key while the dialog is shown
	static final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
	/**
	 * The current dialog, or null; it is replaced and cleared only inside the posted runnables.
	 */
	static ProgressDialog progressDialog = null;
	private static ProgressHelper instance = null;
	private static Handler handler; 
	
	public static void showProgressById(final int messageResId, Handler h, final Context context) {
		String msg = context.getResources().getString(messageResId);
		showProgress(msg, h, context);
	}
	
	public static void showProgress(final String message, Handler h, final Context context) {
		handler = h;
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				// The old dialog is dismissed before it is replaced; a dismiss failure is printed
				// and ignored so the new dialog still appears.
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressDialog = null;
				}
				
				progressDialog = new ProgressDialog(context);
				progressDialog.setOnKeyListener(keyListener);
				// Not cancelable, so the back key cannot close it; only dismissProgress or a later
				// show removes it.
				progressDialog.setCancelable(false);
				progressDialog.setMessage(message);										
				progressDialog.show();
			}
		});
	}
	
	public static void showLocationProgress(final Context context, Handler h, final DialogInterface.OnCancelListener listener) {
		String message = context.getResources().getString(R.string.progress_bar_message_getting_current_location);
		handler = h;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressDialog = null;
				}
				
				progressDialog = new ProgressDialog(context);
				progressDialog.setOnKeyListener(keyListener);
				progressDialog.setOnCancelListener(listener);
				// Unlike showProgress, the user can cancel this dialog and listener is told when
				// that happens; clearCancelListener and makeNotCancelable can later undo either
				// setting.
				progressDialog.setCancelable(true);
				progressDialog.setTitle(" ");
				progressDialog.setIcon(R.drawable.renritec_dialog_logo);
				progressDialog.setMessage(message);										
				progressDialog.show();
			}
		});
	}

	public static void dismissProgress(Handler h) {
		h.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressDialog = null;
				}
			}
		});
	}
	
	public static boolean isProgressShowing() {
		if (progressDialog != null) {
			return progressDialog.isShowing();
		}
		return false;
	}
	/**
	 * Does nothing when no dialog is current; otherwise it swaps in the download message without
	 * recreating the dialog.
	 */
	public static void updateProgressMessage(Context context) {
		if (progressDialog != null) {
			String messageText = context.getResources().getString(R.string.progress_bar_downloading_deals_server);
			if (progressDialog != null) {
				progressDialog.setMessage(messageText);
			}
		} 
	}
	public static void clearCancelListener() {
		if (progressDialog != null) {
			progressDialog.setOnCancelListener(null);
		}
	}
	
	public static void makeNotCancelable() {
		if (progressDialog != null) {
			progressDialog.setCancelable(false);
		}
	}


}
