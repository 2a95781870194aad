/*
 * Stand-in for the Play Store's in-app billing service interface (version 3), the store's side
 * of billing, not rebuilt here: the calls BillingManager makes, and a local Stub.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService
    {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            // A binder from another process gives null here, since no local object is found;
            // AIDL-generated Stubs instead wrap such a binder in a Proxy that forwards each call.
            return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
