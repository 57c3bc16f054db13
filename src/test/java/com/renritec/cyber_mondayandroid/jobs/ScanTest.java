/*
 * Robolectric tests of the Scan tab. They cover a barcode shown to the camera preview, typed entry
 * on a device without autofocus, and the screen each kind of code leads to. scanTab sets the
 * camera info and the autofocus feature before Home is built, because the tab's fragment depends
 * on them. showToCamera then runs the surface callbacks so the fragment opens its camera, and
 * passes it one frame built by Host.previewFrame. UPC-A opens the product detail, and QR asks
 * first, then records history and opens its URL. Other formats open the non-UPC result screen.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.data.provider.HistoryTable;
import com.renritec.cyber_mondayandroid.rest.ui.CustomWebViewActivity;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;
import com.renritec.cyber_mondayandroid.rest.ui.ManualBarcodeFragment;
import com.renritec.cyber_mondayandroid.rest.ui.ScanBarcodeFragment;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ManualScanBarcodeActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductDetailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ScanBarcodeResultNonUPCActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The Scan tab. Camera frames through the zbar stand-in, manual entry, the non-UPC result. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * A valid UPC-A: odd-position digits 8+5+2+4+0+1 = 20, times 3 is 60, plus even-position
     * digits 8+1+3+0+0 = 12 gives 72, so the check digit is 8; the 885123400019 used below fails
     * this check.
     */
    private static final String UPC = "885123400018";
    /**
     * Filled by the create listener set in backend(); index 0 is the first player the app creates,
     * the scan beep.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void backend() {
        Host.newProcess();
        // The device plays any sound it is given; the players the app makes are kept.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Every data source gets a 200 ms duration and no preparation delay, so the app's prepare
        // and start succeed at once and the player reaches STARTED.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The first-run flow is done, as after an earlier launch.
        Host.firstRunDone();
    }

    /** Opens Home and taps the Scan tab; with autofocus the device has a back camera. */
    private static Fragment scanTab(boolean autofocus) {
        // Camera 0 is registered as back-facing only with autofocus; without it the device reports
        // no camera.
        if (autofocus) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, back);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, autofocus);
        // Home must be built after the feature and camera are set, because the Scan tab picks its
        // fragment from them.
        FragmentActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        Host.settle();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Host.settle();
        // Tab 2's fragment is ScanBarcodeFragment with autofocus and ManualBarcodeFragment without
        // it, as the tests cast and assert.
        return home.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    /**
     * The window's part once the scan screen shows: the preview's surface is made and its holder
     * tells its callbacks (the preview then starts the camera), and the camera hands on one preview
     * frame: the code drawn by ZXing's writer, turned as a phone held upright sees it, into the
     * luminance plane of an NV21 frame of the preview size (grey chroma after it).
     */
    private static void showToCamera(ScanBarcodeFragment scan, String text, BarcodeFormat format) throws Exception {
        // The layout is assumed to be the preview container, then its first child, then the
        // SurfaceView as that child's first child.
        ViewGroup preview = (ViewGroup) ((ViewGroup) scan.getView().findViewById(R.id.cameraPreview)).getChildAt(0);
        SurfaceView view = (SurfaceView) preview.getChildAt(0);
        final Surface surface = new Surface(new SurfaceTexture(0));
        // The callbacks get this holder, whose getSurface returns a concrete Surface instead of
        // the fake holder's default.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // Each callback registered on the view's holder is told created and then changed, in that
        // order and with the view's size; the preview opens the camera on these calls.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
        }

        // Read from the fragment's private field named camera, so renaming that field breaks these
        // tests.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        // Passes the frame to the preview callback the fragment installed, as a camera would for
        // each frame; the decode and its result happen from here.
        shadowOf(camera).invokePreviewCallback(Host.previewFrame(camera, text, format));
        Host.settle();
    }

    @Test
    public void aUpcFrameOpensTheProductDetail() throws Exception {
        showToCamera((ScanBarcodeFragment) scanTab(true), UPC, BarcodeFormat.UPC_A);

        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(UPC, detail.getStringExtra("productdetailtext"));
        assertEquals("productdetailbarcode", detail.getStringExtra("productdetailtype"));
        // The format arrives as UPCA, unlike the UPC_A extra ProductDetailTest.open passes.
        assertEquals("UPCA", detail.getStringExtra("productdetailformat"));
        // Sounds are on by default: the beep played.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void aQrFrameAsksThenSavesItToHistoryAndOpensItsUrl() throws Exception {
        String url = "http://www.dealmart.example/qr/summer";
        showToCamera((ScanBarcodeFragment) scanTab(true), url, BarcodeFormat.QR_CODE);

        // The confirmation shows a message ending with the URL; the positive button accepts it.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().endsWith(url));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        Activity web = Host.nextActivity();
        assertTrue(web instanceof CustomWebViewActivity);
        assertEquals(url, web.getIntent().getStringExtra("web_url"));
        // The cursor closes at the end of the try; exactly one row whose scan code is the URL
        // shows the scan was saved once.
        try (Cursor history = web.getContentResolver().query(HistoryTable.contentUri, null,
                HistoryTable.F_SCAN_CODE + "=?", new String[] {url}, null)) {
            assertEquals(1, history.getCount());
        }
    }

    @Test
    public void anotherCodeShowsTheNonUpcResultWithAGoogleSearch() throws Exception {
        showToCamera((ScanBarcodeFragment) scanTab(true), "AISLE-42", BarcodeFormat.CODE_128);

        Activity result = Host.nextActivity();
        assertTrue(result instanceof ScanBarcodeResultNonUPCActivity);
        assertEquals("AISLE-42", ((TextView) result.findViewById(R.id.textView_barcode_value)).getText().toString());
        // The format text only has to contain CODE128; other text around it is allowed.
        assertTrue(((TextView) result.findViewById(R.id.textView_format_val)).getText().toString().contains("CODE128"));

        result.findViewById(R.id.button_google_search).performClick();
        Activity web = Host.nextActivity();
        assertTrue(web instanceof CustomWebViewActivity);
        // The web search URL must end with the query parameter q set to the raw scanned text.
        assertTrue(web.getIntent().getStringExtra("web_url").endsWith("q=AISLE-42"));
    }

    @Test
    public void theScanScreenButtonOpensManualEntry() {
        // The button on the camera screen switches to typed entry in its own activity.
        scanTab(true).getView().findViewById(R.id.ScanBarcodeButton).performClick();
        assertTrue(Host.nextActivity() instanceof ManualScanBarcodeActivity);
    }

    @Test
    public void withoutAutofocusTheTabTakesATypedUpcAndRejectsABadOne() {
        Fragment manual = scanTab(false);
        assertTrue(manual instanceof ManualBarcodeFragment);
        EditText entry = (EditText) manual.getView().findViewById(R.id.editText_search_text);

        // A code with a bad check digit shows the invalid-UPC dialog and starts nothing; its OK
        // closes it before the valid code is typed.
        entry.setText("885123400019");
        manual.getView().findViewById(R.id.search_ic_container).performClick();
        Host.settle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_upc_title),
                shadowOf(error).getTitle().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        entry.setText(UPC);
        manual.getView().findViewById(R.id.search_ic_container).performClick();
        // No settle is needed here: the valid code starts the detail directly on the click.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(UPC, detail.getStringExtra("productdetailtext"));
    }
}
