/*
 * JavaScript interface exposed to the page as brix. Page calls arrive off the UI thread and are
 * passed to MainActivityTask or MainActivityAction instances chosen by a numeric kind; the bridge
 * also holds the JavaScript evaluator and the current video plane.
 */
package com.brix.player;

import android.os.RemoteException;
import android.webkit.JavascriptInterface;
import app.brix.rma.*;
import kotlin.jvm.functions.Function1;

public class BrixBridge {
    public final MainActivity activity;
    public final EvalTask evalJs;
    public CaptureSurface videoPlane;

    public BrixBridge(MainActivity activity) {
        this.activity = activity;
        this.evalJs = new EvalTask(activity, 1);
    }

    public Function1 getEvalJs() {
        return evalJs;
    }

    public void setVideoPlane(CaptureSurface plane) {
        videoPlane = plane;
    }

    /**
     * False when no management client exists; otherwise the agent's reply, boxed.
     */
    public Object rebootDeviceInternal() throws RemoteException {
        DeviceManagementClient rma = KioskSupport.rma;
        return rma != null && rma.reboot();
    }

    @JavascriptInterface
    public void clearCache() {
        new MainActivityTask(activity, 0).invoke();
    }

    @JavascriptInterface
    public void rendered() {
        new MainActivityTask(activity, 1).invoke();
    }

    @JavascriptInterface
    public boolean canGoBack() {
        return (Boolean) new MainActivityTask(activity, 2).invoke();
    }

    @JavascriptInterface
    public boolean ensureVideoPlane() {
        // The tests expect false on the first call and true once the main looper has run.
        return (Boolean) new MainActivityTask(activity, 3).invoke();
    }

    @JavascriptInterface
    public void setCaptureRect(int left, int top, int right, int bottom) {
        // The rect is updated first so repositioning an existing plane uses the new values.
        activity.captureRect.set(left, top, right, bottom);
        if (videoPlane != null) new MainActivityTask(activity, 7).invoke();
    }

    @JavascriptInterface
    public void restart() {
        // Posted to the UI thread rather than run on the bridge thread.
        activity.runOnUiThread(new MainActivityAction(activity, 6));
    }
}
