/*
 * Small preference and file helpers: overlay permission state, the prompt's suppressed flag and
 * auto-show count from the brix-relaunch-permission preferences, and timestamp files.
 */
package util;

import android.content.Context;
import android.provider.Settings;
import java.io.File;
import app.brix.rma.RuntimeState;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class KioskUtilsKt {
    public static RuntimeState permissionState(Context ctx) {
        return Settings.canDrawOverlays(ctx) ? RuntimeState.GRANTED : RuntimeState.MISSING;
    }

    public static boolean isPromptSuppressed(Context ctx) {
        return ctx.getSharedPreferences("brix-relaunch-permission", 0).getBoolean("suppressed", false);
    }

    /**
     * Zero when the count was never stored.
     */
    public static int autoShowCount(Context ctx) {
        return ctx.getSharedPreferences("brix-relaunch-permission", 0).getInt("autoShows", 0);
    }

    /**
     * Replaces the file's content with the decimal value, for example kiosk-alive holding
     * Long.MAX_VALUE after restart in the tests.
     */
    public static void writeTimestamp(Context ctx, String name, long value) {
        FilesKt.writeText(new File(ctx.getFilesDir(), name), Long.toString(value), Charsets.UTF_8);
    }
}
