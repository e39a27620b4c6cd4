/*
 * Static helpers that every test shares. setUp must run before the app's singletons are first
 * used. bindService must run before a screen binds. Two ways to wait: settle drains the loopers a
 * fixed number of times without real time passing, while await polls on real time for background
 * threads. awaitMain and awaitScreen build on await, adding a main-looper drain and a round of
 * started services to each poll.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.oplus.alrivio.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import quality.event.EventProcessManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Puts the Robolectric device into the state a set-up phone is in, installs apps and reads the
 * provider's tables.
 */
public final class Device {
    /**
     * Only static helpers, so no instances.
     */
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A provisioned device with the update service allowed: the feature is on. Robolectric keeps
     * static fields from test to test, so the app's singletons that hold the previous test's
     * application are dropped first. Robolectric keeps settings apart from any resolver, so this
     * may run before the application is created.
     */
    public static void setUp() {
        // setStaticField fails if one of these classes has no static field named instance, so
        // renaming that field breaks every test.
        for (Class<?> type : new Class<?>[]{network.NetworkMonitor.class, app.faultdata.DataHub.class,
                app.dialog.StatisticsManager.class, app.notify.NotifyManager.class,
                quality.event.EventProcessManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // Reset so a scan time left by an earlier test does not reach this one.
        ReflectionHelpers.setStaticField(app.quality.PackageUtil.class, "lastScanTime", 0L);
        Settings.Global.putInt(null, "device_provisioned", 1);
        Settings.Secure.putInt(null, "user_setup_complete", 1);
        // System.putInt asks the resolver for its user; putString does not.
        Settings.System.putString(null, "oplus_customize_cta_update_service", "1");
    }

    public static void install(String pkg, int versionCode, String label, String primaryAbi) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // For example, versionCode 3 gives versionName "v3". The label goes into both name and
        // nonLocalizedLabel.
        info.versionName = "v" + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.primaryCpuAbi = primaryAbi;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The values of one column of a table, in row order. */
    public static List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        // The projection holds only the column, so index 0 reads it. A table with no rows gives an
        // empty list.
        try (Cursor cursor = app().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /** Calls the app's provider as another app would. */
    public static Bundle call(String method, Bundle extras) {
        // extras go to the provider unchanged. The reply may be null, as featureSwitch shows.
        return app().getContentResolver().call(Uri.parse("content://com.oplus.alrivio"), method, null, extras);
    }

    /** Lets the guide work thread and the main looper run until both are idle. */
    public static void settle() {
        // Looked up once. With no work handler, only the main looper is drained.
        Handler work = EventProcessManager.getInstance(app()).getWorkHandler();
        // Five rounds, because work on one looper may post to the other. For example, main to work
        // to main needs two passes.
        for (int i = 0; i < 5; i++) {
            if (work != null) {
                shadowOf(work.getLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits, on real time, for background work whose results the main looper then handles. */
    public static void awaitMain(BooleanSupplier done) throws InterruptedException {
        await(() -> {
            // Drained before every check, so results posted from background threads are handled
            // before done reads them.
            shadowOf(Looper.getMainLooper()).idle();
            return done.getAsBoolean();
        });
    }

    /** Creates the app's service as the system would and hands its binder to whoever binds it. */
    public static void bindService(Class<? extends Service> type) {
        // The system does not call onServiceDisconnected when a client unbinds; Robolectric does
        // unless told not to.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        // onBind runs once with an empty intent, and every bind to this component gets that same
        // binder.
        Service service = Robolectric.buildService(type).create().get();
        ComponentName component = new ComponentName(app(), type);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, service.onBind(new Intent()));
    }

    /** Runs each of the app's services as the system would, for each start the app asked for. */
    public static void runStartedServices() {
        // getNextStartedService removes each intent from the queue. Intents with no component are
        // dropped without running anything.
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
            if (started.getComponent() != null) {
                try {
                    // Every start builds a new service instance that gets one start command.
                    Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Service.class), started).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Plays the system while a screen loads (started services, main looper) until it shows screen. */
    public static void awaitScreen(FragmentActivity activity, Class<?> screen) throws InterruptedException {
        awaitMain(() -> {
            runStartedServices();
            return screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place));
        });
    }

    /** Saves the activity's window as a PNG file. */
    public static void screenshot(Activity activity, String file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Waits, on real time, for work on background threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 waits of 50 ms, about 10 s. done is checked once more after the loop, so a
        // condition met during the last sleep still passes.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
