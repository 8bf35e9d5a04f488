package com.fennenex.sdk.ad;

import android.os.Bundle;

/**
 * <p>An AdDialogFragment subclass that displays a banner advertisement.
 * Use its static factory methods to construct an appropriate instance.</p>
 */
public class BannerAdDialogFragment extends AdDialogFragment {

    /**
     * Static factory method  to create dialog fragments that need web data to work
     * with and display.
     *
     * @param data an String containing the HTML generated from our web portal
     * @return the new instance of this DialogFragment
     */
    public static BannerAdDialogFragment getInstanceWithData(String data) {
        BannerAdDialogFragment bannerAdDialogFragment = new BannerAdDialogFragment();
        Bundle args = new Bundle();
        args.putString(AdDialogFragment.ARGS_DATA, data);
        // The banner is 320 by 50 dp; onCreateDialog scales this, giving 640 by 100 px at 320 dpi.
        args.putInt(AdDialogFragment.ARGS_HEIGHT, 50);
        args.putInt(AdDialogFragment.ARGS_WIDTH, 320);
        bannerAdDialogFragment.setArguments(args);
        return bannerAdDialogFragment;
    }

    /**
     * Static factory method  to create dialog fragments that need to visit an
     * URL to display an advertisement.
     *
     * @param url an String containing an URL to our web portal
     * @return the new instance of this DialogFragment
     */
    public static BannerAdDialogFragment getInstanceWithUrl(String url) {
        // The WebView loads this URL directly, and AdWebViewClient lets that same URL load in
        // place.
        BannerAdDialogFragment bannerAdDialogFragment = new BannerAdDialogFragment();
        Bundle args = new Bundle();
        args.putString(AdDialogFragment.ARGS_URL, url);
        args.putInt(AdDialogFragment.ARGS_HEIGHT, 50);
        args.putInt(AdDialogFragment.ARGS_WIDTH, 320);
        bannerAdDialogFragment.setArguments(args);
        return bannerAdDialogFragment;
    }
}
