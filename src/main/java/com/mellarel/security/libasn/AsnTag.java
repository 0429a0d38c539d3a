/*
 * Models the identifier of an ASN.1 object as one of four classes: universal, context, application
 * and private. Each class is a subclass that adds its universal type or number to the constructed
 * flag held here. AsnObject converts these to and from identifier bytes and compares them with
 * equals, so the shared UniversalTags instances and tags built by parsing match whenever their
 * fields match.
 */
package com.mellarel.security.libasn;

public abstract class AsnTag {
    private final boolean constructed;

    AsnTag(boolean constructed) {
        this.constructed = constructed;
    }

    public boolean isConstructed() {
        return constructed;
    }

    /**
     * Compares only the constructed flag. Each subclass's equals also requires the other object to
     * be of its own class and to have the same type or number.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (!(otherObj instanceof AsnTag)) {
            return false;
        }

        AsnTag other = (AsnTag) otherObj;
        return other.constructed == this.constructed;
    }

    /**
     * Stays consistent with equals, since equal tags share the constructed flag; the subclasses
     * mix their own field into this base value.
     */
    @Override
    public int hashCode() {
        return constructed ? 1 : 0;
    }

    /**
     * Shared instances of the universal tags that AsnObject builds and recognises with equals. All
     * are primitive except sequenceTag, which is constructed.
     */
    public static class UniversalTags {
        public static UniversalTag nullTag = new UniversalTag(false, AsnUniversalType.NULL);
        public static UniversalTag integerTag = new UniversalTag(false, AsnUniversalType.INTEGER);
        public static UniversalTag oidTag = new UniversalTag(false, AsnUniversalType.OBJECT_IDENTIFIER);
        public static UniversalTag ia5StringTag = new UniversalTag(false, AsnUniversalType.IA5_STRING);
        public static UniversalTag printableStringTag = new UniversalTag(false, AsnUniversalType.PRINTABLE_STRING);
        public static UniversalTag utf8StringTag = new UniversalTag(false, AsnUniversalType.UTF8_STRING);
        public static UniversalTag bitStringTag = new UniversalTag(false, AsnUniversalType.BIT_STRING);
        public static UniversalTag utcTimeTag = new UniversalTag(false, AsnUniversalType.UTC_TIME);
        public static UniversalTag generalizedTimeTag = new UniversalTag(false, AsnUniversalType.GENERALIZED_TIME);
        public static UniversalTag sequenceTag = new UniversalTag(true, AsnUniversalType.SEQUENCE);
    }

    public static class UniversalTag extends AsnTag {
        private final AsnUniversalType universalType;

        public UniversalTag(boolean constructed, AsnUniversalType universalType) {
            super(constructed);
            this.universalType = universalType;
        }

        public AsnUniversalType getUniversalType() {
            return universalType;
        }

        /**
         * Compares types by identity with ==, so two tags match only when they hold the same
         * AsnUniversalType instance.
         */
        @Override
        public boolean equals(Object otherObj) {
            return super.equals(otherObj) &&
                    otherObj instanceof UniversalTag &&
                    ((UniversalTag)otherObj).universalType == this.universalType;
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + (universalType == null ? 0 : universalType.hashCode());
        }
    }

    /**
     * A context-class tag; number is the value ORed into the identifier byte, and parseTag fills
     * it from the byte's remaining low bits.
     */
    public static class ContextTag extends AsnTag {
        private final byte number;

        public ContextTag(boolean constructed, byte number) {
            super(constructed);
            this.number = number;
        }

        public byte getNumber() { return number; }

        @Override
        public boolean equals(Object otherObj) {
            return super.equals(otherObj) &&
                    otherObj instanceof ContextTag &&
                    ((ContextTag)otherObj).number == this.number;
        }

        @Override
        public int hashCode() {
            // number is a byte and may be negative; it is added as is, which keeps equal tags
            // hashing equally.
            return 31 * super.hashCode() + number;
        }
    }

    /**
     * Has the same shape as ContextTag, for the application class (0x40).
     */
    public static class ApplicationTag extends AsnTag {
        private final byte number;

        public ApplicationTag(boolean constructed, byte number) {
            super(constructed);
            this.number = number;
        }

        public byte getNumber() { return number; }

        @Override
        public boolean equals(Object otherObj) {
            return super.equals(otherObj) &&
                    otherObj instanceof ApplicationTag &&
                    ((ApplicationTag)otherObj).number == this.number;
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + number;
        }
    }

    /**
     * Has the same shape as ContextTag, for the private class (0xC0).
     */
    public static class PrivateTag extends AsnTag {
        private final byte number;

        public PrivateTag(boolean constructed, byte number) {
            super(constructed);
            this.number = number;
        }

        public byte getNumber() { return number; }

        @Override
        public boolean equals(Object otherObj) {
            return super.equals(otherObj) &&
                    otherObj instanceof PrivateTag &&
                    ((PrivateTag)otherObj).number == this.number;
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + number;
        }
    }
}
