/*
 * Rebuilds HttpExecutor instances from a parcel and creates typed arrays for Parcelable
 * unmarshalling.
 */
package com.fennenex.sdk.http;

import android.os.Parcel;
import android.os.Parcelable;

final class HttpExecutorCreator implements Parcelable.Creator<HttpExecutor> {

    @Override
    public HttpExecutor createFromParcel(Parcel source) {
        return new HttpExecutor(source);
    }

    @Override
    public HttpExecutor[] newArray(int size) {
        return new HttpExecutor[size];
    }
}
