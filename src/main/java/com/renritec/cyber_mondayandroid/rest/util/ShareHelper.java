/*
 * Builds email, SMS and store-page sharing for the app. sendErrorReport and prepareShareContent
 * fill the static fields with a recipient, subjects and HTML bodies that embed device type, OS
 * version, app version and the Android ID. The send methods then pass those fields to EmailSender,
 * so one of the two must run before sendErrorEmail or sendFeedbackEmail. The share and free-form
 * email calls pass no recipients, and the SMS and store-page calls report a missing handler app
 * with a toast.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;

public final class ShareHelper {
    
    /**
     * One-element array shared by both preparation methods; each overwrites index 0, so whichever
     * ran last decides where error and feedback mail goes.
     */
    public static String[] emailRecipients = new String[1];
    public static String errorEmailSubject;
    public static String emailBody;
    public static CharSequence errorEmailHtml;
    public static String shareEmailText;
    public static String feedbackEmailSubject;
    public static String feedbackEmailBody;
    public static CharSequence shareEmailHtml;
    public static CharSequence feedbackEmailHtml;
    public static String shareEmailSubject;

    /**
     * With a null blogPostUrl, the report_error_text template gets subject as its first argument;
     * otherwise the blog template gets the URL there. The other six arguments are the same in both
     * cases, so both templates must take seven placeholders in this order.
     */
    public static void sendErrorReport(Context ctx, String subject, String blogPostUrl) {
        String deviceString = getDeviceType(ctx);
        String userId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String versionNumber = ctx.getResources().getString(R.string.version_name);
        String platformString = Build.VERSION.RELEASE;
        String deviceName = getDeviceName();
        String appName = ctx.getResources().getString(R.string.app_name);
        
        emailRecipients[0] = new String();
        emailRecipients[0] = ctx.getResources().getString(R.string.report_error_email_to);
        errorEmailSubject = String.format(ctx.getResources().getString(R.string.report_error_email_subject), subject);
        if (blogPostUrl == null) {
            emailBody = String.format(ctx.getResources().getString(R.string.report_error_text), subject, deviceString, platformString, deviceName, appName,
                    versionNumber, userId);
        } else {
            emailBody = String.format(ctx.getResources().getString(R.string.report_error_text_blog), blogPostUrl, deviceString, platformString, deviceName, appName,
                    versionNumber, userId);
        }
        errorEmailHtml = Html.fromHtml(emailBody);
        
    }

    public static void prepareShareContent(Context context) {

        String deviceType = getDeviceType(context);
        String userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String version = context.getResources().getString(R.string.version_name);
        String platformVersion = Build.VERSION.RELEASE;
        String deviceName = getDeviceName();
        String appName = context.getResources().getString(R.string.app_name);
        emailRecipients[0] = new String();
        emailRecipients[0] = context.getResources().getString(R.string.barcode_error_email_to);
        // String.format with no arguments still parses the text as a format pattern, so a literal
        // percent sign in these resources has to be doubled.
        errorEmailSubject = String.format(context.getResources().getString(R.string.barcode_error_email_subject));
        feedbackEmailSubject = String.format(context.getResources().getString(R.string.email_send_feedback_subject));
        shareEmailSubject = String.format(context.getResources().getString(R.string.email_share_subject));
        // The first two format arguments are null, and the device details follow in the same order
        // as in sendErrorReport.
        emailBody = String.format(context.getResources().getString(R.string.share_new_email_text), null, null, deviceType, platformVersion, deviceName, appName,
                version, userId);
        feedbackEmailBody = String.format(context.getResources().getString(R.string.send_feedback_email_text), deviceType, platformVersion, deviceName, appName,
                version, userId);
        shareEmailText = String.format(context.getResources().getString(R.string.share_email_text));
        errorEmailHtml = Html.fromHtml(emailBody);
        feedbackEmailHtml = Html.fromHtml(feedbackEmailBody);
        shareEmailHtml = Html.fromHtml(shareEmailText);
    }

    /**
     * Only the two screen checks change the result: a large screen or a tablet gives "Android
     * Tablet", and anything else gives "Android Phone" whatever the Honeycomb check returns.
     */
    private static String getDeviceType(Context context) {
        String deviceType = null;
        if (UiUtils.isLargeScreen(context)) {
            deviceType = "Android Tablet";
        } else if (UiUtils.isTablet(context)) {
            deviceType = "Android Tablet";
        } else if (UiUtils.isHoneycomb()) {
            deviceType = "Android Phone";
        } else {
            deviceType = "Android Phone";
        }
        return deviceType;
    }

    public static void sendErrorEmail(Context context) {
        EmailSender.send(context, emailRecipients, errorEmailSubject, errorEmailHtml);
    }

    public static void sendFeedbackEmail(Context context) {
        EmailSender.send(context, emailRecipients, feedbackEmailSubject, feedbackEmailHtml);
    }

    public static void sendShareEmail(Context context) {
        // No recipients are given here, unlike the error and feedback mails.
        EmailSender.send(context, null, shareEmailSubject, shareEmailHtml);
    }
    
    public static void sendEmail(Context context, String subject, CharSequence body) {
        EmailSender.send(context, null, subject, body);
    }

    public static void shareViaSms(Context ctx, String messageBody) {
        try {
            // ACTION_VIEW with the SMS MIME type and an sms_body extra asks a messaging app to
            // open a draft holding the text; if no app handles it, the error is logged and a
            // centred toast is shown.
            Intent i1 = new Intent(Intent.ACTION_VIEW);
            i1.putExtra("sms_body", messageBody);
            i1.setType("vnd.android-dir/mms-sms");
            ctx.startActivity(i1);
        } catch (ActivityNotFoundException e) {
            AppLog.logErrorWithException("ShareHelper", "shareViaSMS(): ", e);
            ToastHelper.showToast(R.string.no_sms_fun_msg, ctx, true);
        }

    }

    public static void openMarketPage(Context ctx) {

        try {
            // Any failure, not only a missing activity, falls back to the centred toast.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getResources().getString(R.string.android_market_url)));
            ctx.startActivity(i);

        } catch (Exception e) {
            ToastHelper.showToast(R.string.activity_not_found, ctx, true);
        }

    }

    /**
     * Avoids repeating the maker: with MANUFACTURER "abc" and MODEL "abc 5" the result is "Abc 5",
     * and with MODEL "X5" it is "Abc X5". The prefix test is case-sensitive.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives an empty string; otherwise only the first character is upper-cased
     * and the rest is kept as it is.
     */
    private static String capitalize(String s) {
        String value = "";
        if (s != null && s.length() != 0) {
            char first = s.charAt(0);
            value = Character.isUpperCase(first) ? s : Character.toUpperCase(first) + s.substring(1);
        }
        return value;
    }
}
