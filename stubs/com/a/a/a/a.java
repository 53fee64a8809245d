// Stand-in for the AIDL interface of the Play billing service (not the real one); a_2 is its
// binder stub, and a_2.a(IBinder) finds the in-process service behind a binder.
package com.a.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.store.billing.service.BillingService;

public interface a extends IInterface, BillingService {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    abstract class a_2 extends Binder implements a {
        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        public static a a(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof a ? (a) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
