/*
 * Full-screen in-app browser for ad links passed on by AdWebViewClient, with back, forward,
 * refresh and close buttons plus a progress display. Its layout and view ids are looked up by name
 * in the host app's resources, so the app must ship them. onCreate reads the URL, onCreateView
 * wires the WebView, the button listeners and the two web clients, and onActivityCreated starts
 * loading. The listeners and clients reach mWebView and mProgressBar through this fragment, which
 * is retained across configuration changes.
 */
package com.fennenex.sdk.ad;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FullAdViewDialogFragment extends DialogFragment {

    private String mUrl;
    WebView mWebView;
    ProgressBar mProgressBar;

    /**
     * Changes the enabled and clickable state of a toolbar button together.
     */
    final void enable(ImageButton button, boolean enabled) {
        button.setEnabled(enabled);
        button.setClickable(enabled);
    }

    /**
     * The URL travels in the arguments under "url", which onCreate reads back, so it survives
     * fragment recreation.
     */
    public static FullAdViewDialogFragment getInstance(String url) {
        FullAdViewDialogFragment fullAdDialogFragment = new FullAdViewDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fullAdDialogFragment.setArguments(args);
        return fullAdDialogFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until here because mWebView is assigned in onCreateView, which runs before
        // this callback.
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        mUrl = getArguments().getString("url");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.
                YELLOW));
        // The window fills the screen in both directions, on a yellow background with no title
        // bar.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final String packageName = getActivity().getPackageName();
        final Resources resources = getResources();
        // The layout and every id below are resolved by name at runtime, so renaming them in the
        // app's resources breaks this method.
        final int layoutId = resources.getIdentifier("full_ad_view", "layout", packageName);
        View layout = inflater.inflate(layoutId, null);
        final ImageButton backButton = (ImageButton) layout.findViewById(
                resources.getIdentifier("back_btn", "id", packageName));
        ImageButton forwardButton;
        backButton.setOnClickListener(new BackButtonListener(this));
        forwardButton = (ImageButton) layout.findViewById(resources.
                getIdentifier("forward_btn", "id", packageName));
        forwardButton.setOnClickListener(new ForwardButtonListener(this));
        layout.findViewById(resources.getIdentifier("refresh_btn",
                "id", packageName)).setOnClickListener(
                new RefreshButtonListener(this));
        layout.findViewById(resources.getIdentifier("close_btn",
                "id", packageName)).setOnClickListener(
                new CloseButtonListener(this));
        mWebView = (WebView) layout.findViewById(resources.
                getIdentifier("full_adview_webview", "id", packageName));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mProgressBar = (ProgressBar) layout.findViewById(resources.
                getIdentifier("progress_bar", "id", packageName));
        // The bar starts visible; ProgressWebChromeClient sets it visible again on each progress
        // update.
        mProgressBar.setVisibility(View.VISIBLE);
        TextView percentageTv = (TextView) layout.findViewById(resources.
                getIdentifier("percentage_tv", "id", packageName));
        mWebView.setWebChromeClient(new ProgressWebChromeClient(this, percentageTv));
        // Both buttons start disabled since a fresh WebView has no history; FullAdWebViewClient
        // receives them along with the percentage view.
        enable(forwardButton, false);
        enable(backButton, false);
        mWebView.setWebViewClient(new FullAdWebViewClient(this, percentageTv, forwardButton, backButton));
        mWebView.setVisibility(View.VISIBLE);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs when the fragment is removed, not on a configuration change, since the instance is
        // retained.
        mWebView.destroy();
    }
}
