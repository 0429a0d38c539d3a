/*
 * Fetches taxi rank data through TaxiRepository's callback API, sorts it into a TaxiViewModel with
 * buildModel, and hands either the result or the error message to a Callback. start() shows the
 * tutorial on the first start and schedules a reload REFRESH_MILLIS later on the main thread. Each
 * finished fetch schedules the next one while refreshing is true, and pause() ends the cycle.
 * start() does not fetch at once, so an immediate load needs loadData().
 */
package com.dalteza.fusionapplication.feature.taxi;

import android.os.Handler;
import android.os.Looper;

import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.CBREList;
import com.dalteza.fusionapplication.data.model.ErrorResponse;
import com.dalteza.fusionapplication.data.model.response.taxi.TaxiDataModel;
import com.dalteza.fusionapplication.data.repository.TaxiRepository;
import com.dalteza.fusionapplication.feature.taxi.model.LocationModel;
import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the taxi ranks for the taxi presenter and sorts them by status; once started it reloads
 * every REFRESH_MILLIS until paused.
 */
public class TaxiInteractor {

    public interface Callback {
        void onModelLoaded(TaxiViewModel taxiViewModel);
        void onApiError(String error);
        void showTutorialScreen();
    }

    /**
     * 30,000 ms, so a reload comes 30 seconds after start() or after the last fetch finished.
     */
    static final long REFRESH_MILLIS = 30_000L;

    private final TaxiRepository repository;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance lets removeCallbacks(refresh) match and cancel the post made
     * earlier.
     */
    private final Runnable refresh = this::loadData;
    private Callback callback;
    /**
     * started only decides whether the tutorial shows; refreshing decides whether finished fetches
     * reschedule.
     */
    private boolean started;
    private boolean refreshing;

    public TaxiInteractor(TaxiRepository repository) {
        this.repository = repository;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The first start shows the tutorial; every start (re)starts the periodic reload. */
    public void start() {
        // started is set even when there is no callback, so a first start before setCallback never
        // shows the tutorial.
        if (!started && callback != null) {
            callback.showTutorialScreen();
        }
        started = true;
        refreshing = true;
        // Clearing first keeps at most one reload pending when start() is called repeatedly.
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MILLIS);
    }

    public void pause() {
        refreshing = false;
        handler.removeCallbacks(refresh);
    }

    public void loadData() {
        repository.fetchTaxiData(new ResponseCallback<CBREList<TaxiDataModel>>() {
            @Override
            public void onSuccess(CBREList<TaxiDataModel> response) {
                if (callback != null) {
                    callback.onModelLoaded(buildModel(response));
                }
                // The error branch below does the same, so failures do not stop the cycle. After
                // pause(), a fetch still in flight reports its result but schedules nothing.
                if (refreshing) {
                    handler.removeCallbacks(refresh);
                    handler.postDelayed(refresh, REFRESH_MILLIS);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onApiError(errorResponse.getErrorMessage());
                }
                if (refreshing) {
                    handler.removeCallbacks(refresh);
                    handler.postDelayed(refresh, REFRESH_MILLIS);
                }
            }
        });
    }

    /** Every rank goes in the general list and in the list of its status. */
    static TaxiViewModel buildModel(List<TaxiDataModel> data) {
        List<LocationModel> general = new ArrayList<>();
        List<LocationModel> quiet = new ArrayList<>();
        List<LocationModel> someDelay = new ArrayList<>();
        List<LocationModel> busy = new ArrayList<>();
        List<LocationModel> outOfService = new ArrayList<>();
        // Null data yields five empty lists instead of failing.
        if (data != null) {
            for (TaxiDataModel item : data) {
                LocationModel location = new LocationModel(item);
                general.add(location);
                // Status.map turns "available" into IDLE, "busy" into BUSY, "none" into VERY_BUSY,
                // and anything else into OFFLINE. For "available", "none" and "closed", general
                // holds 3, and quiet, busy and outOfService hold 1 each.
                switch (location.status) {
                    case IDLE: quiet.add(location); break;
                    case BUSY: someDelay.add(location); break;
                    case VERY_BUSY: busy.add(location); break;
                    default: outOfService.add(location); break;
                }
            }
        }
        return new TaxiViewModel(general, quiet, someDelay, busy, outOfService, new ArrayList<>(), null);
    }
}
