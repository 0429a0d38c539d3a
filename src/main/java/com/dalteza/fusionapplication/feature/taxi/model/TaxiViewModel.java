/*
 * Holds one loaded snapshot of taxi locations, as a general list and per-status lists, plus the
 * items and ViewStates for the overview panel. The list references are fixed at construction,
 * while selectedLocation is the one mutable field, written by the states that share this object.
 */
package com.dalteza.fusionapplication.feature.taxi.model;

import com.dalteza.fusionapplication.common.base.list.BaseItem;

import java.io.Serializable;
import java.util.List;

import states.ViewStates;

public class TaxiViewModel implements Serializable {

    public final List<LocationModel> generalLocations;
    public final List<LocationModel> quietLocations;
    public final List<LocationModel> someDelayLocations;
    public final List<LocationModel> busyLocations;
    public final List<LocationModel> outOfServiceLocations;
    public final List<BaseItem> overViewList;
    public final ViewStates states;

    /**
     * Starts null; OverviewState clears it on entry, and list states read it to position the list
     * and map.
     */
    public LocationModel selectedLocation;

    public TaxiViewModel(List<LocationModel> generalLocations,
                         List<LocationModel> quietLocations,
                         List<LocationModel> someDelayLocations,
                         List<LocationModel> busyLocations,
                         List<LocationModel> outOfServiceLocations,
                         List<BaseItem> overViewList,
                         ViewStates states) {
        this.generalLocations = generalLocations;
        this.quietLocations = quietLocations;
        this.someDelayLocations = someDelayLocations;
        this.busyLocations = busyLocations;
        this.outOfServiceLocations = outOfServiceLocations;
        this.overViewList = overViewList;
        this.states = states;
        selectedLocation = null;
    }

    // Selects the matching entry of generalLocations, or clears the selection if there is none
    public void selectLocation(LocationModel location) {
        // indexOf matches by equals, so the stored value is this model's own element: if the old
        // selection equals element 3 here, element 3 becomes selected.
        int index = generalLocations.indexOf(location);
        selectedLocation = index >= 0 ? generalLocations.get(index) : null;
    }
}
