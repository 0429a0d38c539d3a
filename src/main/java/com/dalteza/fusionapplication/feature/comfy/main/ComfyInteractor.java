/*
 * Fetches and saves comfort data for the current building, with every request keyed by the tenant
 * ID from BuildingDataModel. Each request goes through ComfyRepository with a ResponseCallback,
 * and its outcome becomes a call on the ComfyInteractorListener given through setListener, so that
 * listener has to be set before any request. Floor plans are cut down to the floors that allow
 * comfort actions. The chosen tab index is stored in AppPreferences so it outlasts the screen.
 */
package com.dalteza.fusionapplication.feature.comfy.main;

import android.graphics.Point;

import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.customview.tablist.TabItem;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.CBREList;
import com.dalteza.fusionapplication.data.model.request.comfy.FloorPlanRequest;
import com.dalteza.fusionapplication.data.model.request.comfy.SetLocationRequest;
import com.dalteza.fusionapplication.data.model.request.comfy.SetUserLocationRequest;
import com.dalteza.fusionapplication.data.model.response.comfy.FloorPlanResponse;
import com.dalteza.fusionapplication.data.model.response.comfy.SetLocationResponse;
import com.dalteza.fusionapplication.data.model.response.comfy.SetUserLocationResponse;
import com.dalteza.fusionapplication.data.repository.ComfyRepository;
import com.dalteza.fusionapplication.feature.comfy.main.model.ComfyViewModel;
import com.dalteza.fusionapplication.feature.comfy.main.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

public class ComfyInteractor extends BaseInteractor {

    private final BuildingDataModel buildingDataModel;
    private final ComfyRepository repository;
    private final AppPreferences preferenceStore;
    /**
     * Not final: it is attached after construction through setListener, and every callback below
     * calls it without a check.
     */
    private ComfyInteractorListener listener;

    /**
     * Implemented by ComfyPresenter. A null success body for the floor-plan or user-location
     * request leads to no call here at all.
     */
    interface ComfyInteractorListener {
        void onFloorPlansLoaded(ComfyViewModel viewModel);

        void onFloorPlansError(ErrorResponse error);

        void onLocationSaved();

        void onLocationError(String s);

        void onUserLocationSaved(String s);

        void onUserLocationError(String s);
    }

    ComfyInteractor(BuildingDataModel buildingDataModel, ComfyRepository repository, AppPreferences preferenceStore) {
        this.buildingDataModel = buildingDataModel;
        this.repository = repository;
        this.preferenceStore = preferenceStore;
    }

    void loadFloorPlans() {
        repository.getFloorPlan(new FloorPlanRequest(buildingDataModel.tenantID), new ResponseCallback<CBREList<FloorPlanResponse>>() {
            @Override
            public void onSuccess(CBREList<FloorPlanResponse> floorPlans) {
                // A null list triggers no listener call.
                if (floorPlans != null) {
                    listener.onFloorPlansLoaded(buildViewModel(floorPlans));
                }
            }

            @Override
            public void onError(ErrorResponse data) {
                listener.onFloorPlansError(data);
            }
        });
    }

    /**
     * Example: no stored value gives 0 and a stored 2 gives 2; the caller checks the value against
     * the number of loaded floors.
     */
    int getSavedFloorIndex() {
        Integer savedFloorPosition = preferenceStore.getComfyTabPosition();

        return savedFloorPosition == null ? 0 : savedFloorPosition;
    }

    void setLocation(Point location, String floorName) {
        // Sends the tapped point's x and y together with the floor name and the tenant ID.
        repository.setLocation(new SetLocationRequest(buildingDataModel.tenantID, location.x, location.y, floorName),
                new ResponseCallback<SetLocationResponse>() {
                    @Override
                    public void onSuccess(SetLocationResponse data) {
                        // A save counts as successful only when the body carries a building full
                        // name; any other body reports an error with a null message.
                        if (data != null && data.buildingFullname != null) {
                            listener.onLocationSaved();
                        } else {
                            listener.onLocationError(null);
                        }
                    }

                    @Override
                    public void onError(ErrorResponse data) {
                        listener.onLocationError(data.errorMessage);
                    }
                });
    }

    /**
     * statusComfy is one of the strings the presenter chooses: "warm", "cool" or "comfy".
     */
    void setUserLocation(Point location, String floorName, String statusComfy) {
        repository.setUserLocation(new SetUserLocationRequest(buildingDataModel.tenantID, location.x, location.y, floorName, statusComfy),
                new ResponseCallback<SetUserLocationResponse>() {
                    @Override
                    public void onSuccess(SetUserLocationResponse data) {
                        // A null body gives no callback; otherwise the server's success message is
                        // passed on.
                        if (data != null) {
                            listener.onUserLocationSaved(data.successMessage);
                        }
                    }

                    @Override
                    public void onError(ErrorResponse data) {
                        listener.onUserLocationError(data.errorMessage);
                    }
                });
    }

    void saveFloorIndex(int index) {
        preferenceStore.saveComfyTabPosition(index);
    }

    /**
     * Keeps only floors with allowComfyAction and adds one tab and one image for each, in the same
     * order, so index i means the same floor in both lists. Example: floors A (allowed), B (not
     * allowed) and C (allowed) give tabs [A, C] and images [A, C], so tab 1 is floor C.
     */
    private ComfyViewModel buildViewModel(CBREList<FloorPlanResponse> floorPlans) {
        List<TabItem> tabModelList = new ArrayList<>();
        List<ImageModel> imageList = new java.util.ArrayList<>();

        for (FloorPlanResponse floorPlan : floorPlans) {
            if (floorPlan.allowComfyAction) {
                TabItem tabItem = new TabItem(floorPlan.name, floorPlan.comfyName);

                tabModelList.add(tabItem);

                imageList.add(new ImageModel(
                        floorPlan.imageURL,
                        floorPlan.imageWidth,
                        floorPlan.imageHeight
                ));
            }
        }

        return new ComfyViewModel(imageList, tabModelList);
    }

    /**
     * Must be called before any request method, since the callbacks dereference the listener.
     */
    public void setListener(ComfyInteractorListener listener) {
        this.listener = listener;
    }
}
