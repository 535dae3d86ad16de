/*
 * Checks how AdvertisingIdClient reads the advertising ID from a bound service under Robolectric.
 * Each test either registers a Binder for the advertising-ID action or makes that action
 * unbindable. It then fetches through AdvertisingIdExample.fetchOnWorkerThread, which runs the
 * call on another thread while it idles the main looper.
 */
package com.zenlelix.tyrantdb.adid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.ads.identifier.AdvertisingIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void returnsIdAndPreferenceFromTheService() throws Exception {
        AdvertisingIdService.register(new AdvertisingIdService("id-1", true));
        AdvertisingIdClient.AdInfo info = AdvertisingIdExample.fetchOnWorkerThread(app);
        assertEquals("id-1", info.getAdvertisingId());
        assertTrue(info.isLimitAdTrackingEnabled());

        AdvertisingIdService.register(new AdvertisingIdService("id-2", false));
        assertFalse(AdvertisingIdExample.fetchOnWorkerThread(app).isLimitAdTrackingEnabled());
        // Two fetches have run so far, and each is expected to unbind its own connection, which
        // gives a count of two.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test(expected = IllegalStateException.class)
    public void refusesTheMainThread() {
        // Called directly on the test thread, which Robolectric runs as the main thread, so the
        // client is expected to throw.
        AdvertisingIdClient.getAdvertisingIdInfo(app);
    }

    @Test
    public void unbindableServiceGivesNullAndIsUnbound() throws Exception {
        // Makes bindService fail for this action; the client is still expected to return null and
        // to unbind once.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        assertNull(AdvertisingIdExample.fetchOnWorkerThread(app));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void exceptionFromTheServiceGivesNull() throws Exception {
        AdvertisingIdService.register(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Every transaction, whatever its code, replies with an exception, so the client's
                // read fails and it should return null.
                reply.writeException(new SecurityException("denied"));
                return true;
            }
        });
        assertNull(AdvertisingIdExample.fetchOnWorkerThread(app));
    }
}
