/*
 * Builds an ACTION_SEND intent of type message/rfc822 and starts it through a chooser from the
 * given context. Only apps that accept that type are offered.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.Context;
import android.content.Intent;

/**
 * Opens an email app through a chooser, with the recipients, subject and body filled in.
 */
public final class EmailSender {

    /**
     * A null recipient list leaves the "to" field for the user to fill in.
     */
    public static void send(Context context, String[] to, String subject, CharSequence body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // A chooser is always shown, even when only one app could handle the intent. Its title is
        // the platform default because the title passed is null.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
