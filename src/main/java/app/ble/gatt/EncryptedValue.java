package app.ble.gatt;

/** One stored key value: its IV and its MAC (each for the value it belongs to) under an encryption profile. */
public final class EncryptedValue {
    /** Which of the two stored values. */
    public enum Kind { FIRST, SECOND }

    private final String iv;
    private final Kind ivKind;
    private final String mac;
    private final Kind macKind;
    private final String profileId;

    public EncryptedValue(String iv, Kind ivKind, String mac, Kind macKind, String profileId) {
        this.iv = iv;
        this.ivKind = ivKind;
        this.mac = mac;
        this.macKind = macKind;
        this.profileId = profileId;
    }

    public String ivFor(Kind kind) {
        return kind == ivKind ? iv : null;
    }

    public String macFor(Kind kind) {
        return kind == macKind ? mac : null;
    }

    public String iv() {
        return iv;
    }

    public String mac() {
        return mac;
    }

    public String profileId() {
        return profileId;
    }
}
