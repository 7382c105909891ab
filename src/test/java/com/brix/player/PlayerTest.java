/*
 * Robolectric tests of the player: each starts from the activity launched by StartExample with the
 * in-process agent bound, drives the bridge, WebView shadows and capture queue, and checks files,
 * JavaScript sent to the page and agent state. Timed steps advance the paused main looper
 * explicitly.
 */
package com.brix.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.net.Uri;
import android.os.*;
import android.view.ViewGroup;
import android.webkit.*;
import app.brix.rma.*;
import java.io.File;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class PlayerTest extends StartExample {
    final List<Object> results = new ArrayList<>();

    String read(String name) {
        File file = new File(app.getFilesDir(), name);
        // Null for a missing file, which lets tests wait for a history file to be deleted.
        return file.exists() ? kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8) : null;
    }

    @Test
    public void startLoadsThePageWithTheBridgeAndKeepsThePromptHidden() {
        assertEquals("http://127.0.0.1:8080/", page.getLastLoadedUrl());
        assertSame(player.bridge, page.getJavascriptInterface("brix"));
        assertNull(player.getBackHandler().current);
    }

    @Test
    public void pageCallsReachTheWebView() {
        player.bridge.clearCache();
        player.bridge.rendered();
        page.setCanGoBack(true);
        assertTrue(page.wasClearCacheCalled() && player.bridge.canGoBack());
        assertEquals("" + player.renderedAt, read("kiosk-rendered"));
    }

    @Test
    public void videoPlaneIsPlacedBehindThePage() {
        player.bridge.setCaptureRect(10, 20, 110, 220);
        // The plane is created by posted work, so the first call reports false and the second,
        // after idling, true.
        assertFalse(player.bridge.ensureVideoPlane());
        idleMainLooper();
        assertTrue(player.bridge.ensureVideoPlane());
        assertSame(player.bridge.videoPlane, ((ViewGroup) player.webView.getParent()).getChildAt(0));
        // Zero is Color.TRANSPARENT, so the attached plane shows through.
        assertEquals(0, page.getBackgroundColor());
        player.bridge.setCaptureRect(5, 0, 55, 60);
        // 55 minus 5 gives the width of 50.
        assertEquals(50, player.videoPlane.getLayoutParams().width);
        player.videoPlane.surfaceDestroyed(null);
        assertTrue(page.getLastEvaluatedJavascript().endsWith("__brixVideoPlane(false)"));
    }

    @Test
    public void aCriticalThermalStatusDegradesThePage() {
        ShadowPowerManager power = shadowOf(app.getSystemService(PowerManager.class));
        // Status 3 is below critical and must not reach the page; 4 is critical.
        power.setCurrentThermalStatus(3);
        idleMainLooper();
        assertNull(page.getLastEvaluatedJavascript());
        power.setCurrentThermalStatus(4);
        idleMainLooper();
        assertTrue(page.getLastEvaluatedJavascript().endsWith("__brixThermalDegrade(4)"));
    }

    @Test
    public void restartSchedulesTheRelaunchAndEndsTheProcess() {
        player.bridge.restart();
        assertEquals("" + Long.MAX_VALUE, read("kiosk-alive"));
        assertTrue(player.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNotNull(KioskSystemUtil.pendingRelaunchJob(app.getSystemService(android.app.job.JobScheduler.class)));
        Robolectric.setupService(RelaunchJobService.class).onStartJob(null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRelaunchStormRebootsThroughTheAgent() throws Exception {
        // The launch in @Before plus four relaunches make five within the hour, which triggers the
        // reboot; the launch history is then expected to be gone.
        for (int i = 1; i < 5; i++) relaunch();
        await(() -> agent.reboots == 1 && read("reboot-launch-history") == null);
        assertNotNull(read("reboot-history"));
    }

    @Test
    public void theProbeDropsAnotherServiceAndADeadBindingRebinds() throws Exception {
        DeviceManagementClient rma = KioskSupport.rma;
        // A Binder whose descriptor is not the agent's, so the probe clears it.
        rma.binder = new Binder("other");
        new DeviceProbeTask(rma, 5).run();
        assertNull(rma.binder);
        // A died binding is expected to rebind and restore the agent binder.
        shadowOf(app).getBoundServiceConnections().get(0).onBindingDied(null);
        await(() -> rma.binder == agent);
    }

    @Test
    public void wifiCredentialsReachTheAgent() throws Exception {
        // The credentials are passed as the args writer of call; RmaService reads them back and
        // answers true for a non-empty ssid.
        assertTrue(KioskSupport.rma.call(DeviceManagementClient.SET_WIFI, new WifiCredentials("lobby", "pw", "WPA2", true, 3)));
        assertEquals("WPA2 3", agent.network.securityType + " " + agent.network.securityLevel);
        // Without a binder reboot returns false and sends no transaction.
        KioskSupport.rma.binder = null;
        assertFalse(KioskSupport.rma.reboot());
    }

    @Test
    public void deletePrefsRemovesThePreferences() {
        app.getSharedPreferences("p", 0).edit().putInt("n", 2).commit();
        KioskSystemUtil.deletePrefs(app, "p");
        assertFalse(app.getSharedPreferences("p", 0).contains("n"));
    }

    WebView capture(String... urls) {
        // Each request is 40 by 30 with a 500 ms draw delay; results collects every delivered
        // value.
        for (String url : urls) PageCapture.pendingQueue.add(new CaptureRequest(player, url, 40, 30, 500L, results::add));
        PageCapture.processNext();
        // Returns child 0 of the content parent: the capture WebView while one is attached, else
        // the player's own WebView.
        return (WebView) ((ViewGroup) player.webView.getParent()).getChildAt(0);
    }

    static WebResourceRequest request(String url) {
        // A proxy request whose getUrl returns the given URL and whose other methods answer true,
        // so isForMainFrame is true.
        return (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : (Object) true);
    }

    @Test
    public void aFinishedPageIsDrawnAndStaysOnItsHost() {
        WebView view = capture("http://lan/a");
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A host other than lan is refused with status 502.
        assertEquals(502, client.shouldInterceptRequest(view, request("http://ads/x.js")).getStatusCode());
        client.onPageFinished(view, null);
        idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(30, ((android.graphics.Bitmap) results.get(0)).getHeight());
        assertTrue(shadowOf(view).wasDestroyCalled() && view.getParent() == null);
    }

    @Test
    public void aTimeoutALoadErrorOrAFinishingActivityEndsTheCaptureWithNothing() {
        capture("http://lan/a", "http://lan/b", "http://lan/c");
        // After 20.5 seconds the test expects the first capture to have ended and the second to be
        // loading.
        idleMainLooper(20_500, TimeUnit.MILLISECONDS);
        WebView view = capture();
        assertEquals("http://lan/b", shadowOf(view).getLastLoadedUrl());
        // Finishing the activity, then a main-frame error on b, ends the rest with null; the final
        // capture call finds no capture view left.
        player.finish();
        shadowOf(view).getWebViewClient().onReceivedError(view, request("http://lan/b"), null);
        assertEquals(Arrays.asList(null, null, null), results);
        assertSame(player.webView, capture());
    }
}
