/*
 * Background check on the management binding: kind 5 verifies that the bound binder reports the
 * agent's descriptor and drops it otherwise; any other kind rebinds unless the client was
 * destroyed.
 */
package app.brix.rma;

import android.util.Log;

public final class DeviceProbeTask implements Runnable {
    public final DeviceManagementClient owner;
    public final int kind;

    public DeviceProbeTask(DeviceManagementClient owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 5) {
            if (!owner.destroyed) owner.bind();
            return;
        }
        // A failing call, including on a null or dead binder, leaves descriptor null, which also
        // clears the binder.
        String descriptor = null;
        try {
            descriptor = owner.binder.getInterfaceDescriptor();
        } catch (Throwable ignored) {}
        if (!DeviceManagementClient.DESCRIPTOR.equals(descriptor)) {
            Log.w("KioskRMA", "not the management agent: " + descriptor);
            owner.binder = null;
        }
    }
}
