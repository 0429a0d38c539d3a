/*
 * Chooses the elevator floor to request when a reader is processed. A floor the user picked and
 * saved in preferences wins if it exists in the reader's building. Otherwise the choice is made
 * from the building's default floor, its default down floor and a per-building "first seen floor"
 * record. Those records are kept as a JSON list in preferences and read back by
 * findFirstSeenFloor. recordFirstSeenFloor keeps at most one entry per matching key per day, and
 * getDestinationFloor trusts an entry only if it is dated today.
 */
package com.dallanex.kastlesdk.ble.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallanex.kastlesdk.ble.model.KSBLEElevatorReaderProcessInfo;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KSBLEElevatorUtil {

    private static final String TAG = KSBLEElevatorUtil.class.getName();

    public synchronized static KSElevatorFloor getUserSelectedFloor(KSReaderNetworkData networkReaderData) {

        // A stored id of 0 means no floor is selected, and the method returns null.
        int defaultOrLastSelectedFloorId = KSAppPreference.getSelectedDestinationFloorId();
        KSLogger.i(null, TAG, "Got User Selected Floor id from preference - " + defaultOrLastSelectedFloorId);

        KSElevatorFloor selectedFloor = null;

        if (defaultOrLastSelectedFloorId != 0) {
            KSElevatorBuilding elevatorBuilding = networkReaderData.getElevatorBuilding();
            if (elevatorBuilding != null) {
                // The saved id is matched only against this reader's building. An id saved from a
                // different building gives null, so the caller falls back to the rule-based
                // choice.
                List<KSElevatorFloor> elevatorFloorList = elevatorBuilding.getElevatorFloorList();
                if (elevatorFloorList != null && elevatorFloorList.size() > 0) {
                    for (KSElevatorFloor floor : elevatorFloorList) {
                        if (floor.getFloorId().equals(defaultOrLastSelectedFloorId)) {
                            KSLogger.i(null, TAG, "Got matching elevator floor with save floor id");
                            selectedFloor = floor;
                            break;
                        }
                    }
                }
            }
        }

        return selectedFloor;
    }

    /**
     * Empty or missing content yields a fresh empty list. Otherwise the whole list is parsed from
     * JSON on each call, so callers work on a new copy each time.
     */
    private static ArrayList<KSBLEElevatorReaderProcessInfo> getElevatorReaderProcessingList() {
        ArrayList<KSBLEElevatorReaderProcessInfo> elevatorReaderProcessInfoList = new ArrayList<>();
        String content = KSAppPreference.getElevatorReaderProcessingListContent();
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<KSBLEElevatorReaderProcessInfo>>() {
            }.getType();
            elevatorReaderProcessInfoList = gson.fromJson(content, type);
        }

        return elevatorReaderProcessInfoList;
    }



    private static KSBLEElevatorReaderProcessInfo findFirstSeenFloor(KSBLEElevatorReaderProcessInfo elevatorReaderProcessInfo) {
        KSBLEElevatorReaderProcessInfo readerProcessInfo = null;
        ArrayList<KSBLEElevatorReaderProcessInfo> elevatorReaderProcessInfoList = getElevatorReaderProcessingList();
        if (elevatorReaderProcessInfoList != null) {
            // Matching uses KSBLEElevatorReaderProcessInfo.equals. The probe built in
            // getDestinationFloor sets only the building id, so the stored entry is found only
            // when that equals matches on the fields the probe carries.
            if (elevatorReaderProcessInfoList.contains(elevatorReaderProcessInfo)) {
                readerProcessInfo = elevatorReaderProcessInfoList.get(elevatorReaderProcessInfoList.indexOf(elevatorReaderProcessInfo));
                KSLogger.i(null, TAG, "Get already first seen floor entry instance: Building : " + readerProcessInfo.getBuildingId() +
                        " Floor : " + readerProcessInfo.getFloorId());
            }
        }
        return readerProcessInfo;
    }

    /**
     * A null list is not written. Otherwise the whole list replaces the previous preference
     * content.
     */
    private static void saveElevatorReaderProcessingList(ArrayList<KSBLEElevatorReaderProcessInfo> elevatorReaderProcessInfoList) {
        if (elevatorReaderProcessInfoList != null) {
            Gson gson = new Gson();
            String elevatorReaderProcessingListContent = gson.toJson(elevatorReaderProcessInfoList);
            KSAppPreference.setElevatorReaderProcessingListContent(elevatorReaderProcessingListContent);
        }
    }

    /**
     * The first sighting of the day wins. An equal entry dated the same day is kept unchanged,
     * while one from an earlier day is removed and the new entry is appended. The list is saved in
     * every case, even when nothing changed.
     */
    public static void recordFirstSeenFloor(KSBLEElevatorReaderProcessInfo elevatorReaderProcessInfo) {
        ArrayList<KSBLEElevatorReaderProcessInfo> elevatorReaderProcessInfoList = getElevatorReaderProcessingList();
        boolean needToAddInList = false;
        if (elevatorReaderProcessInfoList != null && elevatorReaderProcessInfoList.contains(elevatorReaderProcessInfo)) {
            int index = elevatorReaderProcessInfoList.indexOf(elevatorReaderProcessInfo);
            KSBLEElevatorReaderProcessInfo existReaderProcessInfo = elevatorReaderProcessInfoList.get(index);

            Date firstSeenDate = new Date(existReaderProcessInfo.getProcessTime());
            // The two entries' own process times are compared, not the current clock. A new entry
            // processed just after midnight therefore replaces yesterday's entry.
            Date currentDate = new Date(elevatorReaderProcessInfo.getProcessTime());
            if (isSameDay(firstSeenDate, currentDate)) {
                KSLogger.i(null, TAG, "Already first seen floor entry exists for same day: Building : " + elevatorReaderProcessInfo.getBuildingId() +
                        " Floor : " + elevatorReaderProcessInfo.getFloorId());
            } else {
                // The old entry is removed by index before the new one is added, so the list never
                // holds two equal entries.
                elevatorReaderProcessInfoList.remove(index);
                KSLogger.i(null, TAG, "Already first seen floor entry exists for previous day: Building : " + elevatorReaderProcessInfo.getBuildingId() +
                        " Floor : " + elevatorReaderProcessInfo.getFloorId());
                needToAddInList = true;
            }

        } else {
            KSLogger.i(null, TAG, "Not exists first seen floor entry for the day: Building : " + elevatorReaderProcessInfo.getBuildingId() +
                    " Floor : " + elevatorReaderProcessInfo.getFloorId());
            needToAddInList = true;
        }

        if (elevatorReaderProcessInfoList == null) {
            elevatorReaderProcessInfoList = new ArrayList<>();
        }

        if (needToAddInList) {
            elevatorReaderProcessInfoList.add(elevatorReaderProcessInfo);
        }

        saveElevatorReaderProcessingList(elevatorReaderProcessInfoList);
    }

    public synchronized static void clearUserSelectedFloor() {
        KSAppPreference.clearSelectedDestinationFloorId();
        KSLogger.i(null, TAG, "Clear user selected floor");
    }


    /**
     * Returns null unless the building has a default floor and its id matches the reader's
     * building. Example with default floor 1 and a first-seen floor of 7 recorded today: a reader
     * on floor 1 gives floor 7, and a reader on floor 7 gives floor 1. If the record is from
     * yesterday, a reader on floor 1 gives the default down floor instead.
     */
    public static KSElevatorFloor getDestinationFloor(KSReaderNetworkData networkReaderData, KSElevatorBuilding elevatorBuilding) {
        KSElevatorFloor floor = null;
        if (elevatorBuilding != null && elevatorBuilding.getDefaultFloor() != null && elevatorBuilding.getBuildingId().equals(networkReaderData.getBuildingId())) {
            KSLogger.i(null, TAG, "For Building ID: "
                    + elevatorBuilding.getBuildingId()
                    + " - Default Floor : Exists "
                    + elevatorBuilding.getDefaultFloor().getButtonLabel() + " Floor ID : " + elevatorBuilding.getDefaultFloor().getFloorId());
            // Only the building id is set on this probe, so the lookup is per building, whatever
            // floor was recorded.
            KSBLEElevatorReaderProcessInfo inputReaderProcessInfo = new KSBLEElevatorReaderProcessInfo();
            inputReaderProcessInfo.setBuildingId(elevatorBuilding.getBuildingId());
            KSBLEElevatorReaderProcessInfo readerProcessInfo = KSBLEElevatorUtil.findFirstSeenFloor(inputReaderProcessInfo);
            if (readerProcessInfo != null) {
                KSLogger.i(null, TAG, "Get Existed ElevatorReaderProcessInfo instance load from shared preference : First Seen Floor ID : " + readerProcessInfo.getFloorId() +
                        " First Seen Floor Button Label : " + readerProcessInfo.getFloorButtonLabel());
                Date firstSeenDate = new Date(readerProcessInfo.getProcessTime());
                // Here the entry's date is compared with the current clock, so an entry recorded
                // on an earlier day is ignored.
                Date currentDate = new Date(System.currentTimeMillis());
                if (KSBLEElevatorUtil.isSameDay(firstSeenDate, currentDate)) {
                    // The reader's own floor decides the direction. Only a reader on the default
                    // floor goes to the first-seen floor or the default down floor.
                    if (networkReaderData.getFloorId().equals(elevatorBuilding.getDefaultFloor().getFloorId())) {
                        // The first-seen floor is looked up again in the building's current floor
                        // list, so the returned object comes from that list and not from the
                        // stored record.
                        floor = KSBLEElevatorUtil.findFloorById(elevatorBuilding, readerProcessInfo.getFloorId());
                        // A first-seen floor missing from the building's floor list also falls
                        // back to the default down floor.
                        // When the first-seen floor is the default floor the user is already
                        // there, so the default down floor is chosen.
                        if (floor == null || floor.getFloorId().equals(elevatorBuilding.getDefaultFloor().getFloorId())) {
                            floor = elevatorBuilding.getDefaultDownFloor();
                            KSLogger.i(null, TAG, "User is on Default Floor and user default floor and first seen floor is same, so destination floor would be default down floor.");
                        } else {
                            KSLogger.i(null, TAG, "User is on Default Floor, so destination floor would be first seen floor - Target Floor ID: " + (floor.getFloorId() + " Target Floor Button Label : " + floor.getButtonLabel()));
                        }
                    } else {
                        floor = elevatorBuilding.getDefaultFloor();
                        KSLogger.i(null, TAG, "User is not on default Floor, so destination floor would be default floor floor - Target Floor ID: " + floor.getFloorId() + " Target Floor Button Label : " + floor.getButtonLabel());
                    }
                } else {
                    // A stale first-seen entry is treated the same as having none: the reader on
                    // the default floor gets the default down floor.
                    if (networkReaderData.getFloorId().equals(elevatorBuilding.getDefaultFloor().getFloorId())) {
                        floor = elevatorBuilding.getDefaultDownFloor();
                    } else {
                        floor = elevatorBuilding.getDefaultFloor();
                        KSLogger.i(null, TAG, "User is not on default Floor, so destination floor would be default floor floor - Target Floor ID: " + floor.getFloorId() + " Target Floor Button Label : " + floor.getButtonLabel());
                    }
                }
            } else {
                if (networkReaderData.getFloorId().equals(elevatorBuilding.getDefaultFloor().getFloorId())) {
                    floor = elevatorBuilding.getDefaultDownFloor();
                } else {
                    floor = elevatorBuilding.getDefaultFloor();
                    KSLogger.i(null, TAG, "User is not on default Floor, so destination floor would be default floor floor - Target Floor ID: " + floor.getFloorId() + " Target Floor Button Label : " + floor.getButtonLabel());
                }
            }
            // This check only logs. On the default floor the result is null when the building has
            // no default down floor.
            if (networkReaderData.getFloorId().equals(elevatorBuilding.getDefaultFloor().getFloorId())) {
                if (floor == null) {
                    KSLogger.i(null, TAG, "Both First Seen Floor and Default Down Floor does not exist.");
                }
            }
        }

        return floor;
    }


    /**
     * Returns the first floor in list order whose id equals floorId, and null for a null building,
     * a null id or a null list.
     */
    public static KSElevatorFloor findFloorById(KSElevatorBuilding elevatorBuilding, Integer floorId) {
        if (elevatorBuilding != null && floorId != null) {
            List<KSElevatorFloor> elevatorFloorList = elevatorBuilding.getElevatorFloorList();
            if (elevatorFloorList != null) {
                for (KSElevatorFloor elevatorFloor : elevatorFloorList) {
                    if (elevatorFloor.getFloorId().equals(floorId)) {
                        return elevatorFloor;
                    }
                }
            }
        }

        return null;
    }

    private static boolean isSameDay(Date date1, Date date2) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Days
        // are compared in the default time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        return fmt.format(date1).equals(fmt.format(date2));
    }


    public synchronized static void saveUserSelectedFloor(KSElevatorFloor selectedFloor) {
        KSLogger.i(null, TAG,"Saving User Selected floor - " + selectedFloor.getButtonLabel() + " - " + selectedFloor.getFloorId());
        // The id is saved only if it appears in some building of the shared building list. An
        // unknown id leaves the previous selection untouched.
        if (selectedFloor.getFloorId() != null) {
            List<KSElevatorBuilding> buildingList = KSBLEServiceDataModel.getInstance().getElevatorBuildingList();
            KSLogger.d(null, TAG,"Buildings List Size : " + buildingList.size());
            boolean floorMatched = false;
            if (buildingList.size() > 0) {
                for (KSElevatorBuilding elevatorBuilding : buildingList) {
                    List<KSElevatorFloor> floorList = elevatorBuilding.getElevatorFloorList();
                    if (floorList != null && floorList.size() > 0) {
                        for (KSElevatorFloor floor : floorList) {
                            if (floor.getFloorId().equals(selectedFloor.getFloorId())) {
                                floorMatched = true;
                                KSLogger.d(null, TAG,"Saving User Selected floor - Floor Matched");
                                break;
                            }
                        }
                    }

                    // Breaking here stops the outer loop as soon as the inner loop finds a match.
                    if (floorMatched) {
                        break;
                    }
                }
            }

            if (floorMatched) {
                KSLogger.i(null, TAG,
                        "Saved User Selected floor - "
                                + selectedFloor.getButtonLabel()
                                + " - " + selectedFloor.getFloorId());
                KSAppPreference.saveSelectedDestinationFloorId(selectedFloor.getFloorId());
            }
        }
    }

    /**
     * To resolve destination floor for elevator
     */
    public static KSElevatorFloor resolveDestinationFloor(KSReaderNetworkData networkReaderData) {
        // A saved user selection takes priority. The building rules in getDestinationFloor run
        // only when there is none, and the result may still be null.
        KSElevatorFloor destinationFloor = KSBLEElevatorUtil.getUserSelectedFloor(networkReaderData);
        if (destinationFloor != null) {
            KSLogger.i(null, TAG,"Selected Destination Floor - " + destinationFloor.getButtonLabel());
        } else {
            KSElevatorBuilding elevatorBuilding = networkReaderData.getElevatorBuilding();
            destinationFloor = KSBLEElevatorUtil.getDestinationFloor(networkReaderData, elevatorBuilding);
            if (destinationFloor != null) {
                KSLogger.i(null, TAG,"Possible Destination Floor - " + destinationFloor.getButtonLabel());
            }
        }
        return destinationFloor;
    }

}
