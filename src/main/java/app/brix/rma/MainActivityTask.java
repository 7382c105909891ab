/*
 * Performs one operation on an activity, selected by kind, and returns its result as an Object so
 * it can serve as a Kotlin function value. Some kinds run directly on the calling thread. Others
 * hand a MainActivityAction to the UI thread or to the handler and return at once. Kind 2 instead
 * blocks the caller until the UI thread answers or a timeout passes. Any throwable, checked or
 * not, leaves invoke unchanged through sneakyThrow.
 */
package app.brix.rma;

import android.os.SystemClock;

import com.brix.player.MainActivity;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ui.UiQueryTask;
import util.KioskUtilsKt;

/** Callable bound to a {@link MainActivity}; {@code kind} selects what it does. */
public final class MainActivityTask implements Function0<Object> {
    public final MainActivity activity;
    public final int kind;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        try {
            boolean result = false;
            switch (kind) {
            case 0: {
                // The cache clear is posted without waiting; Unit is returned at once.
                activity.runOnUiThread(new MainActivityAction(activity, 2));
                return Unit.INSTANCE;
            }
            case 1: {
                // elapsedRealtime is read twice, so the field and the stored value can differ
                // slightly.
                activity.renderedAt = SystemClock.elapsedRealtime();
                KioskUtilsKt.writeTimestamp(activity, "kiosk-rendered", SystemClock.elapsedRealtime());
                return Unit.INSTANCE;
            }
            case 2: {
                if (activity.webView != null) {
                    // The capacity-one queue hands a single answer from the UI thread to this
                    // caller. The wait lasts at most 3000 ms, and a timeout, a null answer or a
                    // missing webView all return false.
                    ArrayBlockingQueue queue = new ArrayBlockingQueue<>(1);
                    activity.runOnUiThread(new UiQueryTask(3, activity, queue));
                    Boolean answer = (Boolean) queue.poll(3000L, TimeUnit.MILLISECONDS);
                    if (answer != null) {
                        result = answer;
                    }
                }
                return result;
            }
            case 3: {
                // Returns true only when the plane is already attached. Otherwise it schedules
                // attachment and returns false, so a caller must ask again to see it succeed.
                if (activity.videoPlaneAttached && activity.videoPlane != null) {
                    result = true;
                } else if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.handler.post(new MainActivityAction(activity, 3));
                }
                return result;
            }
            case 4: {
                return new ActivityController(activity);
            }
            case 5: {
                return new ActivityMonitor(activity);
            }
            case 6:
                // This is the rect that action 1 passes to the back handler when it shows the
                // prompt.
                return this.activity.captureRect;
            default: {
                // Any kind above 6 reconciles the overlay and player on the UI thread through
                // action 7.
                activity.runOnUiThread(new MainActivityAction(activity, 7));
                return Unit.INSTANCE;
            }
            }
        } catch (Throwable t) {
            // Rethrows checked exceptions (e.g. InterruptedException) unchanged.
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
