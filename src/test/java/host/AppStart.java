/*
 * Runs the whole app once on the host for a chosen activity and then prints each job it left
 * scheduled.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;


import server.StandInServer;
import testing.Device;

/**
 * The host's part of starting the app: the stand-in server (stubs/server) starts on loopback, the
 * phone is put into its set-up state with its debug log switch on, Robolectric creates the
 * application from the manifest, then starts the activity named by -Dactivity (PrivacyActivity
 * by default). While the main looper runs for a few seconds, the host plays the system: it
 * creates the services the screens bind, and runs the services the app starts. Then it saves
 * the window as target/screenshot-&lt;activity&gt;.png.
 * Run with {@code mvn test -Dtest=AppStart [-Dactivity=...]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {
    /**
     * Loaded by name with Class.forName. A name that no longer resolves fails the run with
     * ClassNotFoundException.
     */
    private static final String[] BOUND_SERVICES = {
            "com.oplus.alrivio.backup.service.CompatibilityService",
            "com.oplus.thirdkit.faultscan.service.FaultScanService"};

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.startForApp();
        Device.setUp();
        ShadowSystemProperties.override("persist.sys.assert.panic", "true");
        // Under LazyApplication ON, this call creates the application now, after the settings and
        // the system property are in place.
        RuntimeEnvironment.getApplication();
        for (String name : BOUND_SERVICES) {
            // Bound before the activity starts, so its bindService calls find a binder.
            Device.bindService(Class.forName(name).asSubclass(Service.class));
        }
        String name = System.getProperty("activity", "com.oplus.alrivio.privacy.PrivacyActivity");
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Fifty rounds of 100 ms give the app about 5 s of real time. Each round starts any
        // services the app asked for, then drains the main looper, so work that services post is
        // handled in the same round.
        for (int i = 0; i < 50; i++) {
            Device.runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        String file = "target/screenshot-" + type.getSimpleName() + ".png";
        Device.screenshot(activity, file);
        System.out.println("Saved " + file);
        // getIntervalMillis is 0 for a job that is not periodic, so "every 0 ms" marks a one-off
        // job.
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            System.out.println("Scheduled job " + job.getId() + " every " + job.getIntervalMillis() + " ms");
        }
        server.stop();
    }
}
