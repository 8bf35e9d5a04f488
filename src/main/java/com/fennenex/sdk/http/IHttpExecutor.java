/*
 * Marks an HTTP executor type that can be passed through a Parcel.
 */
package com.fennenex.sdk.http;

import android.os.Parcelable;

public interface IHttpExecutor extends Parcelable {
}
