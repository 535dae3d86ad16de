/*
 * Stand-in for Google Play services' advertising-ID service, which can't be had here: a Binder
 * that answers the advertising-ID interface with the ID and preference it is created with.
 */
package com.google.android.gms.ads.identifier;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

public class AdvertisingIdService extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private final String advertisingId;
    private final boolean limitAdTracking;

    public AdvertisingIdService(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    /**
     * Makes the application's bindService hand the given service over for the advertising-ID action.
     */
    public static void register(IBinder service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()), service);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(advertisingId);
        } else {
            data.readInt();
            reply.writeInt(limitAdTracking ? 1 : 0);
        }
        return true;
    }
}
