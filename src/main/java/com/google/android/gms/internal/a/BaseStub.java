/*
 * Server side of a binder interface. The constructor registers the stub under its descriptor.
 * onTransact first lets routeMonitoredTransaction handle system codes and check the interface
 * token, then hands user codes to dispatchTransaction, which subclasses override.
 */
package com.google.android.gms.internal.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.common.zzd;

public class BaseStub extends Binder implements IInterface {
    private static zzd globalInterceptor;

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // False means the code was not handled.
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected BaseStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    protected boolean routeMonitoredTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions that Binder answers itself.
        // For user codes, enforceInterface throws SecurityException when the caller's token
        // differs, and false lets dispatch continue.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return routeMonitoredTransaction(code, data, reply, flags) || dispatchTransaction(code, data, reply, flags);
    }
}
