/*
 * Client for the device management agent's binder service: bind connects to the fixed component,
 * and call sends one transaction over the current binder with the agent's interface token,
 * returning the agent's boolean reply. Fields are volatile so a value written on one thread is
 * seen by others.
 */
package app.brix.rma;

import android.content.*;
import android.os.*;
import kotlin.jvm.functions.Function1;

public final class DeviceManagementClient {
    public static final ComponentName SERVICE = new ComponentName("app.brix.rma", "app.brix.rma.RmaService");
    public static final String DESCRIPTOR = "app.brix.rma.IRma";
    /**
     * REBOOT is the first user transaction code and SET_WIFI the next.
     */
    public static final int REBOOT = IBinder.FIRST_CALL_TRANSACTION;
    public static final int SET_WIFI = REBOOT + 1;
    public final Context context;
    public volatile IBinder binder;
    public volatile boolean bound, destroyed;

    public DeviceManagementClient(Context context) {
        this.context = context;
    }

    public void bind() {
        bound = context.bindService(new Intent().setComponent(SERVICE),
                new RmaServiceConnection(this, context), Context.BIND_AUTO_CREATE);
    }

    /**
     * With no binder it returns false without sending anything; args, when given, writes the
     * request's fields after the token.
     */
    public boolean call(int code, Function1 args) throws RemoteException {
        IBinder service = binder;
        if (service == null) return false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (args != null) args.invoke(data);
            service.transact(code, data, reply, 0);
            // readException rethrows an exception the agent reported; otherwise a non-zero int
            // means success.
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean reboot() throws RemoteException {
        return call(REBOOT, null);
    }
}
