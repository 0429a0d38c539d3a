/*
 * Each constant parses its UUID string once, when its enum class loads. Each fromUuid looks a
 * value back up with a linear scan over values() and returns null when nothing matches.
 */
package co.rallaro.sdk.services;

import java.util.UUID;

/**
 * The SDK's BLE numbers: its company id in manufacturer data, and the UUIDs of the services,
 * characteristics and descriptors that fixtures and phones expose.
 */
public final class AssignedNumbers {
    /**
     * An int, though BLE company identifiers are 16-bit values in manufacturer-specific data.
     */
    public static final int COMPANY_ID = 0x0a5e;

    private AssignedNumbers() {
    }

    public enum Service {
        FIXED("7f100101-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        LEGACY_FIXED("7f100102-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        ROAMING("7f100103-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        LEGACY_ROAMING("7f100104-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        DEVICE_ADMIN("7f100105-5a2e-4b8c-9c1d-3f6e0a7b8c9d");

        public final UUID uuid;

        Service(String uuid) {
            // UUID.fromString throws IllegalArgumentException on a malformed string, which would
            // fail initialisation of the whole enum.
            this.uuid = UUID.fromString(uuid);
        }

        /** The service with this UUID, or null for one the SDK does not know. */
        public static Service fromUuid(UUID uuid) {
            // values() copies the array on each call; with five entries the scan stays cheap. A
            // null uuid returns null, since equals(null) is false.
            for (Service service : values()) {
                if (service.uuid.equals(uuid)) {
                    return service;
                }
            }
            return null;
        }
    }

    public enum Characteristic {
        NONCE("7f100201-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        COMMAND("7f100202-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        CHALLENGE("7f100203-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        ROAMING("7f100204-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        HEALTH("7f100205-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        HEALTH_KIOSK("7f100206-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        MODEL("7f100207-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        HW_VER("7f100208-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        FW_VER("7f100209-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        SW_VER("7f10020a-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        DIAGNOSTIC("7f10020b-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        ADMIN_OTA_DATA("7f10020c-5a2e-4b8c-9c1d-3f6e0a7b8c9d"),
        L2CAP("7f10020d-5a2e-4b8c-9c1d-3f6e0a7b8c9d");

        public final UUID uuid;

        Characteristic(String uuid) {
            this.uuid = UUID.fromString(uuid);
        }

        /** The characteristic with this UUID, or null for one the SDK does not know. */
        public static Characteristic fromUuid(UUID uuid) {
            // Works the same way as Service.fromUuid. A service UUID finds nothing here, because
            // the service and characteristic sets share no value.
            for (Characteristic characteristic : values()) {
                if (characteristic.uuid.equals(uuid)) {
                    return characteristic;
                }
            }
            return null;
        }
    }

    public enum Descriptor {
        /**
         * The standard Bluetooth client characteristic configuration descriptor, written to turn
         * notifications or indications on.
         */
        CCCD_ID("00002902-0000-1000-8000-00805f9b34fb");

        public final UUID uuid;

        Descriptor(String uuid) {
            this.uuid = UUID.fromString(uuid);
        }

        /**
         * Returns null for any other UUID, null included.
         */
        public static Descriptor fromUuid(UUID uuid) {
            for (Descriptor descriptor : values()) {
                if (descriptor.uuid.equals(uuid)) {
                    return descriptor;
                }
            }
            return null;
        }
    }
}
