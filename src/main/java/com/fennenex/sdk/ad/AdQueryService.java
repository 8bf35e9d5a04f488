/*
 * Fetches an ad with one HTTP GET on the IntentService worker thread and reports the outcome as a
 * local broadcast with one of four actions. Success carries the response body as HTML, the
 * unavailable and response-code failures carry the status code, and the exception failure carries
 * no extras.
 */
package com.fennenex.sdk.ad;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fennenex.sdk.http.HttpExecutor;
import com.fennenex.sdk.http.HttpResponse;
import com.fennenex.sdk.util.Preconditions;

import java.net.HttpURLConnection;

public class AdQueryService extends IntentService {

    /**
     * The broadcasts carry no request id, so every receiver registered for these actions gets each
     * result.
     */
    public static final String KEY_URL = "com.fennenex.sdk.services.adqueryservice.KeyUrl";
    public static final String KEY_HTML = "com.fennenex.sdk.services.qdqueryservice.KeyHtml";
    public static final String KEY_RESPONSE_CODE = "com.fennenex.sdk.services.qdqueryservice.KeyResponseCode";
    public static final String ACTION_SUCCESS = "com.fennenex.sdk.services.adqueryservice.Success";
    public static final String ACTION_FAILURE_EXCEPTION = "com.fennenex.sdk.services.adqueryservice.FailureException";
    public static final String ACTION_FAILURE_UNDESIREABLE_RESPONSE_CODE = "com.fennenex.sdk.services.adqueryservice.FailureUndesireableResponseCode";
    public static final String ACTION_FAILURE_UNAVAILABLE = "com.fennenex.sdk.services.adqueryservice.FailureUnavailable";

    public AdQueryService() {
        super("AdQueryService");
    }

    @Override
    protected void onHandleIntent(Intent input) {
        String url = input.getStringExtra(KEY_URL);
        // A missing or empty URL throws before any request is made.
        Preconditions.requireNotEmpty(url, "AdQuerySerivce -> The url can't be null");
        HttpResponse response = new HttpExecutor().get(url);
        Intent resultIntent = new Intent();
        if (response.getException() == null) {
            int statusCode = response.getStatusCode();
            // A 205 response means no advertisement is available.
            boolean noAdAvailable = statusCode == HttpURLConnection.HTTP_RESET;
            // 205 is kept out of the success branch even if isSuccessCode accepts it; a 205 leads
            // to ACTION_FAILURE_UNAVAILABLE with 205 under KEY_RESPONSE_CODE.
            if (HttpExecutor.isSuccessCode(statusCode) && !noAdAvailable) {
                resultIntent.setAction(ACTION_SUCCESS);
                resultIntent.putExtra(KEY_HTML, response.getMessage());
            } else if (noAdAvailable) {
                resultIntent.setAction(ACTION_FAILURE_UNAVAILABLE);
                resultIntent.putExtra(KEY_RESPONSE_CODE, statusCode);
            } else {
                resultIntent.setAction(ACTION_FAILURE_UNDESIREABLE_RESPONSE_CODE);
                resultIntent.putExtra(KEY_RESPONSE_CODE, statusCode);
            }
        } else {
            resultIntent.setAction(ACTION_FAILURE_EXCEPTION);
        }
        // LocalBroadcastManager delivers only to receivers in this app's process, such as
        // BannerAdReceiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultIntent);
    }
}
