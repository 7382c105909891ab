/*
 * Tracks a bound service for its owner client, setting or clearing the owner's binder and bound
 * fields as the system reports connection events. A successful connection starts a probe on a new
 * thread. A dead binding unbinds and, unless the owner is destroyed, starts a different probe on a
 * new thread. A plain disconnect only drops the binder.
 */
package app.brix.rma;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/** Bind-lifecycle callback for {@link DeviceManagementClient}. */
public final class RmaServiceConnection implements ServiceConnection {
    public final DeviceManagementClient owner;
    public final Context context;

    public RmaServiceConnection(DeviceManagementClient owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A connection that arrives after the owner is destroyed, or with a null binder, is
        // ignored.
        if (owner.destroyed || service == null) return;
        owner.binder = service;
        Log.i("KioskRMA", "bound to " + name);
        new Thread(new DeviceProbeTask(owner, 5)).start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // bound stays true here, in contrast to onBindingDied, relying on the system to reconnect
        // the same binding and call onServiceConnected again.
        owner.binder = null;
        Log.w("KioskRMA", "service disconnected: " + name + " (awaiting auto-reconnect)");
    }

    @Override
    public void onBindingDied(ComponentName name) {
        owner.binder = null;
        owner.bound = false;
        Log.w("KioskRMA", "binding died: " + name + " — rebinding");
        try {
            // The dead binding is released before the rebind probe starts; any failure to unbind
            // is ignored.
            context.unbindService(this);
        } catch (Throwable ignored) {}
        if (!owner.destroyed) new Thread(new DeviceProbeTask(owner, 6)).start();
    }
}
