package com.dallanex.kastlesdk.services.api.model.response;

import java.util.List;

/**
 * The readers handed to the app by fetchRemoteReader.
 */
public class KSReadersData {
    private List<KSReader> readersDataList;

    public List<KSReader> getReadersDataList() {
        return readersDataList;
    }

    public void setReadersDataList(List<KSReader> readersDataList) {
        this.readersDataList = readersDataList;
    }
}
