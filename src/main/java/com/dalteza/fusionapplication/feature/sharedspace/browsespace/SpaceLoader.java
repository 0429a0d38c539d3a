/*
 * Fetches spaces from SharedSpaceRepository in three ways (one space by id, all spaces in a
 * category, or spaces matching filter selections) and turns each response into BrowseSpaceItem
 * objects using the currency symbol. Results reach the Callback given to setCallback. The
 * single-space load reports through onSpaceLoaded and onSpaceError, and the other two loads report
 * through onSpacesLoaded and onSpacesError. A null response is reported with the
 * INVALID_SERVER_RESPONSE_DATA message instead of a result.
 */
package com.dalteza.fusionapplication.feature.sharedspace.browsespace;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.request.sharedspace.SingleSpaceRequest;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceFeature;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceResponse;
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository;
import com.dalteza.fusionapplication.feature.sharedspace.filter.model.FilterSelections;
import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.List;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

class SpaceLoader extends BaseInteractor {
    private final SharedSpaceRepository repository;
    /**
     * Passed to the response mapping so prices are labelled with the configured currency.
     */
    private final String currencySymbol;
    private Callback callback;

    interface Callback {
        void onSpaceLoaded(BrowseSpaceItem spaceItem);
        void onSpacesLoaded(List<BrowseSpaceItem> items, List<SharedSpaceFeature> features);
        void onSpacesError(String error);
        void onSpaceError(String error);
    }

    SpaceLoader(SharedSpaceRepository repository, String currencySymbol) {
        this.repository = repository;
        this.currencySymbol = currencySymbol;
    }

    /**
     * Null selections fall back to the unfiltered category load with a null category name.
     */
    public void loadFilteredSpaces(FilterSelections filterSelections) {
        if (filterSelections == null) {
            loadSpacesByCategory(null);
        } else {
            List<Integer> features = filterSelections.features;
            String date = filterSelections.date;
            String startTime = filterSelections.startTime;
            Integer duration = filterSelections.durationMinutes;
            Integer capacity = filterSelections.capacity;
            Integer categoryId = filterSelections.category;
            // The category id is sent as its decimal string only when it is present and not
            // negative. For example, 3 becomes "3", while -1 or null is sent as null.
            String categoryName = categoryId != null && categoryId >= 0 ? filterSelections.category.toString() : null;

            // The other selection fields are passed through unchanged, nulls included.
            repository.getSpaces(features, date, startTime, duration, capacity, categoryName, new ResponseCallback<SharedSpaceResponse>() {
                @Override
                public void onError(ErrorResponse error) {
                    callback.onSpacesError(error.message);
                }

                @Override
                public void onSuccess(SharedSpaceResponse response) {
                    if (response != null) {
                        callback.onSpacesLoaded(response.mapToBrowseSpaceItem(currencySymbol), response.features);
                    } else {
                        callback.onSpacesError(AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE_DATA.getValue());
                    }
                }
            });
        }
    }

    /**
     * Both results check the callback first, so with no callback set the outcome is dropped.
     */
    void loadSpace(String spaceId) {
        repository.getSpace(new SingleSpaceRequest(spaceId), new ResponseCallback<SharedSpaceResponse>() {
            @Override
            public void onError(ErrorResponse error) {
                if (callback != null) {
                    callback.onSpaceError(error.message);
                }
            }

            @Override
            public void onSuccess(SharedSpaceResponse response) {
                // A null response or an empty space list is reported as an error.
                if (callback != null && response != null && StringUtils.isNotEmpty(response.spaces)) {
                    // Maps the space that getSharedSpaceWithId returns, but takes
                    // timeSpanInMinutes from the first element of the spaces list.
                    callback.onSpaceLoaded(response.getSharedSpaceWithId().toBookSpaceItem(response.spaces.get(0).timeSpanInMinutes, currencySymbol));
                } else if (callback != null) {
                    callback.onSpaceError(AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE_DATA.getValue());
                }
            }
        });
    }

    /**
     * Reports through the list callbacks, like the filtered load, and expects the callback to be
     * set already.
     */
    void loadSpacesByCategory(String categoryName) {
        repository.getSpacesByCategory(categoryName, new ResponseCallback<SharedSpaceResponse>() {
            @Override
            public void onError(ErrorResponse error) {
                callback.onSpacesError(error.message);
            }

            @Override
            public void onSuccess(SharedSpaceResponse response) {
                if (response != null) {
                    callback.onSpacesLoaded(response.mapToBrowseSpaceItem(currencySymbol), response.features);
                } else {
                    callback.onSpacesError(AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE_DATA.getValue());
                }
            }
        });
    }

    /**
     * Must be called before any load method, since the responses are delivered through this
     * reference.
     */
    void setCallback(Callback callback) {
        this.callback = callback;
    }
}
