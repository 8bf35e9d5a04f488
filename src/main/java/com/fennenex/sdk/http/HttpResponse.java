/*
 * Holds the result of one HTTP request: the status code, a message that is either the body or the
 * reason phrase, any caught exception, and a success flag. It can pass through a Parcel, with its
 * fields written and read in one fixed order.
 */
package com.fennenex.sdk.http;

import android.os.Parcel;
import android.os.Parcelable;

public class HttpResponse implements Parcelable {

    private int statusCode;

    private String message;

    private Exception exception;

    /**
     * Starts as false, so a response stays unsuccessful unless it is set.
     */
    private boolean success;

    public HttpResponse() {
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return this.message;
    }

    public Exception getException() {
        return this.exception;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in this same order. The exception goes as a
        // Serializable and success as one byte, 1 or 0.
        dest.writeInt(statusCode);
        dest.writeString(message);
        dest.writeSerializable(exception);
        dest.writeByte((byte) (success ? 1 : 0));
    }

    public HttpResponse(Parcel in) {
        this.statusCode = in.readInt();
        this.message = in.readString();
        this.exception = (Exception) in.readSerializable();
        this.success = in.readByte() != 0;
    }

    public static final Creator<HttpResponse> CREATOR = new HttpResponseCreator();
}
