/*
 * Holds the main activity and one untyped current value, with no behavior of its own.
 */
package app.brix.rma;

import com.brix.player.MainActivity;

public final class ActivityMonitor {
    public final MainActivity activity;
    public Object current;

    public ActivityMonitor(MainActivity activity) {
        this.activity = activity;
    }
}
