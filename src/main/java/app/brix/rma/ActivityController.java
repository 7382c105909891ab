/*
 * Shows and tracks the overlay-permission prompt for the main activity; current holds the open
 * dialog and is reset to null on dismissal, so callers can tell whether a prompt is showing.
 */
package app.brix.rma;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import com.brix.player.MainActivity;

public final class ActivityController {
    public final MainActivity activity;
    public AlertDialog current;

    public ActivityController(MainActivity activity) {
        this.activity = activity;
    }

    public void show(Rect area, boolean userInitiated) {
        // Settings opens the system overlay-permission screen for this package; Never stores the
        // suppressed flag that isPromptSuppressed reads, and is offered only when the prompt was
        // not user-initiated, because a null label leaves the neutral button out.
        current = new AlertDialog.Builder(activity)
                .setMessage("Allow display over other apps, so the kiosk can relaunch itself?")
                .setPositiveButton("Settings", (d, w) -> activity.startActivity(new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()))))
                .setNeutralButton(userInitiated ? null : "Never", (d, w) -> activity.getSharedPreferences(
                        "brix-relaunch-permission", 0).edit().putBoolean("suppressed", true).apply())
                .setNegativeButton("Later", null)
                .setOnDismissListener(d -> current = null)
                .create();
        // Top gravity plus a y offset of area.bottom puts the dialog just below the given rect;
        // the attributes are changed before show so the window opens there.
        current.getWindow().getAttributes().gravity = Gravity.TOP;
        current.getWindow().getAttributes().y = area.bottom;
        current.show();
    }
}
