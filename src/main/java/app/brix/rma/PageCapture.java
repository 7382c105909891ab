/*
 * Runs queued page captures one at a time in a fresh WebView added as the first child of the
 * activity's content root. processNext takes the next request and builds a view sized to that
 * request. It then routes both the web view client and a delayed timeout through one cleanup
 * object, which shares a completion flag and the view reference with the client. The static
 * capturing flag and the pending queue are shared by every request.
 */
package app.brix.rma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;

public abstract class PageCapture {
    /**
     * processNext sets this and refuses to dequeue while it is true, so the queue advances only
     * after it is cleared when a capture ends.
     */
    public static boolean capturing;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * FIFO queue of CaptureRequest objects, raw-typed and cast on poll.
     */
    public static final ArrayDeque pendingQueue = new ArrayDeque<>();

    /** Starts the next queued capture, unless one is already running. */
    public static void processNext() {
        if (capturing) return;
        CaptureRequest req = (CaptureRequest) pendingQueue.poll();
        if (req == null) return;
        capturing = true;
        ActionCallback cb = new ActionCallback(0, req);
        Activity activity = req.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            // Early exits still deliver a null result, so the dequeued request is answered rather
            // than dropped.
            cb.deliver(null);
            return;
        }
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        if (root == null) {
            cb.deliver(null);
            return;
        }
        final Ref.ObjectRef viewRef = new Ref.ObjectRef();
        // The flag and the view reference are shared by the client and the cleanup.
        final Ref.BooleanRef ref = new Ref.BooleanRef();
        final CaptureCleanup finish = new CaptureCleanup(ref, viewRef, cb, root, 1);
        WebView view;
        try {
            view = new WebView(activity);
        } catch (Throwable t) {
            Log.w("LanPageCapture", "WebView create failed: " + t);
            cb.deliver(null);
            return;
        }
        viewRef.element = view;
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        // The capture view is kept out of focus traversal and out of the accessibility tree.
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File and content URLs are blocked for the loaded page.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        view.setWebViewClient(new PageWebViewClient(ref, req, view, finish));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(req.width, req.height);
        // Index 0 places the view first among the root's children, beneath its siblings in drawing
        // order.
        root.addView(view, 0, lp);
        // Safety timeout in case the page never finishes loading.
        mainHandler.postDelayed(new TaskRunner(2, finish), req.delayMs + 20000L);
        view.loadUrl(req.url);
    }

    /**
     * Builds a 502 "Refused" plain-text response with no headers and an empty body. A new stream
     * is created on each call, since a stream can be read only once.
     */
    public static WebResourceResponse refusedResponse() {
        return new WebResourceResponse("text/plain", "utf-8", 502, "Refused",
                MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
    }
}
