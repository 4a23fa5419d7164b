package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

/**
 * Plain stand-in for the old GCM client's registrar (push can't be had here). register() gives the
 * app a new registration id, keeps it for getRegistrationId() and delivers it at once to the
 * app's GCMBaseIntentService, the one its manifest declares.
 */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Any device here counts as able to receive push messages. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is not checked by the stand-in. */
    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();

        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        try {
            for (ServiceInfo info : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services) {
                Class<?> c = Class.forName(info.name);
                if (GCMBaseIntentService.class.isAssignableFrom(c)) {
                    ((GCMBaseIntentService) c.newInstance()).handle(context.getApplicationContext(), intent);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("No GCM intent service to deliver the registration to", e);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
