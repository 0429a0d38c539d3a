/*
 * Sits between the browse view and the SpaceLoader. Each load request shows the loading indicator
 * and hands the work to the loader. Each loader callback hides the indicator and then shows either
 * the spaces or the error message, so every request ends with a call to hideLoading.
 */
package com.dalteza.fusionapplication.feature.sharedspace.browsespace;

import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceFeature;
import com.dalteza.fusionapplication.feature.sharedspace.filter.model.FilterSelections;

import java.util.ArrayList;
import java.util.List;

public class BrowseSpacePresenter extends BasePresenter implements SpaceLoader.Callback {

    private final BrowseSpaceView view;
    private final SpaceLoader model;

    /**
     * Adds list display to the loading and error methods that BaseView provides.
     */
    interface BrowseSpaceView extends BaseView {
        void showSpaces(List<BrowseSpaceItem> spaces, List<SharedSpaceFeature> features);
    }

    BrowseSpacePresenter(BrowseSpaceView view, SpaceLoader model) {
        this.view = view;
        this.model = model;
    }

    void loadSpace(String spaceId) {
        view.showLoading();
        model.loadSpace(spaceId);
    }

    public void filterSpaces(FilterSelections filterSelections) {
        view.showLoading();
        model.loadFilteredSpaces(filterSelections);
    }

    void loadSpacesByCategory(String categoryName) {
        view.showLoading();
        model.loadSpacesByCategory(categoryName);
    }

    @Override
    public void onSpaceLoaded(BrowseSpaceItem spaceItem) {
        List<BrowseSpaceItem> spaces = new ArrayList<>();
        spaces.add(spaceItem);
        view.hideLoading();
        view.showSpaces(spaces, spaceItem.features);
    }

    @Override
    public void onSpacesLoaded(List<BrowseSpaceItem> items, List<SharedSpaceFeature> features) {
        view.hideLoading();
        view.showSpaces(items, features);
    }

    /**
     * List and single-space errors are handled the same way: the indicator is hidden and the
     * message is shown.
     */
    @Override
    public void onSpacesError(String error) {
        view.hideLoading();
        view.showError(error);
    }

    @Override
    public void onSpaceError(String error) {
        view.hideLoading();
        view.showError(error);
    }
}
