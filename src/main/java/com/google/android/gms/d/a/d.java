/*
 * Remote interface with a string query and a boolean query, each able to throw RemoteException.
 */
package com.google.android.gms.d.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface d extends IInterface {
    public String Iv() throws RemoteException;

    public boolean Iw() throws RemoteException;
}
