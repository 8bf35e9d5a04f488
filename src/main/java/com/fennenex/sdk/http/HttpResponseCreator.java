/*
 * Rebuilds HttpResponse instances from a parcel and creates typed arrays for Parcelable
 * unmarshalling.
 */
package com.fennenex.sdk.http;

import android.os.Parcel;
import android.os.Parcelable;

final class HttpResponseCreator implements Parcelable.Creator<HttpResponse> {

    @Override
    public HttpResponse createFromParcel(Parcel source) {
        return new HttpResponse(source);
    }

    @Override
    public HttpResponse[] newArray(int size) {
        return new HttpResponse[size];
    }
}
