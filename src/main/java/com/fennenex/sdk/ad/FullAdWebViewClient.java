/*
 * A WebView client for the full-screen ad dialog that updates the dialog's loading UI when a page
 * finishes and turns tel: links into a dialer launch. It changes the fragment's progress bar and
 * reads its web view's history, and it switches on the navigation buttons given at construction
 * through the fragment's enable helper.
 */
package com.fennenex.sdk.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennenex.sdk.util.PhoneNumberValidator;

class FullAdWebViewClient extends WebViewClient {

    final FullAdViewDialogFragment fullAdFragment;
    final TextView percentText;
    final ImageButton forwardButton;
    final ImageButton backButton;

    FullAdWebViewClient(FullAdViewDialogFragment fullAdFragment, TextView percentText, ImageButton forwardButton, ImageButton backButton) {
        this.fullAdFragment = fullAdFragment;
        this.percentText = percentText;
        this.forwardButton = forwardButton;
        this.backButton = backButton;
    }

    /**
     * Shows 100 in the percent label, then hides the label and the progress bar. Each navigation
     * button is turned on only when the history allows it, and nothing in this method turns one
     * off.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        percentText.setText("100");
        super.onPageFinished(view, url);
        percentText.setVisibility(View.INVISIBLE);
        fullAdFragment.mProgressBar.setVisibility(View.INVISIBLE);
        if (fullAdFragment.mWebView.canGoForward()) {
            fullAdFragment.enable(forwardButton, true);
        }
        if (fullAdFragment.mWebView.canGoBack()) {
            fullAdFragment.enable(backButton, true);
        }
        super.onPageFinished(view, url);
    }

    /**
     * Returns true only for a tel: link on a device with a phone type whose number is non-empty
     * and passes PhoneNumberValidator. The dialer then opens with the full link, which ACTION_DIAL
     * fills in without placing the call. Any other tel: link returns false and is left to the
     * WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean shouldOverride = false;
        if(url.startsWith("tel:")) {
            final TelephonyManager tm = (TelephonyManager) fullAdFragment.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String number = PhoneNumberUtils.stripSeparators(url);

            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                if(!TextUtils.isEmpty(number)) {
                    if(PhoneNumberValidator.isValid(number)){
                        shouldOverride = true;
                        Intent call = new Intent(Intent.ACTION_DIAL);
                        call.setData(Uri.parse(url));
                        fullAdFragment.getActivity().startActivity(call);
                    }
                }

            }
        } else {
            // Links that are not tel: get the default WebViewClient decision.
            shouldOverride = super.shouldOverrideUrlLoading(view, url);
        }

        return shouldOverride;
    }
}
