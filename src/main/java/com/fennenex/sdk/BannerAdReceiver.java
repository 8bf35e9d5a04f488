/*
 * Turns one AdQueryService result broadcast into a call on the app's BannerAdCallbacks, then
 * unregisters itself, so each receiver handles a single result. NtentLib.getBannerAd registers a
 * new one for each request, listening for all four AdQueryService actions.
 */
package com.fennenex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fennenex.sdk.ad.AdQueryService;
import com.fennenex.sdk.ad.BannerAdDialogFragment;

class BannerAdReceiver extends BroadcastReceiver {

    final NtentLib ntentLib;
    final NtentLib.BannerAdCallbacks callbacks;
    /**
     * Kept so the receiver can unregister from the same local manager it was registered with.
     */
    final LocalBroadcastManager broadcastManager;

    BannerAdReceiver(final NtentLib ntentLib, final NtentLib.BannerAdCallbacks callbacks,
                     final LocalBroadcastManager broadcastManager) {
        this.ntentLib = ntentLib;
        this.callbacks = callbacks;
        this.broadcastManager = broadcastManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Each of the three failure actions falls through to the else branch.
        if (action.equals(AdQueryService.ACTION_SUCCESS)) {
            BannerAdDialogFragment dialog = BannerAdDialogFragment.getInstanceWithData(
                    intent.getStringExtra(AdQueryService.KEY_HTML));
            callbacks.obtainedBannerAd(dialog);
        } else {
            // No ad available, a network error or an undesirable response code.
            callbacks.unableToObtainBannerAd();
        }
        // Runs after either callback, so a later broadcast no longer reaches this receiver.
        broadcastManager.unregisterReceiver(this);
    }
}
