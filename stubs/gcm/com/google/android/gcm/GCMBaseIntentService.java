/*
 * Stand-in for the GCM client library's GCMBaseIntentService (gcm.jar, which no registry serves),
 * written from the app's calls. It is the app side of the push-service stand-in: the service that
 * GCMBroadcastReceiver starts hands each registration, unregistration, error and message intent to
 * the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        mSenderIds = senderIds;
    }

    /**
     * The senders to register with again after a recoverable error.
     */
    protected String[] getSenderIds(Context context) {
        return mSenderIds;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    /**
     * @return true to register again, which this default does.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            // Deleted-message notices also reach onMessage here, while gcm.jar hands them to
            // onDeletedMessages.
            onMessage(context, intent);
            return;
        }
        String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
        String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
        if (registrationId != null) {
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        } else if (unregistered != null) {
            GCMRegistrar.setRegistrationId(context, "");
            onUnregistered(context, unregistered);
        } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
            if (onRecoverableError(context, error)) {
                // Registers again at once, unlike gcm.jar, which retries after a growing delay.
                GCMRegistrar.register(context, getSenderIds(context));
            }
        } else if (error != null) {
            onError(context, error);
        }
    }
}
