/*
 * Stand-in for the GCM client library's GCMRegistrar (gcm.jar, which no registry serves), written
 * from the app's calls. This machine is the push service: register makes the registration id here
 * and sends it to the app's GCMBroadcastReceiver, as the service would; a message is a
 * com.google.android.c2dm.intent.RECEIVE broadcast to that receiver.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Arrays;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * @throws UnsupportedOperationException on Android older than 2.2, which has no push service.
     */
    public static void checkDevice(Context context) {
        // Only the API level is checked here, while gcm.jar also throws IllegalStateException when
        // the Google services framework package is missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * @throws IllegalStateException when the manifest lacks the app's C2D_MESSAGE permission or a
     *         receiver that only the push service may send to.
     */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
            boolean declared = false;
            for (PermissionInfo permissionInfo : info.permissions == null ? new PermissionInfo[0] : info.permissions) {
                declared |= permission.equals(permissionInfo.name);
            }
            boolean receiver = false;
            for (android.content.pm.ActivityInfo receiverInfo : info.receivers == null ? new android.content.pm.ActivityInfo[0] : info.receivers) {
                receiver |= "com.google.android.c2dm.permission.SEND".equals(receiverInfo.permission);
            }
            if (!declared) {
                throw new IllegalStateException("Application does not define permission " + permission);
            }
            if (!receiver) {
                throw new IllegalStateException("No receiver allowed to receive com.google.android.c2dm.permission.SEND");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get receivers for package " + context.getPackageName());
        }
    }

    /**
     * @return the registration id, "" when the app is not registered.
     */
    public static String getRegistrationId(Context context) {
        // The id is kept across app updates here, while gcm.jar gives "" once the app's version
        // code changes.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    /**
     * Registers the app with the senders: the id, made from the app, the senders and this device,
     * reaches the app's receiver.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = registrationIntent(context);
        String source = context.getPackageName() + Arrays.toString(senderIds)
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            StringBuilder id = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(source.getBytes("UTF-8"))) {
                id.append(String.format("%02x", b));
            }
            intent.putExtra(EXTRA_REGISTRATION_ID, id.toString());
        } catch (Exception e) {
            intent.putExtra(EXTRA_ERROR, GCMBaseIntentService.ERROR_SERVICE_NOT_AVAILABLE);
        }
        context.sendBroadcast(intent);
    }

    public static void unregister(Context context) {
        context.sendBroadcast(registrationIntent(context).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    private static Intent registrationIntent(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
