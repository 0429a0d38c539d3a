/*
 * Loads the floor list, interest groups and a ledger for a settings screen from two repositories,
 * and saves the chosen default floor and group subscriptions. Each method hands its repository an
 * anonymous ResponseCallback, and that callback passes the result straight to the attached
 * SettingsView. A null or empty response goes to the same error method as a failed request, so the
 * view has one error path per section. attachView must be called before any callback fires,
 * because every callback that touches view uses it without a null check.
 */
package com.dalteza.fusionapplication.feature.settings;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.response.settings.FloorsResponse;
import com.dalteza.fusionapplication.data.model.response.settings.Group;
import com.dalteza.fusionapplication.data.model.response.settings.Groups;
import com.dalteza.fusionapplication.data.model.response.winHms.WinHmsLedgerResponse;
import com.dalteza.fusionapplication.data.repository.SettingsRepository;
import com.dalteza.fusionapplication.data.repository.WinHmsRepository;
import com.dalteza.fusionapplication.utility.StringUtils;

import app.model.Floor;

import java.util.List;

import com.dalteza.fusionapplication.data.model.ErrorResponse;
import timber.log.Timber;

public class SettingsPresenter extends BaseInteractor {

    private final SettingsRepository settingsRepository;
    private final WinHmsRepository winHmsRepository;
    /**
     * Set only by attachView. It stays null until then, and nothing here clears it.
     */
    private SettingsView view;

    public SettingsPresenter(SettingsRepository settingsRepository,
                             WinHmsRepository winHmsRepository) {
        this.settingsRepository = settingsRepository;
        this.winHmsRepository = winHmsRepository;
    }

    public void attachView(SettingsView view) {
        this.view = view;
    }

    public void loadFloors() {
        settingsRepository.fetchAppUserFloors(new ResponseCallback<FloorsResponse>() {
            @Override
            public void onError(ErrorResponse errResp) {
                view.showFloorsError();
            }

            @Override
            public void onSuccess(FloorsResponse floorsResponse) {
                // A null response and an empty floor list both end in showFloorsError, so
                // showFloors is only reached with floors to show. The default floor id is passed
                // on as returned, even if it is null.
                if (floorsResponse != null && StringUtils.isNotEmpty((floorsResponse.getFloors()))) {
                    view.showFloors(floorsResponse.getFloors(), floorsResponse.getDefaultFloorId());
                } else {
                    view.showFloorsError();
                }
            }
        });
    }

    public void loadGroups() {
        settingsRepository.fetchInterestGroups(new ResponseCallback<Groups>() {
            @Override
            public void onError(ErrorResponse errResp) {
                view.showGroupsError();
            }

            @Override
            public void onSuccess(Groups groups) {
                // Three cases go to showGroupsError: no response, a null list, or a list of size
                // zero.
                if (groups != null && groups.getGroups() != null && groups.getGroups().size() != 0) {
                    view.showGroups(groups.getGroups());
                } else {
                    view.showGroupsError();
                }
            }
        });
    }
	
	/**
	 * ledgerHandler is passed through unchanged as the argument after the callback. A successful
	 * call that returns a null body is shown as an error.
	 */
	public void loadWinHmsLedger(String ledgerHandler) {
        winHmsRepository.getLedger(new ResponseCallback<WinHmsLedgerResponse>() {
            @Override
            public void onError(ErrorResponse errResp) {
                view.showWinHmsError();
            }

            @Override
            public void onSuccess(WinHmsLedgerResponse response) {
                if (response != null) {
                    view.showWinHmsLedger(response);
                } else {
                    view.showWinHmsError();
                }
            }
        }, ledgerHandler);
    }

    public void saveFloorSelection(int floorId) {
        settingsRepository.updateDefaultFloor(floorId, new ResponseCallback<Object>() {
            @Override
            public void onError(ErrorResponse errResp) {
            }

            @Override
            public void onSuccess(Object obj) {
            }
        });
    }

    public void saveGroupSelection(List<String> groupIds) {
        // Only success reaches the view. A failure is logged at debug level with its message and
        // the view is not told, so onSelectionsSaved never runs for it.
        settingsRepository.subscribeToInterestGroups(groupIds, new ResponseCallback<Object>() {
            @Override
            public void onError(ErrorResponse errResp) {
                Timber.d(errResp.message);
            }

            @Override
            public void onSuccess(Object obj) {
                view.onSelectionsSaved();
            }
        });

    }


    /**
     * These are the callbacks this presenter invokes. Each load callback calls either the success
     * method or the error method of its section.
     */
    public interface SettingsView {
        void showGroups(List<Group> groups);

        void showGroupsError();

        void showWinHmsError();

        void showFloors(List<Floor> floors, String defaultFloorId);

        void showFloorsError();

        void onSelectionsSaved();

        void showWinHmsLedger(WinHmsLedgerResponse response);
    }

}
