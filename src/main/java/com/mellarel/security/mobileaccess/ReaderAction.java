/*
 * A reader action identified by a signed byte id and a name, passable between Android components
 * as a Parcelable. create reads one from a TLV node. getType maps ids -1 to 9 to named types and
 * every other id to OUTPUT. The resolve methods build the payloads for challenge and command
 * messages. Request access sends a plain user-id TLV, while every other action wraps the user id
 * together with its own id in an override-request TLV.
 */
package com.mellarel.security.mobileaccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellarel.security.libtlv.TlvNode;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Represents an action that can be performed on a reader.
 *
 * Request access and enumerate use the IDs -1 and 0 respectively.
 */
public class ReaderAction implements Parcelable
{
    /**
     * Request access action.
     */
    public static final ReaderAction requestAccess = new ReaderAction( (byte) -1, "Request Access" );

    /**
     * Enumerate request action.
     */
    public static final ReaderAction enumerate = new ReaderAction( (byte) 0, "Enumerate" );

    private final byte mId;

    private final String mName;


    public ReaderAction( byte id, String name )
    {
        mId = id;
        mName = name;
    }

    /**
     * Returns null when the override-id value is empty, so callers must skip null results. Only
     * the first byte of the id value is used, and a missing name becomes "Unknown".
     */
    static ReaderAction create( TlvNode<FidoTag> rootNode )
    {
        TlvNode idNode = rootNode.findChild( FidoTag.CUSTOM_OVERRIDE_ID );
        byte[] idBytes = idNode.getValueBytes();

        if ( idBytes == null || idBytes.length == 0 )
        {
            // Without an override ID, skip over this reader action
            return null;
        }

        TlvNode nameNode = rootNode.findChild( FidoTag.CUSTOM_OVERRIDE_NAME );
        String name = nameNode.getString();
        if ( name == null )
        {
            name = "Unknown";
        }

        return new ReaderAction( idBytes[0], name );
    }

    /**
     * The reader action ID.
     */
    public byte getId()
    {
        return mId;
    }

    /**
     * The name of this reader action.
     *
     * @return reader action name
     */
    public String getName()
    {
        return mName;
    }

    /**
     * The type of this action.
     *
     * @return action type
     */
    public ReaderActionType getType()
    {
        switch ( mId )
        {
            case -1:
                return ReaderActionType.REQUEST_ACCESS;
            case 0:
                return ReaderActionType.ENUMERATE;
            case 1:
                return ReaderActionType.ARM;
            case 2:
                return ReaderActionType.DISARM;
            case 3:
                return ReaderActionType.MODE1;
            case 4:
                return ReaderActionType.MODE2;
            case 5:
                return ReaderActionType.SCHEDULE;
            case 6:
                return ReaderActionType.ARM_MODE1;
            case 7:
                return ReaderActionType.ARM_MODE2;
            case 8:
                return ReaderActionType.DISARM_MODE1;
            case 9:
                return ReaderActionType.DISARM_MODE2;
            default:
                return ReaderActionType.OUTPUT;
        }
    }

    /**
     * Request access yields an empty array and enumerate yields one zero byte. Every other type
     * yields the id TLV followed directly by the name TLV, with the name encoded as UTF-8.
     */
    byte[] resolveChallengeBytes( byte[] challenge )
    {
        switch ( getType() )
        {
            case REQUEST_ACCESS:
                return new byte[0];
            case ENUMERATE:
                return new byte[] { 0 };
            default:
                byte[] name = mName.getBytes( StandardCharsets.UTF_8 );
                byte[] idTlvBytes = FidoTag.create( FidoTag.CUSTOM_OVERRIDE_ID, new byte[] { mId } ).toBytes();
                byte[] nameTlvBytes = FidoTag.create( FidoTag.CUSTOM_OVERRIDE_NAME, name ).toBytes();
                byte[] result = new byte[idTlvBytes.length + nameTlvBytes.length];
                System.arraycopy( idTlvBytes, 0, result, 0, idTlvBytes.length );
                System.arraycopy( nameTlvBytes, 0, result, idTlvBytes.length, nameTlvBytes.length );
                return result;
        }
    }

    /**
     * For request access the command is only the user-id TLV. For an action with id 3, the user-id
     * TLV and an override-id TLV holding byte 3 are nested inside one override-request TLV.
     */
    byte[] resolveCommandBytes( byte[] cmd )
    {
        if ( getType() == ReaderActionType.REQUEST_ACCESS )
        {
            return FidoTag.create( FidoTag.CUSTOM_USER_ID, cmd ).toBytes();
        }
        else
        {
            return FidoTag.create(
                    FidoTag.CUSTOM_OVERRIDE_REQUEST,
                    FidoTag.create( FidoTag.CUSTOM_USER_ID, cmd ),
                    FidoTag.create( FidoTag.CUSTOM_OVERRIDE_ID, new byte[] { mId } )
            ).toBytes();
        }
    }

    @Override
    public String toString()
    {
        // Locale.US keeps the output independent of the device locale. %d prints the byte as
        // signed, so request access shows id=-1.
        return String.format( Locale.US, "ReaderAction id=%d name=%s", mId, mName );
    }

    // region Parcelable

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel out, int flags )
    {
        // Written as the id byte and then the name, the same order the Parcel constructor reads
        // them back in.
        out.writeByte( mId );
        out.writeString( mName );
    }

    public static final Creator<ReaderAction> CREATOR = new Creator<ReaderAction>()
    {
        @Override
        public ReaderAction createFromParcel( Parcel in )
        {
            return new ReaderAction( in );
        }

        @Override
        public ReaderAction[] newArray( int size )
        {
            return new ReaderAction[size];
        }
    };

    protected ReaderAction( Parcel in )
    {
        mId = in.readByte();
        String name = in.readString();
        // A null name means the parcel did not hold a valid ReaderAction, so unparcelling fails
        // hard instead of creating one without a name.
        if ( name == null )
        {
            throw new FatalError("Can't unparcel a ReaderAction");
        }
        mName = name;
    }

    // endregion
}
