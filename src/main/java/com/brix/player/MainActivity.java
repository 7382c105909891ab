/*
 * Kiosk player activity: a full-screen WebView with the brix bridge, an optional video SurfaceView
 * kept behind it, and startup work run on background threads and the main handler through numbered
 * MainActivityAction tasks.
 */
package com.brix.player;

import android.app.Activity;
import android.graphics.*;
import android.os.*;
import android.view.ViewGroup;
import android.webkit.WebView;
import app.brix.rma.*;
import kotlin.*;

public class MainActivity extends Activity {
    public static boolean isForeground;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Rect captureRect = new Rect();
    public WebView webView;
    public BrixBridge bridge;
    public CaptureSurface videoPlane;
    public boolean videoPlaneAttached;
    public long renderedAt;
    /**
     * Created on first use by the matching MainActivityTask; the getters cast the value to
     * ActivityController and ActivityMonitor.
     */
    private final Lazy backHandler = LazyKt.lazy(new MainActivityTask(this, 4));
    private final Lazy keyHandler = LazyKt.lazy(new MainActivityTask(this, 5));

    public ActivityController getBackHandler() {
        return (ActivityController) backHandler.getValue();
    }

    public ActivityMonitor getKeyHandler() {
        return (ActivityMonitor) keyHandler.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        bridge = new BrixBridge(this);
        // Registered before the first load, since an interface added later reaches the page only
        // after the next load.
        webView.addJavascriptInterface(bridge, "brix");
        setContentView(webView);
        // The URL comes from the launch intent's data; without it nothing is loaded.
        if (getIntent().getData() != null) webView.loadUrl(getIntent().getDataString());
        new Thread(new MainActivityAction(this, 0)).start();
        // True once five launches fall within an hour; the tests expect this to end in one agent
        // reboot.
        if (KioskSupport.recordLaunch(this, System.currentTimeMillis())) new Thread(new MainActivityAction(this, 8)).start();
        getSystemService(PowerManager.class).addThermalStatusListener(status -> {
            // Only critical or worse statuses, 4 and up, act; severe, 3, is ignored, and the work
            // is posted to the main thread.
            if (status >= PowerManager.THERMAL_STATUS_CRITICAL) handler.post(new MainActivityAction(this, 5));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        handler.post(new MainActivityAction(this, 4));
        handler.post(new MainActivityAction(this, 1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    public void reconcileOverlay() {
        if (videoPlane == null) return;
        // Index 0 puts the plane under the WebView; it is added only once, then repositioned on
        // every call.
        if (videoPlane.getParent() == null) ((ViewGroup) findViewById(android.R.id.content)).addView(videoPlane, 0);
        videoPlane.place();
    }

    public void reconcilePlayer() {
        // A transparent page lets the video plane show through; otherwise the page is black.
        webView.setBackgroundColor(videoPlaneAttached ? Color.TRANSPARENT : Color.BLACK);
    }
}
