package com.fennenex.sdk.ice;

import android.os.Parcel;
import android.os.Parcelable;

class DocFldCreator implements Parcelable.Creator<IceResponse.DocFld> 
{
    final IceResponse.DocFld docFld;
    
    /**
     * Keeps a field only so that its enclosing IceResponse can own the fields it creates.
     */
    DocFldCreator(IceResponse.DocFld nDocFld) {docFld = nDocFld;}

    public IceResponse.DocFld createDocFld(Parcel in)
    {
        // The new field is attached to the same enclosing response as the field given to this
        // creator.
        return (docFld.outerResponse().new DocFld(in));
    }

    public IceResponse.DocFld[] newDocFldArray(int size)
    {
        return new IceResponse.DocFld[size]; 
    }

    @Override
    public IceResponse.DocFld createFromParcel(Parcel in) 
    {
        return createDocFld(in);
    }

    @Override
    public IceResponse.DocFld[] newArray(int size) 
    {
        return newDocFldArray(size);
    }
}
