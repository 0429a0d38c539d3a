/*
 * Carries one client's building reply (status, message, an auth token and the states with their
 * buildings) between components as a Parcelable. The Parcel constructor and writeToParcel must
 * handle fields in the same order: status, message, token, then the typed list of states, each
 * rebuilt through StateModel.CREATOR.
 */
package com.dalteza.fusionapplication.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The getClientBuildings reply: status and message, the app auth key, and the buildings grouped by
 * state.
 */
public class ClientModel implements Parcelable {
    public String status;
    public String message;
    public String authToken;
    public List<StateModel> listState;

    public ClientModel() {
    }

    protected ClientModel(Parcel in) {
        status = in.readString();
        message = in.readString();
        authToken = in.readString();
        // Reads back the list that writeToParcel wrote. A null list is written as an empty one, so
        // after a round trip a null listState becomes an empty list.
        listState = in.createTypedArrayList(StateModel.CREATOR);
    }

    public static final Creator<ClientModel> CREATOR = new Creator<ClientModel>() {
        @Override
        public ClientModel createFromParcel(Parcel in) {
            return new ClientModel(in);
        }

        @Override
        public ClientModel[] newArray(int size) {
            return new ClientModel[size];
        }
    };

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public List<StateModel> getListState() {
        return listState;
    }

    public void setListState(List<StateModel> listState) {
        this.listState = listState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(authToken);
        // Must stay the last value written, to match the read order in the Parcel constructor; a
        // new field has to be added at the same position on both sides.
        dest.writeTypedList(listState == null ? new ArrayList<StateModel>() : listState);
    }
}
