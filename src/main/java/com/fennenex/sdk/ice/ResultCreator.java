/*
 * Rebuilds IceResponse.Result objects from a Parcel. Result is an inner class, so the creator
 * keeps a sample result and builds each new one through that result's enclosing response.
 */
package com.fennenex.sdk.ice;

import android.os.Parcel;
import android.os.Parcelable;

class ResultCreator implements Parcelable.Creator<IceResponse.Result> 
{
    /**
     * Only its enclosing response is used; its own fields are never read.
     */
    final IceResponse.Result result;
    
    ResultCreator(IceResponse.Result nResult) {result = nResult;}

    public IceResponse.Result createResult(Parcel in)
    {
        // The new result shares the enclosing response of the result given to this creator.
        return result.outerResponse().new Result(in);
    }

    public IceResponse.Result[] newResultArray(int size)
    {
        return new IceResponse.Result[size]; 
    }

    @Override
    public IceResponse.Result createFromParcel(Parcel in) 
    {
        return createResult(in);
    }

    @Override
    public IceResponse.Result[] newArray(int size) 
    {
        return newResultArray(size);
    }
}
