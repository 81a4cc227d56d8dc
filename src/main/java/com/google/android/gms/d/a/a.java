/*
 * Client-side base proxy for a remote binder: Iu() starts a request stamped with the descriptor,
 * and b() sends it under a call code and returns the reply.
 */
package com.google.android.gms.d.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a implements IInterface {
    private final IBinder bic;
    private final String bid;

    protected a(IBinder iBinder, String str) {
        this.bic = iBinder;
        this.bid = str;
    }

    protected final Parcel Iu() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.bid);
        return obtain;
    }

    @Override
    public IBinder asBinder() {
        return this.bic;
    }

    protected final Parcel b(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.bic.transact(i, parcel, obtain, 0);
            // An exception written into the reply by the remote side is rethrown here, before any
            // results are read.
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            // The caller never receives the reply on failure, so it is recycled here; finally
            // recycles the request in every case.
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
