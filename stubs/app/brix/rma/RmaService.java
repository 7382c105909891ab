// Stand-in for the device's management agent app: records reboot and Wi-Fi requests, does neither.
package app.brix.rma;

import android.os.*;

public class RmaService extends Binder {
    public volatile int reboots;
    public volatile WifiCredentials network;

    public RmaService() {
        attachInterface(null, DeviceManagementClient.DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(DeviceManagementClient.DESCRIPTOR);
        if (code == DeviceManagementClient.REBOOT) {
            reboots++;
        } else if (data.readInt() != 0) {
            network = new WifiCredentials(data.readString(), data.readString(), data.readString(),
                    data.readInt() != 0, data.readInt());
        }
        reply.writeNoException();
        reply.writeInt(code == DeviceManagementClient.REBOOT || !network.ssid.isEmpty() ? 1 : 0);
        return true;
    }
}
