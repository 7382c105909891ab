/*
 * Holds Wi-Fi network settings and, when invoked with a Parcel, writes them into it in a fixed
 * order, so it can be passed wherever a function taking a parcel is expected.
 */
package app.brix.rma;

import android.os.Parcel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Network credentials that can be written into a {@link Parcel}. */
public final class WifiCredentials implements Function1<Object, Object> {
    public final String ssid;
    public final String password;
    public final String securityType;
    public final boolean hidden;
    public final int securityLevel;

    public WifiCredentials(final String ssid, final String password, final String securityType,
                           final boolean hidden, final int securityLevel) {
        this.ssid = ssid;
        this.password = password;
        this.securityType = securityType;
        this.hidden = hidden;
        this.securityLevel = securityLevel;
    }

    /** Writes these credentials into the given parcel. */
    @Override
    public final Object invoke(final Object dest) {
        final Parcel parcel = (Parcel) dest;
        // A leading 1 and a trailing null string surround the fields. A reader must take seven
        // values in this exact order: one int, three strings, two ints, then one string.
        parcel.writeInt(1);
        parcel.writeString(ssid);
        parcel.writeString(password);
        parcel.writeString(securityType);
        // The boolean is written as an int, 1 for hidden and 0 otherwise.
        parcel.writeInt(hidden ? 1 : 0);
        parcel.writeInt(securityLevel);
        parcel.writeString(null);
        return Unit.INSTANCE;
    }
}
