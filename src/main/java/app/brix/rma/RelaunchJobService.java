/*
 * Job that brings the player back: it starts MainActivity in a new task and reports the work as
 * done, with no retry when stopped.
 */
package app.brix.rma;

import android.app.job.*;
import android.content.Intent;
import com.brix.player.MainActivity;

public final class RelaunchJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
