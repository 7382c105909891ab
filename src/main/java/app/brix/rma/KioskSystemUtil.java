package app.brix.rma;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

public abstract class KioskSystemUtil {
    /** Returns the pending job with id 4711, or null if none is pending. */
    public static JobInfo pendingRelaunchJob(JobScheduler jobScheduler) {
        return jobScheduler.getPendingJob(4711);
    }

    public static void deletePrefs(Context ctx, String PREF_NAME) {
        ctx.deleteSharedPreferences(PREF_NAME);
    }
}
