/*
 * Shows a title-less dialog holding a single tip image, whose drawable is chosen by orientation
 * and by UiUtils.isKindle(). Tapping the show button or pressing back closes the dialog and calls
 * dismissAndLaunchHome, which executes a CategoryLoader, starts HomeTabActivity and finishes the
 * host activity. The image view is captured in onCreateView, so updateBackgroundForOrientation
 * depends on onCreateView having run before onResume or a configuration change calls it.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.ui.HomeTabActivity;

/**
 * The tips screen - dismissed by its show button or the back key, after which the home screen is launched
 */
public final class TipsDialogFragment extends SherlockDialogFragment {

    private static final String TAG = "WelcomeScreenHelper";

    /**
     * Set in onCreateView and read by updateBackgroundForOrientation; it stays null until the
     * layout is inflated.
     */
    ImageView tipImage;

    /**
     * Package-private factory that puts no arguments into the fragment's bundle.
     */
    static TipsDialogFragment newInstance() {
        return new TipsDialogFragment();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logMessage(TAG, "onCreate");
        // STYLE_NO_TITLE removes the dialog's title bar, and theme 0 keeps the default theme for
        // that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Picks the image again for the new orientation, so a rotation does not leave the previous
        // orientation's image stretched in the window.
        updateBackgroundForOrientation();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        AppLog.logMessage(TAG, "onCreateView");
        // A ColorDrawable of 0 is fully transparent, so only the tip image is visible around the
        // inflated layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View view = inflater.inflate(R.layout.fragment_tips_dialog, container, false);
        tipImage = (ImageView) view.findViewById(R.id.imageView_tip);

        Button dismiss = (Button) view.findViewById(R.id.show);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the back key run the same pair of steps: close the dialog, then
                // hand off to the home screen.
                dismiss();
                dismissAndLaunchHome();
            }
        });
        return view;
    }

    private void updateBackgroundForOrientation() {
        AppLog.logMessage(TAG, "handleOrientationBackground");

        // An orientation that is neither portrait nor landscape matches no case and leaves the
        // window size and image unchanged.
        switch (getActivity().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (UiUtils.isKindle()) {
                    // Every branch sizes the window to WRAP_CONTENT so it fits the chosen image;
                    // the branches differ only in the drawable.
                    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tipImage.setBackgroundResource(R.drawable.techdeals_tip_screen_potrait_kindle);
                } else {
                    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tipImage.setBackgroundResource(R.drawable.techdeals_tip_screen_potrait);
                }
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                if (UiUtils.isKindle()) {
                    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tipImage.setBackgroundResource(R.drawable.techdeals_tip_screen_landscape_kindle);
                } else {
                    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tipImage.setBackgroundResource(R.drawable.techdeals_tip_screen_landscape);
                }
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLog.logMessage(TAG, "onResume");
        // The key listener is installed on each resume. Returning true for BACK stops the dialog's
        // own cancel handling, and any other key is passed on.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean hasBeenConsumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    dismissAndLaunchHome();
                    hasBeenConsumed = true;
                }
                return hasBeenConsumed;
            }
        });
        // Called here as well as on rotation so the correct image is set when the dialog is first
        // shown.
        updateBackgroundForOrientation();
    }

    public final void dismissAndLaunchHome() {
        AppLog.logMessage(TAG, "stopThisActivity");
        // This and splashScreenActivity below both hold the same getActivity() result.
        Activity activity = getActivity();

        //############ launch the main screen ###########
        Activity splashScreenActivity = getActivity();
        AppLog.logMessage(TAG, "launchNextScreen");
        // The CategoryLoader is executed with the host activity before HomeTabActivity is started.
        new CategoryLoader(splashScreenActivity).execute();
        Intent intent = new Intent(splashScreenActivity, HomeTabActivity.class);
        splashScreenActivity.startActivity(intent);

        // Finishing the host after startActivity takes it off the back stack, so pressing back on
        // the home screen does not return to it.
        activity.finish();
    }
}
