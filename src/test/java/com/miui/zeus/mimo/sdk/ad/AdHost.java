package com.miui.zeus.mimo.sdk.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServerStub;
import com.miui.zeus.mimo.sdk.server.invoker.AdRequestInvoker;
import com.miui.zeus.mimo.sdk.utils.AppContextHolder;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Sets up a host app against the ad server stand-in; listeners from {@link #recorder} log calls in {@link #events}. */
public abstract class AdHost {
    protected AdServerStub stub;
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port.
        stub = AdServerStub.start(0);
        AdRequestInvoker.getInstance().setServerUrl(stub.getBaseUrl() + "/ad");
        // Every data source reports a 20000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    @After
    public void stopServer() {
        stub.stop();
    }

    /** A listener that adds the name of each method called (with its first argument, if any) to events. */
    protected <T> T recorder(Class<T> type) {
        // The handler returns null, which fits listener methods that return void.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            events.add(args == null ? m.getName() : m.getName() + " " + args[0]);
            return null;
        }));
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 tries of 50 ms give the 10 s limit. Sleeping lets worker threads progress between
        // idles.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    protected static void idleFor(long ms) {
        // Advances the main looper's clock so delayed posts come due; 0 runs only what is already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
