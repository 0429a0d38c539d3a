/*
 * Holds a reader's id, name, second-factor flag and connection type as an immutable value that can
 * be passed through a Parcel. Readers are built from a BLE peripheral handle or, through ForNfc,
 * from NFC data. Equality and hashing use the id alone, so a reader seen again under a new name
 * still matches the earlier one in sets and maps.
 */
package com.mellarel.security.mobileaccess;

import android.os.Parcel;

import java.util.Objects;

/**
 * An immutable, parcelable view of a reader.
 */
class DefaultReader implements ReaderAttributes {
    private final String mId;
    private final String mName;
    private final boolean mSecondFactorRequired;
    private final ConnectionType mConnectionType;

    DefaultReader(String id, String name, boolean secondFactorRequired, ConnectionType connectionType) {
        mId = id;
        mName = name;
        mSecondFactorRequired = secondFactorRequired;
        mConnectionType = connectionType;
    }

    /** A snapshot of a BLE reader as last advertised. */
    DefaultReader(PeripheralHandle handle) {
        // A handle with no reader parameters counts as not requiring a second factor.
        this(handle.getId(), handle.getName(),
                handle.getBluetoothReaderParameters() != null && handle.getBluetoothReaderParameters().isSecondFactorRequired(),
                ConnectionType.BLE);
    }

    static DefaultReader ForNfc(String id, String name, boolean secondFactorRequired) {
        return new DefaultReader(id, name, secondFactorRequired, ConnectionType.NFC);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isSecondFactorRequired() {
        return mSecondFactorRequired;
    }

    @Override
    public ConnectionType getConnectionType() {
        return mConnectionType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DefaultReader && Objects.equals(mId, ((DefaultReader) o).mId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mId);
    }

    @Override
    public String toString() {
        return "Reader(" + mName + ", " + mId + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR: id, name, the flag as 1 or 0, then
        // the type's enum name.
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeInt(mSecondFactorRequired ? 1 : 0);
        dest.writeString(mConnectionType.name());
    }

    public static final Creator<DefaultReader> CREATOR = new Creator<DefaultReader>() {
        @Override
        public DefaultReader createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, which keeps the reads in write order; an
            // unknown type name makes valueOf throw.
            return new DefaultReader(in.readString(), in.readString(), in.readInt() == 1, ConnectionType.valueOf(in.readString()));
        }

        @Override
        public DefaultReader[] newArray(int size) {
            return new DefaultReader[size];
        }
    };
}
