/*
 * Static helpers with no state of their own. The predicates classify a reader from bits of its
 * readerType, another part picks a BLE key by valid date, and converters turn elevator and touring
 * network answers into database rows and app models. The elevator path runs in order.
 * getElevatorBuildingDataList and getElevatorFloorDataList build rows from the details.
 * getElevatorBuildings joins those rows by building id and keeps the subscribed buildings.
 * mapElevatorBuildingsToReaders then hands each elevator reader its building. A null reader or
 * readerType counts as kind 0, which matches no kind code.
 */
package com.dallanex.kastlesdk.ble.util;

import android.text.TextUtils;

import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionCredentialNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionSecurityTokenNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionTourCredentialsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionTourNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSDefaultFloorNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSElevatorDetailNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSElevatorFloorNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderInstSubscriptionNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSValidKeyNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionTourCredentialsData;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionLockTourData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionSecurityTokenData;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorBuildingData;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorFloorData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reader classification and the elevator and key helpers the BLE service and the services share.
 * <p>
 * A reader's kind is read from its readerType bit field: the low five bits hold the reader kind
 * (the codes KSBLEUtil.getReaderTypeCode reports: 1 elevator, 2 interior, 3 perimeter,
 * 4 occupancy, 5 garage entry, 6 garage exit, 7 turnstile, 8 bathroom, 9 stairway, 10 garage
 * entry with loop, 11 garage exit with loop, 12 wired beacon, 13 automatic, 15 non-BLE,
 * 16 apartment, 17 offline, 18 wireless), bits 9-10 the RSSI boost, bits 21-23 the door mode,
 * bit 24 the remote-unlock override, bit 25 an LEQ reader, bit 26 a destination-dispatch hallway
 * (smart elevator) reader and bit 29 "no RSSI boost".
 */
public class KSBLEServiceHelper {

    /**
     * Keeps the low five bits, 0 to 31. For example, readerType 0x02000011 gives kind 17 (offline)
     * from its low bits, while bit 25 makes isLeqReader true.
     */
    private static final int KIND_MASK = 0x1F;
    private static final int OVERRIDE_MODE_FLAG = 1 << 24;
    private static final int LEQ_FLAG = 1 << 25;
    /**
     * These flags sit above the kind bits, so a reader of any kind can carry them. Only
     * isDDHallwayReader also requires kind 1.
     */
    private static final int DD_HALLWAY_FLAG = 1 << 26;
    /**
     * readerConfigType of a reader that opens its door with the Wiegand credential written to it.
     */
    private static final int WIEGAND_OPEN_DOOR_CONFIG = 1;

    /**
     * Returns 0 for a null reader or readerType. No kind code is 0, so every kind test built on
     * this is false then.
     */
    private static int kind(KSReaderNetworkData reader) {
        return reader == null || reader.getReaderType() == null ? 0 : reader.getReaderType() & KIND_MASK;
    }

    /**
     * True only when every bit of flag is set; each flag here is a single bit. A null reader or
     * readerType gives false.
     */
    private static boolean hasFlag(KSReaderNetworkData reader, int flag) {
        return reader != null && reader.getReaderType() != null && (reader.getReaderType() & flag) == flag;
    }

    public static boolean isElevatorReader(KSReaderNetworkData reader) {
        return kind(reader) == 1;
    }

    public static boolean isInteriorReader(KSReaderNetworkData reader) {
        return kind(reader) == 2;
    }

    public static boolean isPerimeterReader(KSReaderNetworkData reader) {
        return kind(reader) == 3;
    }

    public static boolean isOccupancyReader(KSReaderNetworkData reader) {
        return kind(reader) == 4;
    }

    public static boolean isGarageEntryReader(KSReaderNetworkData reader) {
        return kind(reader) == 5;
    }

    public static boolean isGarageExitReader(KSReaderNetworkData reader) {
        return kind(reader) == 6;
    }

    public static boolean isTurnstileReader(KSReaderNetworkData reader) {
        return kind(reader) == 7;
    }

    public static boolean isBathroomReader(KSReaderNetworkData reader) {
        return kind(reader) == 8;
    }

    public static boolean isStairwayReader(KSReaderNetworkData reader) {
        return kind(reader) == 9;
    }

    public static boolean isGarageEntryWithLoopReader(KSReaderNetworkData reader) {
        return kind(reader) == 10;
    }

    public static boolean isGarageExitWithLoopReader(KSReaderNetworkData reader) {
        return kind(reader) == 11;
    }

    public static boolean isWiredBeaconReader(KSReaderNetworkData reader) {
        return kind(reader) == 12;
    }

    public static boolean isAutomaticReader(KSReaderNetworkData reader) {
        return kind(reader) == 13;
    }

    public static boolean isNonBLEReader(KSReaderNetworkData reader) {
        // Also true when nonBLEReaderFlag is 1, whatever the kind bits say. For example, kind 2
        // with the flag counts as both interior and non-BLE.
        return kind(reader) == 15 || (reader != null && reader.getNonBLEReaderFlag() == 1);
    }

    public static boolean isApartmentReader(KSReaderNetworkData reader) {
        return kind(reader) == 16;
    }

    /**
     * An offline lock: the offline kind, or a reader that names its lock type.
     */
    public static boolean isOfflineReader(KSReaderNetworkData reader) {
        // A non-empty lockType makes any reader offline whatever its kind bits. TextUtils.isEmpty
        // counts null and a zero-length string as empty.
        return kind(reader) == 17 || (reader != null && !TextUtils.isEmpty(reader.getLockType()));
    }

    public static boolean isWirelessReader(KSReaderNetworkData reader) {
        return kind(reader) == 18;
    }

    public static boolean isGarageReader(KSReaderNetworkData reader) {
        // Covers kinds 5, 6, 10 and 11.
        return isGarageEntryReader(reader) || isGarageExitReader(reader) || isLoopTypeReader(reader);
    }

    public static boolean isLoopTypeReader(KSReaderNetworkData reader) {
        return isGarageEntryWithLoopReader(reader) || isGarageExitWithLoopReader(reader);
    }

    /**
     * Reads bit 25 alone; the kind bits are not looked at.
     */
    public static boolean isLeqReader(KSReaderNetworkData reader) {
        return hasFlag(reader, LEQ_FLAG);
    }

    /**
     * A destination-dispatch hallway reader: an elevator reader that sends the chosen floor.
     */
    public static boolean isDDHallwayReader(KSReaderNetworkData reader) {
        // Needs both kind 1 and bit 26. For example, 0x04000001 gives true, but 0x04000002 gives
        // false because the kind is interior.
        return isElevatorReader(reader) && hasFlag(reader, DD_HALLWAY_FLAG);
    }

    /**
     * The remote-unlock door mode (6) overrides the mode bits.
     */
    public static boolean hasOverrideMode(KSReaderNetworkData reader) {
        // Reads bit 24 alone; the door mode bits 21-23 are not examined here.
        return hasFlag(reader, OVERRIDE_MODE_FLAG);
    }

    /**
     * Offline locks are not offered for remote unlock.
     */
    public static boolean shouldSkipReader(KSReaderNetworkData reader) {
        // Uses the same test as isOfflineReader, so a reader of any kind that names a lockType is
        // skipped as well.
        return isOfflineReader(reader);
    }

    /**
     * A reader the user may use: assigned to them.
     */
    public static boolean isReaderValid(KSReaderNetworkData reader) {
        // getIsAssigned is a Boolean. Comparing it with Boolean.TRUE makes null count as not
        // assigned, with no unboxing.
        return reader != null && Boolean.TRUE.equals(reader.getIsAssigned());
    }

    /**
     * The reader opens its door with the Wiegand door credential sent over BLE.
     */
    public static boolean isWiegandOpenDoorReader(KSReaderNetworkData reader) {
        // readerConfigType is boxed and is checked for null before the int compare, so a missing
        // value gives false.
        return reader != null && reader.getReaderConfigType() != null
                && reader.getReaderConfigType() == WIEGAND_OPEN_DOOR_CONFIG;
    }

    /**
     * Orders the reader's keys by their valid date, oldest first; null is left as it is.
     */
    public static void sortValidKeys(List<KSValidKeyNetworkData> validKeys) {
        if (validKeys != null) {
            // Sorts the caller's list in place by the first ten characters of each valid date.
            // Collections.sort is stable, so keys with equal dates keep their order. A null date
            // sorts before every dated key.
            Collections.sort(validKeys, new Comparator<KSValidKeyNetworkData>() {
                @Override
                public int compare(KSValidKeyNetworkData first, KSValidKeyNetworkData second) {
                    return datePart(first.getValidDate()).compareTo(datePart(second.getValidDate()));
                }
            });
        }
    }

    /**
     * The BLE key valid today: the key of the latest valid date (yyyy-MM-dd) not after today, or
     * null when there is none.
     */
    public static String getReaderValidKey(KSReaderNetworkData reader) {
        // Today is formatted in the device's default time zone with Locale.US digits. That matches
        // the yyyy-MM-dd form the plain string compares below rely on.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String key = null;
        String keyDate = null;
        if (reader != null && reader.getValidKeys() != null) {
            for (KSValidKeyNetworkData validKey : reader.getValidKeys()) {
                String date = datePart(validKey.getValidDate());
                // Keeps the latest date not after today. The >= lets a later key with the same
                // date replace an earlier one. For example, with keys dated day 1, day 5 and day 9
                // and today being day 6, the loop ends holding day 5's key. Keys whose date is
                // null are skipped.
                if (!date.isEmpty() && date.compareTo(today) <= 0 && (keyDate == null || date.compareTo(keyDate) >= 0)) {
                    keyDate = date;
                    key = validKey.getBleKey();
                }
            }
        }
        return key;
    }

    /**
     * Cuts a timestamp to its first ten characters, the date part. Shorter strings are returned
     * whole, and null becomes empty, which the key search then skips.
     */
    private static String datePart(String validDate) {
        if (validDate == null) {
            return "";
        }
        return validDate.length() >= 10 ? validDate.substring(0, 10) : validDate;
    }

    /**
     * One building row per building of the elevator details, in their order.
     */
    public static List<KSElevatorBuildingData> getElevatorBuildingDataList(List<KSElevatorDetailNetworkData> elevatorDetails) {
        // Keying by building id keeps the first detail's building number for each id and the order
        // in which buildings first appear. Details without a building id are left out.
        Map<Integer, KSElevatorBuildingData> buildings = new LinkedHashMap<>();
        for (KSElevatorDetailNetworkData detail : elevatorDetails) {
            if (detail.getBuildingId() != null && !buildings.containsKey(detail.getBuildingId())) {
                KSElevatorBuildingData building = new KSElevatorBuildingData();
                building.setBuildingId(detail.getBuildingId());
                building.setBuildingNumber(detail.getBuildingNumber());
                buildings.put(detail.getBuildingId(), building);
            }
        }
        return new ArrayList<>(buildings.values());
    }

    /**
     * One floor row per elevator detail, marked default (up or down) where the user's default
     * floors name it.
     */
    public static List<KSElevatorFloorData> getElevatorFloorDataList(List<KSElevatorDetailNetworkData> elevatorDetails,
                                                                     List<KSDefaultFloorNetworkData> defaultFloors) {
        List<KSElevatorFloorData> floors = new ArrayList<>();
        for (KSElevatorDetailNetworkData detail : elevatorDetails) {
            KSElevatorFloorNetworkData floorDetails = detail.getFloorDetails();
            // A detail without floor details yields no floor row.
            if (floorDetails == null) {
                continue;
            }
            KSElevatorFloorData floor = new KSElevatorFloorData();
            floor.setBuildingId(detail.getBuildingId());
            floor.setFloorId(floorDetails.getFloorId());
            floor.setFloorCode(floorDetails.getFloorCode());
            floor.setButtonLabel(floorDetails.getButtonLabel());
            floor.setFloorNumber(floorDetails.getFloorNumber());
            floor.setElevatorType(floorDetails.getElevatorType());
            if (defaultFloors != null) {
                // Every default-floor entry of the same building is checked, and a mark is never
                // cleared once set. A floor can therefore end up marked both default and default
                // down.
                for (KSDefaultFloorNetworkData defaultFloor : defaultFloors) {
                    if (defaultFloor.getBuildingId() != null && defaultFloor.getBuildingId().equals(detail.getBuildingId())) {
                        if (floorDetails.getFloorId() != null && floorDetails.getFloorId().equals(defaultFloor.getFloorId())) {
                            floor.setDefaultFloor(true);
                        }
                        if (floorDetails.getFloorId() != null && floorDetails.getFloorId().equals(defaultFloor.getDefaultDownFloorId())) {
                            floor.setDefaultDownFloor(true);
                        }
                    }
                }
            }
            // Rows follow detail order, so a floor repeated across details appears more than once.
            floors.add(floor);
        }
        return floors;
    }

    /**
     * The elevator buildings the user's companies subscribe to, each with its floors.
     */
    public static List<KSElevatorBuilding> getElevatorBuildings(List<KSReaderInstSubscriptionNetworkData> subscriptions,
                                                                List<KSElevatorBuildingData> buildings,
                                                                List<KSElevatorFloorData> floors) {
        List<KSElevatorBuilding> elevatorBuildings = new ArrayList<>();
        // Without subscriptions or buildings the result is an empty list, never null.
        if (subscriptions == null || buildings == null) {
            return elevatorBuildings;
        }
        for (KSElevatorBuildingData building : buildings) {
            // A building is kept only if some subscription names its id. The buildings keep the
            // order of the buildings list.
            if (isSubscribed(subscriptions, building.getBuildingId())) {
                List<KSElevatorFloorData> buildingFloors = new ArrayList<>();
                if (floors != null) {
                    // Floors are matched to the building by id. Floors of unsubscribed buildings
                    // or with a null building id are left out.
                    for (KSElevatorFloorData floor : floors) {
                        if (floor.getBuildingId() != null && floor.getBuildingId().equals(building.getBuildingId())) {
                            buildingFloors.add(floor);
                        }
                    }
                }
                elevatorBuildings.add(buildElevatorBuilding(building, buildingFloors));
            }
        }
        return elevatorBuildings;
    }

    /**
     * Linear search; a null buildingId returns false without calling equals.
     */
    private static boolean isSubscribed(List<KSReaderInstSubscriptionNetworkData> subscriptions, Integer buildingId) {
        for (KSReaderInstSubscriptionNetworkData subscription : subscriptions) {
            if (buildingId != null && buildingId.equals(subscription.getBuildingId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A building with its floors; the floors marked default become its default (up and down)
     * floors.
     */
    public static KSElevatorBuilding buildElevatorBuilding(KSElevatorBuildingData buildingData, List<KSElevatorFloorData> floorDataList) {
        KSElevatorBuilding building = new KSElevatorBuilding();
        building.setBuildingId(buildingData.getBuildingId());
        building.setBuildingNumber(buildingData.getBuildingNumber());
        building.setDefaultBuilding(buildingData.isDefaultBuilding());
        List<KSElevatorFloor> floors = new ArrayList<>();
        if (floorDataList != null) {
            for (KSElevatorFloorData floorData : floorDataList) {
                KSElevatorFloor floor = new KSElevatorFloor();
                floor.setFloorId(floorData.getFloorId());
                floor.setFloorCode(floorData.getFloorCode());
                floor.setButtonLabel(floorData.getButtonLabel());
                floor.setFloorNumber(floorData.getFloorNumber());
                floor.setDefaultFloor(floorData.isDefaultFloor());
                floor.setDefaultDownFloor(floorData.isDefaultDownFloor());
                // If several floors are marked default, the last one in the list becomes the
                // building's default floor. The same holds for the default down floor.
                if (floorData.isDefaultFloor()) {
                    building.setDefaultFloor(floor);
                }
                if (floorData.isDefaultDownFloor()) {
                    building.setDefaultDownFloor(floor);
                }
                floors.add(floor);
            }
        }
        building.setElevatorFloorList(floors);
        return building;
    }

    /**
     * Marks each reader whose building has a touchless elevator subscription.
     */
    public static void mapInstSubscriptionsToReaders(List<KSReaderInstSubscriptionNetworkData> subscriptions,
                                                     List<KSReaderNetworkData> readers) {
        if (readers == null) {
            // A null reader list is left untouched.
            return;
        }
        for (KSReaderNetworkData reader : readers) {
            // Sets the flag on every reader, so a reader whose building is no longer subscribed
            // goes back to false. Null subscriptions mark all readers false.
            reader.setTouchlessElevatorSupportedForBuilding(subscriptions != null && isSubscribed(subscriptions, reader.getBuildingId()));
        }
    }

    /**
     * Hands each elevator reader its building's elevator data.
     */
    public static void mapElevatorBuildingsToReaders(List<KSReaderNetworkData> readers, List<KSElevatorBuilding> buildings) {
        if (readers == null || buildings == null) {
            return;
        }
        for (KSReaderNetworkData reader : readers) {
            if (isElevatorReader(reader)) {
                // There is no break, so if two buildings share an id, the later one in the list is
                // the one kept. Non-elevator readers are not touched.
                for (KSElevatorBuilding building : buildings) {
                    if (building.getBuildingId() != null && building.getBuildingId().equals(reader.getBuildingId())) {
                        reader.setElevatorBuilding(building);
                    }
                }
            }
        }
    }

    /**
     * The touring credentials of the answer as the database keeps them: per lock its temporary
     * key, security tokens and tour commands.
     */
    public static KSAllegionTourCredentialsData toTourCredentialsData(KSAllegionTourCredentialsNetworkData networkData) {
        // A null answer or null credential list yields a data object holding an empty list, not
        // null.
        List<KSAllegionCredentialData> credentials = new ArrayList<>();
        if (networkData != null && networkData.getCredentialNetworkData() != null) {
            for (KSAllegionCredentialNetworkData item : networkData.getCredentialNetworkData()) {
                KSAllegionCredentialData credential = new KSAllegionCredentialData();
                credential.setReaderId(item.getReaderId());
                credential.setLockSerialNumber(item.getLockSerialNumber());
                credential.setTempKey(item.getTempKey());
                credential.setTempKeyExpire(item.getTempKeyExpire());
                credential.setAllegionSecurityToken(item.getAllegionSecurityToken());
                List<KSAllegionSecurityTokenData> tokens = new ArrayList<>();
                if (item.getAllegionSecurityTokenList() != null) {
                    for (KSAllegionSecurityTokenNetworkData tokenItem : item.getAllegionSecurityTokenList()) {
                        KSAllegionSecurityTokenData token = new KSAllegionSecurityTokenData();
                        // Each token and tour row takes the reader id of the credential it is
                        // nested under, since the network items carry none of their own here.
                        token.setReaderId(item.getReaderId());
                        token.setAllegionSecurityToken(tokenItem.getAllegionSecurityToken());
                        token.setAccessTime(tokenItem.getAccessTime());
                        tokens.add(token);
                    }
                }
                credential.setSecurityTokenDataList(tokens);
                List<KSAllegionLockTourData> tours = new ArrayList<>();
                if (item.getLockTourNetworkDataList() != null) {
                    for (KSAllegionTourNetworkData tourItem : item.getLockTourNetworkDataList()) {
                        KSAllegionLockTourData tour = new KSAllegionLockTourData();
                        tour.setReaderId(item.getReaderId());
                        tour.setUsrID(tourItem.getUsrID());
                        tour.setAdaEn(tourItem.getAdaEn());
                        // Activation and expiry times are stored as String.valueOf text. The null
                        // check keeps a missing time as null rather than the four-letter text
                        // String.valueOf would give.
                        tour.setActDtTm(tourItem.getActDtTm() == null ? null : String.valueOf(tourItem.getActDtTm()));
                        tour.setExpDtTm(tourItem.getExpDtTm() == null ? null : String.valueOf(tourItem.getExpDtTm()));
                        tour.setFnctn(tourItem.getFnctn());
                        tour.setCrSch(tourItem.getCrSch());
                        tour.setPrimeCr(tourItem.getPrimeCr());
                        tour.setPrCrTyp(tourItem.getPrCrTyp());
                        tour.setScndCr(tourItem.getScndCr());
                        tour.setScndCrTyp(tourItem.getScndCrTyp());
                        tour.setActiveDtTM(tourItem.getActiveDtTM());
                        tour.setExpiryDtTM(tourItem.getExpiryDtTM());
                        tours.add(tour);
                    }
                }
                credential.setTouringCommand(tours);
                credentials.add(credential);
            }
        }
        KSAllegionTourCredentialsData data = new KSAllegionTourCredentialsData();
        data.setCredentialData(credentials);
        return data;
    }
}
