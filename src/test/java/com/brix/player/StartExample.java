/*
 * Base for the player tests: before each test it resets the shared management client, routes
 * binding of the agent component to an in-process RmaService, and launches the player, waiting
 * until the agent binder is connected.
 */
package com.brix.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import app.brix.rma.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartExample {
    final android.app.Application app = RuntimeEnvironment.getApplication();
    final RmaService agent = new RmaService();
    MainActivity player;
    org.robolectric.shadows.ShadowWebView page;

    @Before
    public void launch() throws Exception {
        // KioskSupport.rma is static, so it is cleared so that the next initialize call creates a
        // new client.
        KioskSupport.rma = null;
        // bindService on the agent component then connects to this in-process binder.
        shadowOf(app).setComponentNameAndServiceForBindService(DeviceManagementClient.SERVICE, agent);
        relaunch();
    }

    void relaunch() throws Exception {
        // The url system property overrides the default page.
        Uri url = Uri.parse(System.getProperty("url", "http://127.0.0.1:8080/"));
        player = Robolectric.buildActivity(MainActivity.class, new Intent(null, url)).setup().get();
        page = shadowOf(player.webView);
        await(() -> KioskSupport.rma != null && KioskSupport.rma.binder != null);
    }

    static void await(BooleanSupplier done) throws Exception {
        // Polls up to 500 times, sleeping 10 ms and running posted main-looper work each round,
        // then fails with AssertionError.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        if (!done.getAsBoolean()) throw new AssertionError();
    }

    @Test
    public void start() {
        System.out.println("loaded " + page.getLastLoadedUrl() + ", agent bound: " + (KioskSupport.rma.binder != null));
    }
}
