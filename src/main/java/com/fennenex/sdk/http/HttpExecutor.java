/*
 * Runs one blocking HTTP request through HttpURLConnection and packs the outcome into an
 * HttpResponse instead of throwing checked errors. get passes to execute, which opens the
 * connection, may write a form body, and reads the status. It then keeps either the server's
 * reason phrase or the whole body as the message. Streams and the connection are released in the
 * finally block on every path. The class holds no instance state, so its Parcelable methods write
 * and read nothing.
 */
package com.fennenex.sdk.http;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class HttpExecutor implements IHttpExecutor {

    private static final String TAG = HttpExecutor.class.getSimpleName();

    /**
     * Used for both the connect and the read timeout, in milliseconds, so each is 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Copies the stream in 1024-byte chunks until read reports the end of the stream, then decodes
     * the bytes with the platform default charset. The caller still owns and closes the input
     * stream.
     */
    private static String readStream(InputStream stream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            int len = 0;
            while ( (len = stream.read(buffer)) > 0 ) {
                os.write(buffer, 0, len);
            }
            return os.toString();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Do nothing
        }
    }

    /**
     * Only the 2xx range counts as success: 200 and 299 pass, 199 and 300 fail.
     */
    public static final boolean isSuccessCode(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    public HttpExecutor() {
    }

    public HttpResponse get(String url) {
        return execute(url, "GET", null);
    }

    /**
     * method must not be null, because it is upper-cased before use. data is read only for POST.
     */
    public HttpResponse execute(String url, String method, String data)  {
        HttpResponse response = new HttpResponse();
        DataOutputStream os = null;
        InputStream is = null;
        HttpURLConnection connection = null;

        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            connection.setRequestMethod(method.toUpperCase());
            // Only POST sends a body, and only when data is non-empty; the body is written as "q="
            // followed by the URL-encoded data.
            if (method.equalsIgnoreCase("POST")) {
                if (!TextUtils.isEmpty(data)) {
                    connection.setDoOutput(true);
                    // For data "a b&c" the body becomes "q=a+b%26c".
                    StringBuilder builder = new StringBuilder();
                    builder.append("q=")
                            .append(URLEncoder.encode(data, "UTF-8"));
                    Log.d(TAG, "data to submit: " + builder.toString());
                    os = new DataOutputStream(connection.getOutputStream());
                    os.writeBytes(builder.toString());
                    os.flush();
                }
            }

            // A status outside 2xx returns early with only the reason phrase as the message and
            // success left false. The finally block still closes the streams and disconnects.
            int statusCode = connection.getResponseCode();
            response.setStatusCode(statusCode);
            if (!isSuccessCode(statusCode)) {
                response.setMessage(connection.getResponseMessage());
                return response;
            }

            is = connection.getInputStream();
            String responseMessage = readStream(is);
            response.setMessage(responseMessage);
            // success is set only after the whole body has been read.
            response.setSuccess(true);
        } catch (IllegalArgumentException e) {
            // setConnectTimeout and setReadTimeout throw this for a negative value.
            Log.wtf(TAG, "Caught when setting the timeout values", e);
            response.setException(e);
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "Caught when executing the request: ", e);
            response.setException(e);
        } catch (MalformedURLException e) {
            Log.wtf(TAG, "Caught when constructing the url", e);
            response.setException(e);
        } catch (IOException e) {
            Log.e(TAG, "Caught when executing the request: ", e);
            response.setException(e);
        } finally {
            closeQuietly(os);
            closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public HttpExecutor(Parcel in) {

    }

    public static final Creator<HttpExecutor> CREATOR = new HttpExecutorCreator();
}
