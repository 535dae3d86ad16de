package com.zenlelix.tyrantdb.adid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdService;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reads the advertising ID as an app would, from the Play services stand-in set up with
 * -DadvertisingId=... and -DlimitAdTracking=true|false.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdExample {

    @Test
    public void run() throws Exception {
        AdvertisingIdService.register(new AdvertisingIdService(System.getProperty("advertisingId"),
                Boolean.getBoolean("limitAdTracking")));
        AdvertisingIdClient.AdInfo info = fetchOnWorkerThread(RuntimeEnvironment.getApplication());
        System.out.println("advertising ID: " + info.getAdvertisingId()
                + ", limit ad tracking: " + info.isLimitAdTrackingEnabled());
    }

    /**
     * Calls the client from a worker thread while the main looper runs, since the service
     * connection is delivered on it.
     */
    public static AdvertisingIdClient.AdInfo fetchOnWorkerThread(Context context) throws Exception {
        FutureTask<AdvertisingIdClient.AdInfo> task =
                new FutureTask<>(() -> AdvertisingIdClient.getAdvertisingIdInfo(context));
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }
}
