/*
 * Runs one of several jobs bound to an activity, on whatever thread executes it, chosen by the
 * integer given at construction. The jobs are: kiosk support setup, a permission prompt, WebView
 * cache clearing, one-time video plane attachment, overlay and player reconciliation, a
 * thermal-degrade script call, a self-restart, or a privileged reboot. Most branches wrap their
 * work in a catch-all, so a failure is swallowed instead of reaching the caller. MainActivityTask
 * creates these actions and posts them with runOnUiThread or the activity's handler, so each code
 * must keep the meaning those call sites expect.
 */
package app.brix.rma;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.webkit.WebView;

import com.brix.player.BrixBridge;
import com.brix.player.MainActivity;

import java.io.File;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import util.KioskUtilsKt;

/** Runnable bound to a {@link MainActivity}; {@code action} selects what it does. */
public final class MainActivityAction implements Runnable {
    public final MainActivity activity;
    public final int action;

    public MainActivityAction(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Codes 0 to 7 each have a case; any other value falls to the default branch, which
        // attempts a device reboot.
        switch (action) {
        case 0: {
            Context ctx = this.activity;
            try {
                Context appCtx = ctx.getApplicationContext();
                KioskSupport.initialize(appCtx);
            } catch (Throwable ignored) {
                // best-effort; never crash the caller
            }
            break;
        }
        case 1: {
            try {
                // The prompt is considered only while the activity is alive and in the foreground,
                // and only when neither the back handler nor the key handler is currently showing
                // something.
                boolean shouldReopen = !activity.isFinishing() && !activity.isDestroyed()
                        && MainActivity.isForeground
                        && activity.getBackHandler().current == null
                        && activity.getKeyHandler().current == null;
                if (shouldReopen) {
                    RuntimeState state = KioskUtilsKt.permissionState(activity);
                    String manufacturer = Build.MANUFACTURER;
                    boolean isAmazon = "signageStick".equals("signageStick") || StringsKt.equals(manufacturer, "Amazon", true);
                    boolean suppressed = KioskUtilsKt.isPromptSuppressed(activity);
                    // The automatic prompt is allowed only while this stored count is below 3. For
                    // example, counts 0, 1 and 2 each allow a show and write the count plus one,
                    // so the third show leaves 3 and stops further automatic prompts.
                    int shows = KioskUtilsKt.autoShowCount(activity);
                    if (state == RuntimeState.MISSING && !isAmazon && !suppressed && shows < 3) {
                        try {
                            // The count is written before the prompt is shown, so a show that
                            // throws still uses up one of the automatic attempts.
                            activity.getSharedPreferences("brix-relaunch-permission", 0).edit()
                                    .putInt("autoShows", KioskUtilsKt.autoShowCount(activity) + 1).apply();
                        } catch (Throwable ignored) {
                            // counter persistence is best-effort; never gate the prompt on it
                        }
                        activity.getBackHandler().show(activity.captureRect, false);
                    }
                }
            } catch (Throwable ignored) {
                // must never crash the live kiosk session
            }
            break;
        }
        case 2: {
            try {
                WebView wv = activity.webView;
                if (wv != null) {
                    wv.clearCache(true);
                }
            } catch (Throwable ignored) {
                // cache clear is best-effort
            }
            break;
        }
        case 3: {
            try {
                // Attach the video plane only once.
                if (!activity.videoPlaneAttached && !activity.isFinishing() && !activity.isDestroyed()) {
                    CaptureSurface plane = new CaptureSurface(activity, new EvalTask(activity, 1), new MainActivityTask(activity, 6));
                    activity.videoPlane = plane;
                    BrixBridge bridge = activity.bridge;
                    bridge.setVideoPlane(plane);
                    activity.videoPlaneAttached = true;
                    // Both reconciles run after the plane is stored, so the overlay and the player
                    // see the newly attached plane.
                    activity.reconcileOverlay();
                    activity.reconcilePlayer();
                }
            } catch (Throwable ignored) {
                // must never crash the caller
            }
            break;
        }
        case 4: {
            activity.reconcileOverlay();
            activity.reconcilePlayer();
            break;
        }
        case 5: {
            try {
                BrixBridge bridge = activity.bridge;
                Function1 evalJs = bridge.getEvalJs();
                if (evalJs != null) {
                    // The guard in the script makes the call a no-op when the page has not defined
                    // the function.
                    evalJs.invoke("window.__brixThermalDegrade && window.__brixThermalDegrade(4)");
                }
            } catch (Throwable ignored) {
                // thermal-degrade is best-effort; never crash the caller
            }
            break;
        }
        case 6: {
            Activity ctx = this.activity;
            // The timestamp is written and the restart is prepared before finishing, because
            // killProcess ends the process and nothing after it runs.
            KioskUtilsKt.writeTimestamp(ctx, "kiosk-alive", Long.MAX_VALUE);
            KioskSupport.prepareRestart(ctx);
            ctx.finish();
            Process.killProcess(Process.myPid());
            break;
        }
        case 7: {
            activity.reconcileOverlay();
            activity.reconcilePlayer();
            break;
        }
        default: {
            Object maybeResult;
            try {
                BrixBridge bridge = activity.bridge;
                // The call yields either a Boolean or a Result.Failure typed as Object; a thrown
                // error is also turned into a Failure, so one check below covers both cases.
                maybeResult = bridge.rebootDeviceInternal();
            } catch (Throwable thrown) {
                maybeResult = new Result.Failure(thrown);
            }
            // Success requires a non-failure result that unboxes to true.
            boolean success = ((maybeResult instanceof Result.Failure) ? false : (Boolean) maybeResult);
            if (success) {
                try {
                    // Despite its name, this holds the current time, which becomes the newest
                    // entry in the reboot history.
                    long prevRebootCompleteMs = System.currentTimeMillis();
                    Context ctx = activity;
                    // The recent history is read relative to now, the current time is appended,
                    // and the list is stored back under "reboot-history"; then the launch-history
                    // file is removed.
                    KioskSupport.putHistory(ctx, "reboot-history",
                            CollectionsKt.plus(KioskSupport.recentRebootHistory(ctx, prevRebootCompleteMs), prevRebootCompleteMs));
                    new File(activity.getFilesDir(), "reboot-launch-history").delete();
                } catch (Throwable ignored) {
                    // diagnostic must never crash the caller
                }
            }
            // Only a failed or refused reboot reaches this diagnostic.
            if (!success) try {
                KioskSupport.reportDiagnostic(activity, "reboot-escalation-unavailable",
                        "relaunch storm but no privileged reboot path (not device-owner / no RMA); manual recovery needed",
                        "via=RebootEscalation", null);
            } catch (Throwable ignored) {
                // diagnostic must never crash the caller
            }
            break;
        }
        }
    }
}
