/*
 * Runs a live camera barcode scanner. On each resume it opens a back-facing camera and configures
 * a zbar ImageScanner, then attaches a preview that feeds frames to onPreviewFrame; on pause it
 * releases the camera. A repeating autofocus loop runs while autoFocusEnabled is set: the focus
 * callback posts a runnable one second later, and the runnable refocuses. The first decoded symbol
 * stops preview and focus, may beep, and sets scanned. QR codes then show a dialog that resumes
 * scanning or saves history and opens a web view. Any other symbol opens a product detail or
 * non-UPC result screen.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductDetailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ScanBarcodeResultNonUPCActivity;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.CameraPreview;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.HistoryHelper;
import com.renritec.cyber_mondayandroid.rest.util.ScreenReceiver;
import com.renritec.cyber_mondayandroid.rest.util.ToastHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Scan Barcode Fragment : scans a barcode or QR code and shows the result.
 * Uses zbar opensource library
 * 
 * 
 */

public class ScanBarcodeFragment extends SherlockFragment implements PreviewCallback {
	// camera
	Camera camera;
	/**
	 * Created anew by each bindViews call with the current camera, this fragment as frame
	 * callback, and autoFocusCallback. releaseCamera detaches the camera from it and hides its
	 * surface.
	 */
	private CameraPreview cameraPreview;

	/**
	 * Created in bindViews; autoFocusCallback uses it to post autoFocusRunnable with a one-second
	 * delay.
	 */
	Handler handler;

	// default scan image scanner
	ImageScanner scanner;

	// scanning/scanned state flag
	boolean scanned = false;

	// auto focus state flag
	boolean autoFocusEnabled = true;

	// scanned result string
	String scannedCode;

	// manual barcode text box
	TextView barcodeButton;

	private static String TAG = ScanBarcodeFragment.class.getSimpleName();
	/**
	 * Both are built by showQRCodeResult from string resources; the message gets the scanned text
	 * appended on a new line.
	 */
	private String dialogTitle;
	private String dialogMessage;
	// root view
	private ViewGroup rootView = null;
	// Flash on mode
	boolean flashOn = false;
	/**
	 * Compared with Symbol.getType() in onPreviewFrame to split QR codes from every other symbol
	 * type.
	 */
	private final byte qrCodeType = Symbol.QRCODE;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so these two calls must stay paired
	 * over the fragment's lifetime.
	 */
	private BroadcastReceiver screenReceiver = null;
	/**
	 * These substrings are matched against getFormatName in showBarcodeResult. EAN13, EAN8, UPCA
	 * and UPCE contain one of them; names such as ISBN13 or CODE128 do not.
	 */
	private final String eanFormat = "EAN";
	private final String upcFormat = "UPC";

	// ///////////////////////////////////////// Fragment Lifecycle methods
	// /////////////////////////////////

	public ScanBarcodeFragment() {
	}

	/**
	 * Listens for the system screen-off broadcast through ScreenReceiver for the fragment's whole
	 * life, independent of whether the camera is open.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.logMessage(TAG, "onCreate()");
		final String CLOSE_SYSTEM_DIALOGS = "android.intent.action.SCREEN_OFF";
		IntentFilter filter = new IntentFilter(CLOSE_SYSTEM_DIALOGS);
		screenReceiver = new ScreenReceiver();
		getActivity().registerReceiver(screenReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.logMessage(TAG, "onCreateView()");
		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
		setHasOptionsMenu(true);
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_scan_barcode, null);
		// The view was inflated without a parent, so the layout's root params are dropped;
		// match-parent is set here instead.
		rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return rootView;
	}

	/**
	 * Clears the result, flash and focus flags left by the last session, then opens the camera
	 * again through bindViews. This pairs with releaseCamera in onPause.
	 */
	public void onResume() {
		super.onResume();
		AppLog.logMessage(TAG, "onResume()");
		scanned = false;
		flashOn = false;
		autoFocusEnabled = true;
		bindViews();
	}

	/**
	 * Builds a fresh camera session: it locks portrait, opens the camera, configures the scanner,
	 * adds a new preview and wires the manual-entry button. It must run after onCreateView because
	 * it looks views up in rootView.
	 */
	private void bindViews() {
		AppLog.logMessage(TAG, "bindViews()");
		// locking orientation to sensor portrait
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		// Set action bar title
		UiUtils.setActionBarTitle(getResources().getString(R.string.lable_scan_barcode), getSherlockActivity());

		handler = new Handler();

		// initializing camera
		camera = openCamera();

		// initializing scanner
		scanner = new ImageScanner();
		// Settings made on symbol type 0 apply to all symbologies; density 3 sets zbar's scan
		// stride to every third line in each direction.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		// UPC-A and UPC-E are switched on explicitly; the other symbologies keep zbar's defaults.
		scanner.setConfig(Symbol.UPCA, Config.ENABLE, 1);
		scanner.setConfig(Symbol.UPCE, Config.ENABLE, 1);
		// adding camera preview to the layout
		cameraPreview = new CameraPreview(getActivity(), this, camera, autoFocusCallback);
		cameraPreview.setCamera(camera);
		cameraPreview.showSurfaceView();

		FrameLayout cameraFrameLayout = (FrameLayout) rootView.findViewById(R.id.cameraPreview);
		// Index 0 places the preview first in the FrameLayout, so it is drawn beneath the other
		// children.
		cameraFrameLayout.addView(cameraPreview, 0);
		// Getting reference of Barcode
		barcodeButton = (TextView) rootView.findViewById(R.id.ScanBarcodeButton);

		// Click Listener of Barcode Button
		barcodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If not scanned then open manual Barcode Screen
				if (!scanned) {
					// The activity is resolved by MIME type, so whichever activity declares this
					// type handles manual entry. Clicks are ignored once a code has been scanned.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android.cursor.item/vnd.cyber_monday.manualbarcodeactivity");
					startActivity(intent);
				}
			}
		});

	}

	// ///////////////////////////////////////// Options Menu related methods
	// /////////////////////////////////

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing drops items added by the host or other fragments, so the menu holds only the
		// flash item, or nothing on devices without a flash.
		menu.clear();
		// If Flash supported then inflate flash menu item
		PackageManager pm = getSherlockActivity().getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			inflater.inflate(R.menu.scan_menu_items, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {

			case R.id.menu_flash:
				// The feature is checked again here, although the item is only inflated on devices
				// that report a flash.
				if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
					toggleFlashlight();
				} else {
					ToastHelper.showToast(R.string.toast_flash_not_supported, getActivity(), true);
				}
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Restores free sensor rotation and frees the camera for other apps; onResume opens it again.
	 */
	public void onPause() {
		super.onPause();
		AppLog.logMessage(TAG, "onPause()");
		// resetting orientation to sensor
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		releaseCamera();
	}

	/**
	 * The preview drops its camera reference first, then focus and the frame callback are detached
	 * before stopPreview and release. Clearing autoFocusEnabled turns any autoFocusRunnable still
	 * queued on the handler into a no-op. Nulling camera makes a second call do nothing.
	 */
	private void releaseCamera() {
		AppLog.logMessage(TAG, "releaseCamera()");
		if (camera != null) {

			cameraPreview.setCamera(null);

			camera.cancelAutoFocus();
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			cameraPreview.hideSurfaceView();

			autoFocusEnabled = false;
			camera = null;
		}
	}

	// /////////////////////////////////////////// Utility Methods
	// ///////////////////////////////////

	@SuppressLint("NewApi")
	private static Camera openCamera() {
		AppLog.logMessage(TAG, "getCameraInstance()");
		Camera c = null;
		try {
			// Above GINGERBREAD the cameras are enumerated and the first back-facing one is
			// opened; if none faces back, camera 0 is opened. Older levels use the no-argument
			// open.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				AppLog.logMessage(TAG, "openCamera()");
				int numberOfCameras = Camera.getNumberOfCameras();
				// With zero cameras it returns null without calling open.
				if (numberOfCameras == 0) {return c;	}
				int cameraId = 0;
				boolean frontCameraAvailable = false;
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						cameraId = i;
						frontCameraAvailable = true;
						break;
					}
				}
				if (frontCameraAvailable) {
					c = Camera.open(cameraId);
				} else {
					c = Camera.open(0);
				}

			} else {
				c = Camera.open(); // attempt to get a Camera instance
			}

		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			AppLog.logErrorWithException("ScanBarcodefragment", "getCameraInstance()", e);
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * This is the second half of the focus loop. It re-runs autofocus with autoFocusCallback,
	 * which reposts this runnable, so focusing repeats about once a second plus focus time while
	 * autoFocusEnabled stays true. If the flag is set but camera is null, it shows a toast and the
	 * loop ends.
	 */
	Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			AppLog.logMessage(TAG, "doAutoFocus Runnable");
			if (autoFocusEnabled) {
				// camera may already be released
				if (camera != null) {
					camera.autoFocus(autoFocusCallback);
				} else {
					ToastHelper.showToast(R.string.camera_not_init_msg,   
                            getActivity(), true); 
				}
			}
		}
	};


	@Override
    public void onDestroy() {
            super.onDestroy();
        	AppLog.logMessage(TAG, "onDestroy()");
            // Unregisters the receiver from onCreate, then hands the camera preview container to
            // UiUtils.recycleView and requests garbage collection.
            getActivity().unregisterReceiver(screenReceiver);
            if ( rootView != null){
            		View view = rootView.findViewById(R.id.root_view_cameraPreview);
            		UiUtils.recycleView(view);
            		System.gc();
            }
    }
	
	// AutoFocus Callback
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		// Runs when a focus pass ends; success is ignored, and the next pass is scheduled one
		// second later through handler.
		public void onAutoFocus(boolean success, Camera camera) {
			AppLog.logMessage(TAG, "onAutoFocus()");
			handler.postDelayed(autoFocusRunnable, 1000);
		}
	};

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Size size = parameters.getPreviewSize();

		// Y800 is zbar's 8-bit grayscale format. For the camera's default NV21 preview, the
		// leading width times height bytes are the luminance plane.
		Image barcode = new Image(size.width, size.height, "Y800");

		barcode.setData(data);

		int result = scanner.scanImage(barcode);

		// A nonzero result stops focus, frame delivery and preview at once. No further frame is
		// decoded until resumeScanning runs or onResume reopens the camera.
		if (result != 0) {
			autoFocusEnabled = false;
			ScanBarcodeFragment.this.camera.cancelAutoFocus();
			ScanBarcodeFragment.this.camera.setPreviewCallback(null);
			ScanBarcodeFragment.this.camera.stopPreview();

			SharedPreferences sharedPref = PreferencesHelper.getPreferences(getActivity());
			boolean soundFlag = sharedPref.getBoolean("enable_sound", true); // default
																				// is
																				// true

			SymbolSet syms = scanner.getResults();

			// only the first result is handled
			Iterator<Symbol> iterator = syms.iterator();
			if (iterator.hasNext()) {
				Symbol sym = iterator.next();

				if (soundFlag) {
					AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
					audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
					MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.scan_beep);
					mp.start();
				}
				// Make scanned flag true
				scanned = true;

				// QR codes go to the dialog flow. Every other type goes to showBarcodeResult with
				// its zbar type number.
				if (sym.getType() == qrCodeType) {
					String strScanResult = sym.getData();
					showQRCodeResult(strScanResult);
				} else {
					// any other barcode type
					String strScanResult = sym.getData();
					int Symbol = sym.getType();
					showBarcodeResult(strScanResult, Symbol);
				}

			}
		}
	}


	/**
	 * Switches between torch and off using flashOn, and does nothing while camera is null. If
	 * torch mode is not listed as supported, flashOn is set and then cleared inside the UI-thread
	 * runnable that shows the toast, so it ends false.
	 */
	private void toggleFlashlight() {
		AppLog.logMessage(TAG, "toggleFlashlight()");
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			List<String> flashModes = params.getSupportedFlashModes();
			if (!flashOn) {
				flashOn = true;
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
				} else {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							ToastHelper.showToast(R.string.toast_flash_not_supported, getActivity(), true);
							flashOn = false;	
						}
					});
					
				}
			} else {
				flashOn = false;
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);

			}
		}
	}

	/**
	 * Stores the text in scannedCode, which the dialog buttons read later. It then shows a
	 * cancelable dialog and logs the scan to Flurry, AppsFlyer and Google Analytics. Scanning
	 * stays stopped until the cancel button or a dialog cancel calls resumeScanning.
	 */
	private void showQRCodeResult(String strScanResult) {
		AppLog.logMessage(TAG, "showQRCodeResult()");
		scannedCode = strScanResult;

		Resources resource = getResources();
		dialogTitle = resource.getString(R.string.dialog_scan_result_qrcode_title);

		dialogMessage = resource.getString(R.string.dialog_scan_result_qrcode_msg) + "\n" + scannedCode;

		// Creating dialog
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Swallows the first press of the search key while the dialog is up; repeats and
				// all other keys pass through.
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true; // Pretend we processed it

				}

				return false; // Any other keys are still operated on as normal
			}
		});
		alertDialog.setIcon(R.drawable.icon).setTitle(dialogTitle).setMessage(dialogMessage).setCancelable(true).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (camera != null) {
					resumeScanning();
				} else {
					
					ToastHelper.showToast(R.string.camera_not_init_msg, getActivity(), true);
				}
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With empty text, nothing is saved and no web view is opened.
				if (!TextUtils.isEmpty(scannedCode)) {
					dialog.dismiss();
					AppLog.logMessage(TAG, "addToHistory()");
					Bundle bundle = new Bundle();
					bundle.putString("SCAN_CODE", scannedCode);
					bundle.putString("CREATION_DATE", HistoryHelper.getCurrentDate());
					// Important - Set History type here
					bundle.putString("HISTORY_TYPE", "QRCodeHistory");
					HistoryHelper.saveHistory(getActivity(), bundle);

					// open the scanned content in the web view
					Intent WebIntent = new Intent(getActivity(), CustomWebViewActivity.class);
					WebIntent.putExtra("show_bottom_bar", true);
					// The raw QR text is passed unchanged as web_url to the web view.
					WebIntent.putExtra("web_url", scannedCode);
					WebIntent.putExtra("title", getResources().getString(R.string.label_scan_result));
					WebIntent.putExtra("IS_FROM_SCAN_SCREEN", true);
					startActivity(WebIntent);
				}
			}
		});

		// A cancel through the back key resumes like the cancel button, but shows no toast when
		// camera is null.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (camera != null) {
					resumeScanning();
				}
			}
		});

		alertDialog.show();

		// Log results
		Context context = getActivity();
		HashMap<String, String> params = new HashMap<String, String>();
		Resources resources = context.getResources();
		// The Flurry parameter key is the event name itself, and its value is the scanned text.
		params.put(resources.getString(R.string.analytics_event_scan_qr_code), scannedCode);
		FlurryTracker.logEventWithParams(context, R.string.analytics_event_scan_qr_code, params);
		AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_scan_qr_code, scannedCode);
		Context context4 = getActivity();
		String scanCodes = scannedCode;
		Resources resources4 = context4.getResources();
		EasyTracker easyTracker = EasyTracker.getInstance();
		easyTracker.setContext(context4);
		// The same string serves as category and action, the scanned text as label, and 0 as
		// value.
		easyTracker.getTracker().sendEvent(resources4.getString(R.string.analytics_event_scan_qr_code), resources4.getString(R.string.analytics_event_scan_qr_code), scanCodes,
				0l);
		

	}

	/**
	 * Scanning resumes in this order: the scanned flag is reset, the frame callback is reattached
	 * before startPreview, and the focus loop is restarted. The camera must be open.
	 */
	private void resumeScanning() {
		scanned = false;
		camera.setPreviewCallback(ScanBarcodeFragment.this);
		camera.startPreview();
		autoFocusEnabled = true;
		camera.autoFocus(autoFocusCallback);
	}

	/**
	 * Routes a non-QR symbol to one of two screens. It passes the value, its format name, and the
	 * scan date and time as extras.
	 */
	private void showBarcodeResult(String strScanResult, int Symbol) {
		AppLog.logMessage(TAG, "showBarcodeResult()" + strScanResult);

		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();

		StringBuilder sb = new StringBuilder();
		String slash = "/";
		// Time.month counts from 0, hence the +1. Month index 10 and day 3 give "11/3/" followed
		// by the year, with no zero padding.
		sb.append(time.month + 1).append(slash).append(time.monthDay).append(slash).append(time.year);

		String dateString = sb.toString();
		// %H is the 24-hour hour, so a scan at 14:05 reads "14:05 PM".
		String timeString = time.format("%H:%M %p");

		// EAN/UPC codes of 12 or 13 characters may open the product detail
		// screen, everything else goes to the non-UPC result screen
		if (strScanResult != null && (getFormatName(Symbol).contains(eanFormat) || getFormatName(Symbol).contains(upcFormat)) && strScanResult.length() > 11
				&& strScanResult.length() < 14) {
			// Length alone is not enough: a 12- or 13-character EAN/UPC value must also pass
			// UiUtils.isValidCardNumber to reach ProductDetailActivity. Values that fail get the
			// non-UPC screen with the same extras.
			if (UiUtils.isValidCardNumber(strScanResult)) {
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				intent.putExtra("productdetailtext", strScanResult);
				intent.putExtra("productdetailtype", "productdetailbarcode");
				intent.putExtra("productdetaildate", dateString);
				intent.putExtra("productdetailtime", timeString);
				intent.putExtra("productdetailformat", getFormatName(Symbol));

				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), ScanBarcodeResultNonUPCActivity.class);
				intent.putExtra("SCAN_RESULT_NON_UPC_BARCODE_VAL", strScanResult);
				intent.putExtra("SCAN_RESULT_NON_UPC_BARCODE_FORMAT", getFormatName(Symbol));
				intent.putExtra("SCAN_RESULT_NON_UPC_BARCODE_DATE", dateString);
				intent.putExtra("SCAN_RESULT_NON_UPC_BARCODE_TIME", timeString);

				startActivity(intent);
			}
		}else{
			Intent intent = new Intent(getActivity(), ScanBarcodeResultNonUPCActivity.class);
			intent.putExtra("SCAN_RESULT_NON_UPC_BARCODE_VAL", strScanResult);
			intent.putExtra("SCAN_RESULT_NON_UPC_BARCODE_FORMAT", getFormatName(Symbol));
			intent.putExtra("SCAN_RESULT_NON_UPC_BARCODE_DATE", dateString);
			intent.putExtra("SCAN_RESULT_NON_UPC_BARCODE_TIME", timeString);
			startActivity(intent);
		}
		

	}

	// Find Symbol
	private static String getFormatName(int i) {
		// Maps a zbar symbol type to a name by first match in this chain. Any type not listed
		// yields "Not Found", which contains neither EAN nor UPC and so routes to the non-UPC
		// screen.
		String formatName = "Not Found";
		if (i == Symbol.CODABAR)
			formatName = "CODABAR";
		else if (i == Symbol.CODE128)
			formatName = "CODE128";
		else if (i == Symbol.CODE39)
			formatName = "CODE39";
		else if (i == Symbol.CODE93)
			formatName = "CODE93";
		else if (i == Symbol.DATABAR)
			formatName = "DATABAR";
		else if (i == Symbol.DATABAR_EXP)
			formatName = "DATABAR_EXP";
		else if (i == Symbol.EAN13)
			formatName = "EAN13";
		else if (i == Symbol.EAN8)
			formatName = "EAN8";
		else if (i == Symbol.I25)
			formatName = "I25";
		else if (i == Symbol.ISBN10)
			formatName = "ISBN10";
		else if (i == Symbol.ISBN13)
			formatName = "ISBN13";
		else if (i == Symbol.NONE)
			formatName = "NONE";
		else if (i == Symbol.PARTIAL)
			formatName = "PARTIAL";
		else if (i == Symbol.PDF417)
			formatName = "PDF417";
		else if (i == Symbol.QRCODE)
			formatName = "QRCODE";
		else if (i == Symbol.UPCA)
			formatName = "UPCA";
		else if (i == Symbol.UPCE)
			formatName = "UPCE";
		return formatName;
	}

}
