/*
 * Proxy for the advertising ID service descriptor: call code 1 returns a string and call code 2
 * returns a boolean.
 */
package com.google.android.gms.d.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class f extends a implements d {
    f(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String Iv() throws RemoteException {
        // b() has already recycled the request, so this method only has to recycle the reply after
        // reading it.
        Parcel transact = b(1, Iu());
        String readString = transact.readString();
        transact.recycle();
        return readString;
    }

    @Override
    public final boolean Iw() throws RemoteException {
        Parcel request = Iu();
        c.c(request);
        Parcel transact = b(2, request);
        boolean result = c.b(transact);
        transact.recycle();
        return result;
    }
}
