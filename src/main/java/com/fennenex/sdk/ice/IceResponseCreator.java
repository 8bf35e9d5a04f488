/*
 * Rebuilds IceResponse objects from a Parcel for Android: createFromParcel and newArray delegate
 * to createResponse and newResponseArray, which call the Parcel constructor and allocate a
 * null-filled array.
 */
package com.fennenex.sdk.ice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class that helps with creation of IceResponse.
 */
final class IceResponseCreator implements Parcelable.Creator<IceResponse> 
{
    public IceResponse createResponse(Parcel in)
    {
        return new IceResponse(in);
    }

    public IceResponse[] newResponseArray(int size)
    {
        return new IceResponse[size]; 
    }

    @Override
    public IceResponse createFromParcel(Parcel in) 
    {
        return createResponse(in);
    }

    @Override
    public IceResponse[] newArray(int size) 
    {
        return newResponseArray(size);
    }
}
