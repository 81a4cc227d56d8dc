/*
 * Server-side Binder base that registers itself as the local interface for a descriptor and routes
 * incoming calls. System codes go to Binder. Other codes first have the caller's descriptor
 * checked and are then passed to a(), which here handles none of them.
 */
package com.google.android.gms.d.e;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a extends Binder implements IInterface {
    public a(String str) {
        attachInterface(this, str);
    }

    protected boolean a(int code, Parcel reply) {
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean onTransact;
        // Codes above IBinder.LAST_CALL_TRANSACTION are handled by Binder itself.
        if (code > 16777215) {
            onTransact = super.onTransact(code, data, reply, flags);
        } else {
            // enforceInterface throws SecurityException when the descriptors differ, so a
            // mismatched request never reaches a().
            data.enforceInterface(getInterfaceDescriptor());
            onTransact = false;
        }
        // a() is consulted only when Binder did not handle the code, and false reports the call as
        // unhandled.
        return !onTransact ? a(code, reply) : onTransact;
    }
}
