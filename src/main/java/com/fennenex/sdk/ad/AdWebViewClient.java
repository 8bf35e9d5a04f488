/*
 * Decides what happens to each navigation inside an ad WebView: the ad's own URL loads normally,
 * tel: links open the dialer, other http and https links open in a full-screen
 * FullAdViewDialogFragment, and about:blank closes the ad. Returning true stops the WebView from
 * loading the URL itself.
 */
package com.fennenex.sdk.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennenex.sdk.util.PhoneNumberValidator;

class AdWebViewClient extends WebViewClient {

    final AdDialogFragment fragment;

    AdWebViewClient(final AdDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean approved = false;
        // This test comes first so the ad's own http URL is not sent to the full-screen view.
        if (url.equals(fragment.mUrl)) {
            // The base implementation returns false, so the WebView loads the page.
            approved = super.shouldOverrideUrlLoading(view, url);
        } else if (url.startsWith("tel:")) {
            TelephonyManager manager = (TelephonyManager) fragment.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // The checks use the URL with separators stripped, while the dialer gets the original
            // tel: URL.
            String phoneNumber = PhoneNumberUtils.stripSeparators(url);
            // Only open the dialer on devices with a phone and for a valid number.
            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                    && !TextUtils.isEmpty(phoneNumber)
                    && PhoneNumberValidator.isValid(phoneNumber)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                fragment.getActivity().startActivity(intent);
                approved = true;
            }
        } else if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
            // The full view is shown through the same fragment manager as this ad.
            FragmentManager manager = fragment.getFragmentManager();
            FullAdViewDialogFragment adDialogFragment = FullAdViewDialogFragment.getInstance(url);
            adDialogFragment.show(manager, "FullAdView");
            approved = true;
        } else if (url.equals("about:blank")) {
            Dialog dialog = fragment.getDialog();
            // Destroy the WebView before closing.
            fragment.mWebView.destroy();

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else {
                // Not shown as a dialog, so remove the fragment through its fragment manager.
                fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        // False for anything not handled above, including tel: links that fail the checks, so the
        // WebView loads those itself.
        return approved;
    }
}
