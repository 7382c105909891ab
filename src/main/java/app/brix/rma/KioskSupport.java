/*
 * Static helpers for the kiosk process: one shared management client, a relaunch job, and small
 * timestamp history files in the app's files directory. Histories are stored one number per line
 * and read back filtered to the last hour.
 */
package app.brix.rma;

import android.app.job.*;
import android.content.*;
import android.util.Log;
import java.io.File;
import java.util.*;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public abstract class KioskSupport {
    public static DeviceManagementClient rma;

    /**
     * Synchronized and idempotent: only the first call creates and binds the client.
     */
    public static synchronized void initialize(Context app) {
        if (rma != null) return;
        rma = new DeviceManagementClient(app);
        rma.bind();
    }

    public static void prepareRestart(Context ctx) {
        JobScheduler js = ctx.getSystemService(JobScheduler.class);
        // Skips scheduling while a relaunch job is already pending; otherwise the job starts
        // RelaunchJobService no sooner than one second later.
        if (KioskSystemUtil.pendingRelaunchJob(js) != null) return;
        js.schedule(new JobInfo.Builder(4711, new ComponentName(ctx, RelaunchJobService.class))
                .setMinimumLatency(1000L).build());
    }

    public static void putHistory(Context ctx, String name, Collection times) {
        StringBuilder text = new StringBuilder();
        for (Object time : times) text.append(time).append('\n');
        FilesKt.writeText(new File(ctx.getFilesDir(), name), text.toString(), Charsets.UTF_8);
    }

    public static List<Long> recentRebootHistory(Context ctx, long now) {
        return lastHour(ctx, "reboot-history", now);
    }

    /**
     * Counts this launch with those of the past hour and rewrites the file; the fifth launch
     * within an hour returns true, for example four earlier ones plus now.
     */
    public static boolean recordLaunch(Context ctx, long now) {
        List<Long> launches = lastHour(ctx, "reboot-launch-history", now);
        launches.add(now);
        putHistory(ctx, "reboot-launch-history", launches);
        return launches.size() >= 5;
    }

    public static void reportDiagnostic(Context ctx, String event, String message, String detail, Throwable error) {
        Log.w("KioskDiag", event + ": " + message + " (" + detail + ")", error);
    }

    /**
     * Returns a new mutable list, empty when the file is missing; entries an hour old or older are
     * dropped, and a line that is not a number throws.
     */
    private static List<Long> lastHour(Context ctx, String name, long now) {
        File file = new File(ctx.getFilesDir(), name);
        List<Long> times = new ArrayList<>();
        if (!file.exists()) return times;
        for (String line : FilesKt.readLines(file, Charsets.UTF_8)) {
            long time = Long.parseLong(line);
            if (time > now - 3600_000L) times.add(time);
        }
        return times;
    }
}
