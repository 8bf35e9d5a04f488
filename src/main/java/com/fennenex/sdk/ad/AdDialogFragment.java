/*
 * Base for ad fragments that show ad HTML or an ad URL in a WebView, either as a small dialog
 * sized from density-independent arguments or embedded in a layout. Subclass factories put the
 * content and size into the arguments; onCreate checks them, onCreateDialog sizes the window, and
 * onCreateView builds the WebView and hands its navigation to AdWebViewClient. The instance is
 * retained across configuration changes, so mWebView can outlive a single view.
 */
package com.fennenex.sdk.ad;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public abstract class AdDialogFragment extends DialogFragment {

    /**
     * Argument keys shared with the subclass factories; height and width are in dp.
     */
    protected static final String ARGS_DATA = "argsData";
    protected static final String ARGS_HEIGHT = "argsHeight";
    protected static final String ARGS_WIDTH = "argsWidth";
    protected static final String ARGS_URL = "argsUrl";
	/* Log identifier for this class. */
    private static final String TAG = "AdDialogFragment";
    private String mData;
    /**
     * AdWebViewClient compares each navigation with this so the ad's own URL loads normally.
     */
    String mUrl; //This could be used inside the client class.
    /**
     * Shared with AdWebViewClient, which destroys it when the ad navigates to about:blank.
     */
    WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        Bundle bundle = getArguments();
        mUrl = bundle.getString(AdDialogFragment.ARGS_URL);
        mData = bundle.getString(AdDialogFragment.ARGS_DATA);
        // At least one of url and data must be non-empty, or creation fails here.
        if (TextUtils.isEmpty(mUrl) && TextUtils.isEmpty(mData)) {
            throw new IllegalArgumentException("AdDialogFragment onCreate -> Either the url or the data must be set.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // densityDpi is held as a float so the ratio keeps its fraction: at 240 dpi a 50 dp height
        // becomes 50 * (240 / 160) = 75 px, where integer division would give 50.
        float density = getResources().getDisplayMetrics().densityDpi;
        Bundle bundle = getArguments();
        int dialogHeight = (int) (bundle.getInt(AdDialogFragment.ARGS_HEIGHT) * (density / DisplayMetrics.DENSITY_DEFAULT));
        int dialogWidth = (int) (bundle.getInt(AdDialogFragment.ARGS_WIDTH) * (density / DisplayMetrics.DENSITY_DEFAULT));
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setLayout(dialogWidth, dialogHeight);
        return dialog;
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "InlinedApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        String packageName = getActivity().getPackageName();
        // The layout is looked up by name in the host app's package, so the app must ship a
        // banner_ad layout whose root is a WebView.
        int layoutId = getResources().getIdentifier("banner_ad",
                "layout", packageName);
        // A retained fragment's view is made again after a configuration change: the old one goes.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = (WebView) inflater.inflate(layoutId, null);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName(Xml.Encoding.UTF_8.toString());
        mWebView.setWebViewClient(new AdWebViewClient(this));
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists only from API 11, hence the version check and the NewApi
        // suppression.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // A URL takes precedence over the data when both are set.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        } else {
            mWebView.loadDataWithBaseURL(null, mData, "text/html", "utf-8", null);
        }
        return mWebView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    /**
     * Does nothing before a view exists; otherwise blanks the page, then loads the content again
     * from the URL or from the stored data.
     */
    public void reload() {
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
            if (mUrl != null) {
                mWebView.reload();
            } else {
                mWebView.loadDataWithBaseURL("fake://not/needed",
                        mData, "text/html; charset=UTF-8", "utf-8", null);
            }
        }
    }
}
