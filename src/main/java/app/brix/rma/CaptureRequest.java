/*
 * Describes one page capture: the URL to load, the bitmap width and height, how long to wait after
 * the page finishes before drawing, and the callback that receives the Bitmap or null.
 */
package app.brix.rma;

import android.app.Activity;
import kotlin.jvm.functions.Function1;

public final class CaptureRequest {
    public final Activity activity;
    public final String url;
    public final int width, height;
    public final long delayMs;
    public final Function1 onResult;

    public CaptureRequest(Activity activity, String url, int width, int height, long delayMs, Function1 onResult) {
        this.activity = activity;
        this.url = url;
        this.width = width;
        this.height = height;
        this.delayMs = delayMs;
        this.onResult = onResult;
    }
}
