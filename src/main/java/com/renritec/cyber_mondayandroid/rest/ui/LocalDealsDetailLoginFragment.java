/*
 * A login fragment for the local deal details screen whose only change is to clear
 * AppState.loginDialogPending when authentication succeeds, after JalnozaDelegate has already
 * saved the login details.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;

import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.jalnoza.android.engage.types.JRDictionary;

/**
 * Fragments with a constructor that takes arguments trigger the Android lint ValidFragment check,
 * which this annotation silences.
 */
@SuppressLint("ValidFragment")
public final class LocalDealsDetailLoginFragment extends
        JalnozaLoginFragment {

    final LocalDealsDetailFragment fragment;

    public LocalDealsDetailLoginFragment(
            LocalDealsDetailFragment localDealsDetailFragment) {
        fragment = localDealsDetailFragment;
    }

    @Override
    public final void onAuthenticated(JRDictionary authInfo) {
        if (AppState.loginDialogPending) {
            AppState.loginDialogPending = false;
        }

    }
}
