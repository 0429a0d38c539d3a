/*
 * Holds the comfort screen's state and decides what the view shows. It keeps the loaded
 * ComfyViewModel, the selected tab index, the last tapped map point and the color id of the last
 * comfort choice, and these carry across calls: floors are loaded, then a point is saved, then a
 * comfort status is sent with that point and the selected floor's name. Results come back through
 * the ComfyInteractorListener methods, each of which first hides the loading indicator shown
 * before its request.
 */
package com.dalteza.fusionapplication.feature.comfy.main;

import android.graphics.Point;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.customview.tablist.TabItem;
import com.dalteza.fusionapplication.feature.comfy.complete.ComfyCompleteViewModel;
import com.dalteza.fusionapplication.feature.comfy.main.model.ComfyViewModel;
import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.List;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

class ComfyPresenter extends BasePresenter implements ComfyInteractor.ComfyInteractorListener {

    interface ComfyView extends BaseView {

        void initTabView(List<TabItem> tabModelList);

        void displayNoAvailableFloorPlan();

        void displayFloorPlan(String floorPlanUrl);

        void displayFloorPlanErrorView();

        void displayMapPositionErrorView();

        void displayFloorPlanTutorial();

        void displayMapControl(String displayText);

        void navigateToCompleteScreen(ComfyCompleteViewModel viewModel);
    }

    private final ComfyView view;
    private final ComfyInteractor interactor;
    /**
     * Stays null until floor plans load with at least one image; until then tab selection does
     * nothing and the floor-name lookup returns null.
     */
    private ComfyViewModel viewModel;
    private Point selectedPoint;
    /**
     * Index into both tabModelList and imageList, which the interactor builds in the same order.
     */
    private int selectedTab = 0;
    /**
     * Color resource id of the last comfort choice, handed on to the result screen.
     */
    private int comfyAction;

    ComfyPresenter(ComfyView view, ComfyInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }

    @Override
    public void onFloorPlansLoaded(ComfyViewModel viewModel) {
        view.hideLoading();

        // A missing or empty image list means no floor allows comfort actions.
        if (StringUtils.hasItems(viewModel.imageList)) {
            selectedTab = interactor.getSavedFloorIndex();

            // Fall back to the first floor when the saved index is out of range
            if (!(selectedTab < viewModel.imageList.size())) {
                // Example: a saved index of 3 with two floors makes 3 < 2 false, so tab 0 is used.
                selectedTab = 0;
            }

            // The starting tab is flagged before the tab view is built so that it appears
            // selected; the tab list is as long as the image list, so the index is valid for both.
            viewModel.tabModelList.get(selectedTab).selected = true;

            view.initTabView(viewModel.tabModelList);

            view.displayFloorPlan(viewModel.imageList.get(selectedTab).imageURL);

            view.displayFloorPlanTutorial();

            // Stored last, so onTabSelected ignores tab events that arrive before this point.
            this.viewModel = viewModel;
        } else {
            view.displayNoAvailableFloorPlan();
        }
    }

    @Override
    public void onFloorPlansError(ErrorResponse data) {
        view.hideLoading();
        view.showError(data.errorMessage);
        view.displayFloorPlanErrorView();
    }

    @Override
    public void onLocationSaved() {
        view.hideLoading();

        // The range check keeps a selected tab past the end of the tab list from being read.
        if (viewModel != null && StringUtils.hasItems(viewModel.tabModelList) && viewModel.tabModelList.size() > selectedTab) {
            view.displayMapControl(viewModel.tabModelList.get(selectedTab).displayText);
        }
    }

    @Override
    public void onLocationError(String s) {
        view.hideLoading();
        view.showError(s);
        view.displayMapPositionErrorView();
    }

    @Override
    public void onUserLocationSaved(String s) {
        view.hideLoading();
        // Success and failure both open the result screen; only the flag differs.
        view.navigateToCompleteScreen(
                new ComfyCompleteViewModel(s, true, comfyAction));
    }

    @Override
    public void onUserLocationError(String s) {
        view.hideLoading();
        view.navigateToCompleteScreen(
                new ComfyCompleteViewModel(s, false, comfyAction));
    }

    void onTooCold() {
        // Too cold sends the status "warm" and too hot sends "cool", and each also passes the
        // color of its own button.
        saveComfortStatus("warm", R.color.comfy_too_cold);
    }

    void onTooHot() {
        saveComfortStatus("cool", R.color.comfy_too_hot);
    }

    void onComfortable() {
        saveComfortStatus("comfy", R.color.comfy_comfortable);
    }

    private void saveComfortStatus(String comfortStatus, int comfyAction) {
        // Stored before the request so that the callbacks can hand it to the result screen.
        this.comfyAction = comfyAction;

        String currentFloorName = getSelectedFloorName();

        // Nothing is sent and no loading is shown when no floor is loaded or the selected tab is
        // out of range.
        if (StringUtils.hasText(currentFloorName)) {
            view.showLoading();

            // Sends the point from the most recent map tap.
            interactor.setUserLocation(selectedPoint, currentFloorName, comfortStatus);
        }
    }

    void saveMapPosition(Point location) {
        String currentFloorName = getSelectedFloorName();

        // Position that the user has chosen
        selectedPoint = location;

        view.showLoading();
        interactor.setLocation(selectedPoint, currentFloorName);
    }

    void onTabSelected(int selectedPosition) {
        if (viewModel == null) {
            return;
        }

        // A position outside the image list is ignored, and the current tab stays selected.
        if (StringUtils.hasItems(viewModel.imageList) && viewModel.imageList.size() > selectedPosition) {
            view.displayFloorPlan(viewModel.imageList.get(selectedPosition).imageURL);

            view.displayFloorPlanTutorial();

            selectedTab = selectedPosition;

            // Save tab position to keep it after user navigates to another screen
            interactor.saveFloorIndex(selectedTab);
        }
    }

    void onRetry() {
        // This is also the first load, triggered from ComfyFragment.onViewCreated.
        loadFloorPlansForPresenter();
    }

    private void loadFloorPlansForPresenter() {
        view.showLoading();

        interactor.loadFloorPlans();
    }

    /**
     * Returns null instead of throwing when nothing is loaded or the index is past the end of the
     * tab list.
     */
    private String getSelectedFloorName() {
        if (viewModel != null && StringUtils.hasItems(viewModel.tabModelList) && viewModel.tabModelList.size() > selectedTab) {
            return viewModel.tabModelList.get(selectedTab).floorName;
        } else {
            return null;
        }
    }
}
