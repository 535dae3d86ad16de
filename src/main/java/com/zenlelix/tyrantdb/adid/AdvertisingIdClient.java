package com.zenlelix.tyrantdb.adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class provides access to the advertising ID by binding directly to the
 * Google Play services advertising id service.
 */
public class AdvertisingIdClient {

    /**
     * Retrieves the user's advertising ID and their limit ad tracking preference.
     * <p/>
     * This method blocks while waiting for the service (up to 10 seconds) and should
     * not be called from the main thread of an application.
     *
     * @param context Application context.
     * @return the ad info, or null if the service could not be bound or queried.
     * @throws java.lang.IllegalStateException        If called on the main thread.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) {
        // onServiceConnected is delivered on the main thread, so waiting here on that thread would
        // never receive the binder.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Cannot be called from the main thread");
        }

        AdInfo info = null;
        AdServiceConnection serviceConnection = new AdServiceConnection();
        Intent serviceIntent = new Intent("com.google.android.gms.ads.identifier.service.START");
        serviceIntent.setPackage("com.google.android.gms");
        try {
            if (context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                IBinder binder = serviceConnection.waitForBinder();
                if (binder != null) {
                    AdIdServiceProxy adIdService = new AdIdServiceProxy(binder);
                    info = new AdInfo(adIdService.getAdvertisingId(), adIdService.isLimitAdTrackingEnabled(true));
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including timeout and remote failure, so the connection is
            // always released.
            context.unbindService(serviceConnection);
        }
        return info;
    }

    /**
     * The AdInfo contains the advertising Id as well as the ad tracking status for the user.
     */
    public final static class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = isLimitAdTrackingEnabled;
        }

        /**
         * Get the advertising Id as a String.
         */
        public String getAdvertisingId() {
            return advertisingId;
        }

        /**
         * Get the user's limit ad tracking preference.
         */
        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    private final static class AdServiceConnection implements ServiceConnection {
        boolean consumed = false;
        /**
         * Capacity one: only a single binder is handed from the callback to the waiting caller.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        // Waits up to 10 seconds for the service binder; may only be called once.
        public IBinder waitForBinder() {
            // The flag makes this method single-use; a second call throws.
            synchronized (this) {
                if (consumed) {
                    throw new IllegalStateException();
                }
                consumed = true;
            }
            IBinder binder = null;
            try {
                // Null on timeout or interrupt; the caller then returns null ad info.
                binder = binderQueue.poll(10L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return binder;
        }
    }

    private final static class AdIdServiceProxy implements IInterface {
        private IBinder remote;

        public AdIdServiceProxy(IBinder binder) {
            this.remote = binder;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        public String getAdvertisingId() throws RemoteException {
            String result = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                // The token must match the descriptor the remote service checks, or the call is
                // rejected.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction codes 1 and 2 must match the remote interface's method numbering.
                remote.transact(1, data, reply, 0);
                // Rethrows any exception raised on the service side before the reply is read.
                reply.readException();
                result = reply.readString();
            } finally {
                // Both parcels go back to the pool on every path, even when transact throws.
                reply.recycle();
                data.recycle();
            }
            return result;
        }

        public boolean isLimitAdTrackingEnabled(boolean isTrackingEnabled) throws RemoteException {
            // Defaults to limited; only a returned 0 reports tracking as not limited.
            boolean result = true;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(isTrackingEnabled ? 1 : 0);
                remote.transact(2, data, reply, 0);
                reply.readException();
                if (reply.readInt() == 0) {
                    result = false;
                }
            } finally {
                reply.recycle();
                data.recycle();
            }

            return result;
        }
    }

}
