// Stand-in for the Play billing service calls (not the real Play billing library).
package com.store.billing.service;

import android.os.Bundle;
import android.os.RemoteException;

public interface BillingService {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;
}
