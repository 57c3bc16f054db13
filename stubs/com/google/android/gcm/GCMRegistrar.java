// Stand-in for the GCM client library's registrar: keeps a registration id generated once per
// install and the registered-on-server flag in SharedPreferences, and hands the id to the app's
// GCMIntentService by the registration intent.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String KEY_REGISTRATION_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        SharedPreferences preferences = preferences(context);
        String registrationId = preferences.getString(KEY_REGISTRATION_ID, "");
        if (registrationId.length() == 0) {
            // A random id, made once per install, takes the place of the id the real registrar
            // gets from the GCM servers.
            registrationId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(packageName, packageName + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
        // The id goes straight to the app's service; the real registrar receives it back by
        // broadcast.
        context.startService(intent);
    }

    /** The registration id, or "" before register ran. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
