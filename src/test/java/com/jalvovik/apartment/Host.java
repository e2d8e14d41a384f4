package com.jalvovik.apartment;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.utils.rss.GetRssFeedsSearchUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in a run: what Android does for an installed app and Robolectric only records.
 * It sets the native library folder Fresco needs, runs the services the app starts, lets the
 * AsyncTasks' background work finish and lets time pass on the main looper. Used by the tests and
 * by the start command (StartApp).
 */
public final class Host {

    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    private static final AtomicInteger submitted = new AtomicInteger();

    private Host() {
    }

    /** Called before the app starts, once a run or test: a fresh install with the stub server up. */
    public static Application prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getFilesDir().getAbsolutePath();
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                submitted.incrementAndGet();
                background.execute(command);
            }
        });
        // A new process: the app's own singletons start empty, as they would on a device.
        Field helper = DBHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        GetRssFeedsSearchUrl.getPostlist().clear();
        GcmActivation.userotp = null;
        GcmActivation.usercountry = null;
        StubServer.start();
        StubServer.reset();
        return app;
    }

    /** The device's active network: its type and whether it is connected. */
    public static void setNetwork(int type, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs what the app started until it rests: AsyncTasks, due main-looper work, services. */
    public static void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (true) {
            int before = submitted.get();
            background.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(60, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                runService(service);
            } else if (submitted.get() == before) {
                return;
            }
        }
    }

    /** Lets the given seconds pass, one at a time, with the app's work settled after each. */
    public static void passTime(int seconds) throws Exception {
        settle();
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    /** Runs a started service as Android would: an IntentService handles its intent. */
    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        if (IntentService.class.isAssignableFrom(cls)) {
            Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent().destroy();
        } else {
            Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1).destroy();
        }
    }

    /** Starts the activity an intent names, as Android would, and lets it settle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller.get();
    }

    /** The next activity the app started, launched; null when it started none. */
    public static <T extends Activity> T followStartedActivity() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : Host.<T>launch(next);
    }
}
