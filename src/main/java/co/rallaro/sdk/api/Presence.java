/*
 * Joins the data the server resolved for a fixture with transient BLE and session state, and
 * offers lookups over grants and commands. Server data (target, grants, commands, expiry, flags)
 * arrives by field assignment, and the live fields such as state, range and rssi are public and
 * mutable. A Parcel carries only part of the object: id, cacheKey, target, expiry, the state and
 * range sets, rssi, four flags and four strings. Grants, commands, health, tokens and session
 * results are not written to it. The expiry and age helpers read System.currentTimeMillis, so
 * their answers change as time passes.
 */
package co.rallaro.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;
import co.rallaro.sdk.services.ChapIntentFeedback;
import co.rallaro.sdk.services.ChapRequest;
import co.rallaro.sdk.services.ChapResponseFeedback;
import co.rallaro.sdk.services.SessionResult;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A fixture the phone is near (or was), as the server resolved it: its target (the fixture), the
 * grants and commands the user has for it, and what the phone saw of it over BLE. It is cached and
 * expires with its grants.
 */
public class Presence implements Parcelable {
    public enum State {
        ENTERED,
        EXITED
    }

    /** How near the fixture is, by signal strength. */
    public enum Range {
        IMMEDIATE(-60),
        NEAR(-80),
        /**
         * FAR's Integer.MIN_VALUE threshold accepts any int, so every reading gets a range.
         */
        FAR(Integer.MIN_VALUE);

        public final int minRssi;

        Range(int minRssi) {
            this.minRssi = minRssi;
        }

        /**
         * Scans values() in declaration order and returns the first range whose minRssi the
         * reading reaches. For example, -60 gives IMMEDIATE because the boundary is inclusive, -61
         * gives NEAR and -81 gives FAR.
         */
        public static Range fromRssi(int rssi) {
            for (Range range : values()) {
                if (rssi >= range.minRssi) {
                    return range;
                }
            }
            return FAR;
        }
    }

    public enum BluetoothState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        WRITING,
        WRITE_SUCCESS,
        WRITE_ERROR
    }

    /** The fixture this presence stands for. */
    public static class Target {
        public String id;
        public Name name;
        public String orgId;
        public String cardId;
    }

    /** What the fixture reports of itself. */
    public static class Status {
        public String hardwareName;
    }

    public String id;
    public String cacheKey;
    public Target target;
    public Status status;
    public Date expiresAt;
    public Date createdAt;
    public boolean admin;
    public boolean owner;
    public boolean unprovisioned;
    public boolean notFound;
    public List<Grant> grants;
    public List<Command> commands;
    public List<Presence> next;
    public PresenceHealth health;

    // What the phone sees now; not part of the server's JSON nor of the cached copy.
    public transient EnumSet<State> state = EnumSet.noneOf(State.class);
    public transient EnumSet<Range> range = EnumSet.noneOf(Range.class);
    public int rssi;
    public String bluetoothState;
    public String currentEvent;
    public String sessionState;
    public String sessionInfo;
    /**
     * Starts as an empty list; the Parcel constructor does not fill it, so a parceled copy has it
     * empty.
     */
    public List<String> sessionAddresses = new ArrayList<>();
    public String lastKnownMacAddress;
    public String lastNonceRead;
    public Date lastNonceCreatedAt;
    /**
     * Epoch milliseconds; 0 means never refreshed, and timeSinceLastRefreshed reports that as
     * Long.MAX_VALUE.
     */
    public long refreshedAt;
    /**
     * Epoch milliseconds; 0 means never prefetched, and timeSinceLastPrefetched reports that as
     * Long.MAX_VALUE.
     */
    public long lastPrefetchedAt;
    public long autoTokensRefreshedAt;
    public SessionResult autoResult;
    public SessionResult result;
    public CommandToken lastSuccessfulAutoCommand;
    public CommandToken lastChallengeAutoCommand;
    public ChapRequest chapRequest;
    public ChapResponseFeedback chapResponseFeedback;
    public ChapIntentFeedback chapIntentFeedback;
    public String chapDebugInfo;

    /**
     * Leaves every field null, false or 0 except state, range and sessionAddresses, which their
     * initializers create.
     */
    public Presence() {
    }

    /** A presence known only by its id so far, until the server resolves it: its target is named by that id. */
    public Presence(String id, Date expiresAt) {
        this.id = id;
        this.cacheKey = id;
        this.expiresAt = expiresAt;
        this.target = new Target();
        this.target.id = id;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A change to one method must
     * be made to the other as well, or every later field is misread.
     */
    protected Presence(Parcel in) {
        id = in.readString();
        cacheKey = in.readString();
        // A 1 means target fields follow; any other value leaves target null, and no target
        // strings are read.
        if (in.readInt() == 1) {
            target = new Target();
            target.id = in.readString();
            String name = in.readString();
            // A null string becomes a null Name, which matches the null that writeToParcel writes
            // for a missing name.
            target.name = name != null ? new Name(name) : null;
            target.orgId = in.readString();
            target.cardId = in.readString();
        }
        long expires = in.readLong();
        // A stored 0 is read back as no expiry (null).
        expiresAt = expires != 0 ? new Date(expires) : null;
        // Reads a count, then that many ordinals; the ordinals index values(), so the enum order
        // must be the same for writer and reader.
        for (int i = in.readInt(); i > 0; i--) {
            state.add(State.values()[in.readInt()]);
        }
        for (int i = in.readInt(); i > 0; i--) {
            range.add(Range.values()[in.readInt()]);
        }
        rssi = in.readInt();
        // Booleans travel as ints: 1 is true and any other value reads as false.
        notFound = in.readInt() == 1;
        admin = in.readInt() == 1;
        owner = in.readInt() == 1;
        unprovisioned = in.readInt() == 1;
        bluetoothState = in.readString();
        currentEvent = in.readString();
        sessionState = in.readString();
        lastKnownMacAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cacheKey);
        // Writes a 1 or 0 marker before the target's fields so that the reader knows whether to
        // read them.
        dest.writeInt(target != null ? 1 : 0);
        if (target != null) {
            dest.writeString(target.id);
            // Flattens the Name to its string; it writes null when the Name or its string is
            // missing.
            dest.writeString(target.name != null ? target.name.name : null);
            dest.writeString(target.orgId);
            dest.writeString(target.cardId);
        }
        // A null expiry is written as 0.
        dest.writeLong(expiresAt != null ? expiresAt.getTime() : 0);
        // Writes each set's size and then each member's ordinal, the form the Parcel constructor
        // reads back.
        dest.writeInt(state.size());
        for (State s : state) {
            dest.writeInt(s.ordinal());
        }
        dest.writeInt(range.size());
        for (Range r : range) {
            dest.writeInt(r.ordinal());
        }
        dest.writeInt(rssi);
        dest.writeInt(notFound ? 1 : 0);
        dest.writeInt(admin ? 1 : 0);
        dest.writeInt(owner ? 1 : 0);
        dest.writeInt(unprovisioned ? 1 : 0);
        dest.writeString(bluetoothState);
        dest.writeString(currentEvent);
        dest.writeString(sessionState);
        dest.writeString(lastKnownMacAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Presence> CREATOR = new Creator<Presence>() {
        @Override
        public Presence createFromParcel(Parcel in) {
            return new Presence(in);
        }

        @Override
        public Presence[] newArray(int size) {
            return new Presence[size];
        }
    };

    public String getId() {
        return id;
    }

    /** The fixture's name, or its id when it has none. */
    public String name() {
        // Falls back from the target's name to the target's id and then to the presence's own id.
        // For example, a target with id "f1" and no name gives "f1", and a null target gives id.
        if (target != null && target.name != null && target.name.name != null) {
            return target.name.name;
        }
        return target != null && target.id != null ? target.id : id;
    }

    public Date expiresAt() {
        return expiresAt;
    }

    /** Milliseconds left until the presence expires; 0 once it has. */
    public long expiresIn() {
        // A null expiry also gives 0, and the clamp keeps a past expiry from going negative.
        return expiresAt == null ? 0 : Math.max(0, expiresAt.getTime() - System.currentTimeMillis());
    }

    public String expiresInBreakdown() {
        // Counts whole minutes, truncated. For example, 5,430,000 ms is 90 minutes and shows as
        // "1h 30m", with the minutes padded to two digits.
        long minutes = expiresIn() / 60_000;
        return String.format(Locale.US, "%dh %02dm", minutes / 60, minutes % 60);
    }

    public boolean isExpired() {
        // A null expiry counts as expired, and so does an expiry equal to the current time.
        return expiresAt == null || expiresAt.getTime() <= System.currentTimeMillis();
    }

    public long timeSinceLastRefreshed() {
        // Returns whole minutes, not milliseconds; a refresh 150,000 ms ago gives 2. A
        // never-refreshed presence gives Long.MAX_VALUE, so it compares as the oldest.
        return refreshedAt == 0 ? Long.MAX_VALUE : (System.currentTimeMillis() - refreshedAt) / 60_000;
    }

    public long timeSinceLastPrefetched() {
        return lastPrefetchedAt == 0 ? Long.MAX_VALUE : (System.currentTimeMillis() - lastPrefetchedAt) / 60_000;
    }

    public boolean hasGrants() {
        // Both a null list and an empty list count as no grants.
        return grants != null && !grants.isEmpty();
    }

    /** The grant in force now: the first that has not expired, else the first. */
    public Grant getCurrentGrant() {
        if (!hasGrants()) {
            return null;
        }
        // Skips null entries. If no entry passes, it returns grants.get(0), which may itself be
        // null or expired, so callers still need to check it.
        for (Grant grant : grants) {
            if (grant != null && !grant.isExpired()) {
                return grant;
            }
        }
        return grants.get(0);
    }

    /**
     * Only UNLOCK_AUTO is told apart: any other string, UNLOCK included, checks the manual unlock
     * capability. It returns the first non-null grant whose chosen capability is non-null.
     */
    private Grant grantWith(String capability) {
        if (grants != null) {
            for (Grant grant : grants) {
                if (grant == null) {
                    continue;
                }
                Capability c = Grant.UNLOCK_AUTO.equals(capability) ? grant.getUnlockAutoCapability() : grant.getUnlockManualCapability();
                if (c != null) {
                    return grant;
                }
            }
        }
        return null;
    }

    public Grant getUnlockManualGrant() {
        return grantWith(Grant.UNLOCK);
    }

    public Grant getUnlockAutoGrant() {
        return grantWith(Grant.UNLOCK_AUTO);
    }

    public boolean hasUnlockManualCapabilities() {
        return getUnlockManualGrant() != null;
    }

    public boolean hasUnlockAutoCapabilities() {
        return getUnlockAutoGrant() != null;
    }

    public Command getCommand(String commandId) {
        // A null commandId or a null list gives null, and when ids repeat the first match wins.
        if (commands != null && commandId != null) {
            for (Command command : commands) {
                if (command != null && commandId.equals(command.id)) {
                    return command;
                }
            }
        }
        return null;
    }

    public Command getAutoCommand() {
        return getCommand(Command.COMMAND_UNLOCK_AUTO);
    }

    /** Adds the command unless one with its id is there already. */
    public void addCommand(Command command) {
        if (commands == null) {
            commands = new ArrayList<>();
        }
        // The id check keeps at most one command per id; command must be non-null because its id
        // is read.
        if (getCommand(command.id) == null) {
            commands.add(command);
        }
    }

    /** Drops the commands that need a token and have none left. */
    public void removeEmptyCommands() {
        if (commands == null) {
            return;
        }
        // Removes through the iterator so that the list can shrink during the loop without a
        // ConcurrentModificationException; null entries are dropped too.
        Iterator<Command> iterator = commands.iterator();
        while (iterator.hasNext()) {
            Command command = iterator.next();
            if (command == null || (command.requiresToken() && (command.tokens == null || command.tokens.isEmpty()))) {
                iterator.remove();
            }
        }
    }

    public void resetLastAutoCommand() {
        lastSuccessfulAutoCommand = null;
        lastChallengeAutoCommand = null;
    }

    @Override
    public String toString() {
        return "Presence(id=" + id + ", name=" + name() + ", state=" + state + ", range=" + range + ", rssi=" + rssi + ")";
    }
}
