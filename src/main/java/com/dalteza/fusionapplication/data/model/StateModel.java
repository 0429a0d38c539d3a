/*
 * Holds one state's name and its buildings, and is parcelled as one entry of ClientModel's state
 * list. The Parcel constructor must read the fields in the order writeToParcel wrote them: the
 * name first, then the building list.
 */
package com.dalteza.fusionapplication.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.feature.registration.BuildingModel;

import java.util.List;

/**
 * One state of getClientBuildings and the buildings in it.
 */
public class StateModel implements Parcelable {
    public String stateName;
    public List<BuildingModel> buildingList;

    public StateModel() {
    }

    @SuppressWarnings("unchecked")
    protected StateModel(Parcel in) {
        stateName = in.readString();
        // readArrayList rebuilds what writeList stored, using BuildingModel's class loader to
        // recreate each entry. A list written as null comes back as null, unlike ClientModel's
        // state list, which is always written non-null.
        buildingList = in.readArrayList(BuildingModel.class.getClassLoader());
    }

    public static final Creator<StateModel> CREATOR = new Creator<StateModel>() {
        @Override
        public StateModel createFromParcel(Parcel in) {
            return new StateModel(in);
        }

        @Override
        public StateModel[] newArray(int size) {
            return new StateModel[size];
        }
    };

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public List<BuildingModel> getBuildingList() {
        return buildingList;
    }

    public void setBuildingList(List<BuildingModel> buildingList) {
        this.buildingList = buildingList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stateName);
        dest.writeList(buildingList);
    }
}
