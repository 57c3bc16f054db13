/*
 * Walks the app from launch to the home screen under Robolectric. The Host helper starts the
 * process, launches the app, returns results and reports each activity that opens. The loop reacts
 * to each screen type in turn and remembers PreferenceScreenHelperActivity, so that the skipped
 * preference screen's result can be sent back to it. After that, the final screen's texts are
 * printed and the screen is drawn to a PNG file.
 */
package com.renritec.cyber_mondayandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;
import com.renritec.cyber_mondayandroid.rest.ui.OverlayActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.PreferenceScreenHelperActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductPreferenceActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric, its host here. Starts the stub backend, launches
 * SplashActivity as the launcher does, follows the screens it opens to the home screen, prints
 * the texts the home screen shows and writes a screenshot to target/app-start.png.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.newProcess();
        Activity screen = Host.launch();
        // Holds the PreferenceScreenHelperActivity once it has been seen, because it receives the
        // preference screen's result. It stays null if that screen never opened.
        Activity flow = null;
        Activity next;
        // Follows the screens as a first-time user does: the preference screen is skipped and
        // the overlay is tapped away.
        while (!(screen instanceof HomeTabActivity)) {
            if (screen instanceof ProductPreferenceActivity) {
                // The result goes back to flow after the skip, so flow must have been recorded
                // earlier in the loop.
                shadowOf(screen).clickMenuItem(R.id.menu_skip);
                Host.returnResult(screen, flow);
                // The flow then offers the sign-in, which a first-time user may decline.
                Host.press(DialogInterface.BUTTON_NEGATIVE);
            } else if (screen instanceof OverlayActivity) {
                screen.findViewById(R.id.transparent_button_overlay).performClick();
                Host.settle();
            } else if (screen instanceof PreferenceScreenHelperActivity) {
                flow = screen;
            }
            // A null here means the walk stopped before reaching home. The screen read below is
            // then whatever opened last.
            if ((next = Host.nextActivity()) == null) {
                break;
            }
            System.out.println("Opened " + next.getClass().getSimpleName());
            screen = next;
        }
        // The deal list is filled by a CursorLoader on its own thread and its images by
        // BitmapManager's downloads: wait for both before the screen is read.
        Host.settleLoaders();
        // The pause gives the background downloads real time to run between the two settles, and
        // the second settle delivers what they posted.
        Thread.sleep(500);
        Host.settleLoaders();
        View decor = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
        printTexts(decor);
        // This uses the decor view's laid-out size. A screen that was never laid out has zero
        // width or height, and Bitmap.createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, so hidden views and everything beneath them are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons extend TextView, so their labels are printed too. Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
