package com.dalteza.fusionapplication.feature.hid.cards;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.selbevia.origo.OrigoKeysApiFacade;
import com.selbevia.origo.api.OrigoMobileKey;
import com.selbevia.origo.api.OrigoMobileKeysCallback;
import com.selbevia.origo.api.OrigoMobileKeysException;
import com.selbevia.origo.api.OrigoMobileKeysProgressCallback;
import com.selbevia.origo.api.OrigoProgressEvent;

import java.util.List;

import cardsadapter.HidCardsAdapter;

import keystatus.MobileKeysStatus;

import timber.log.Timber;

import hidutils.HidUtils;

/**
 * Wraps registration and key refresh on the Origo facade and reports progress to the listener as
 * codes 100 to 105, which HidCardsFragment.onUpdate maps to UI steps.
 */
public class HidCardsPresenter extends BasePresenter {

    public static final int STATE_VALUE_MK_LOADING = 100;
    public static final int STATE_VALUE_MK_UPDATE_COMPLETE = 101;
    public static final int STATE_VALUE_MK_REGISTRATION_COMPLETE = 102;
    public static final int STATE_VALUE_MK_REGISTRATION_FAILED = 103;
    public static final int STATE_VALUE_MK_LIST_OBTAINED = 104;
    public static final int STATE_VALUE_MK_UPDATE_FAILED = 105;

    private HidCardsAdapter adapter;
    private UpdateListener listener;
    private List<OrigoMobileKey> mobileKeys = null;

    public HidCardsPresenter(final UpdateListener listener, final HidCardsAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    /**
     * This method shall be called when a user enters an invitation code on the Mobile Keys registration screen
     *
     * @param mobileKeysApiFacade - facade for interacting with SDK
     * @param invitationCode      - invitation code entered by the user
     */
    public void startEndpointSetup(final OrigoKeysApiFacade mobileKeysApiFacade, final String invitationCode) {
        // LOADING is reported synchronously, before the SDK call. The result arrives later through
        // the callback as COMPLETE or FAILED.
        listener.onUpdate(STATE_VALUE_MK_LOADING);
        // endpoint registration
        mobileKeysApiFacade.getMobileKeys().endpointSetup(new OrigoMobileKeysCallback() {
            /**
             * This method is invoked when the endpoint setup has successfully completed
             */
            @Override
            public void handleMobileKeysTransactionCompleted() {
                listener.onUpdate(STATE_VALUE_MK_REGISTRATION_COMPLETE);
            }

            /**
             * This method is invoked when the endpoint setup has failed.
             * @param exception an exception object, which encloses broader details of what has failed
             */
            @Override
            public void handleMobileKeysTransactionFailed(@NonNull OrigoMobileKeysException exception) {
                listener.onUpdate(STATE_VALUE_MK_REGISTRATION_FAILED);
            }
        }, invitationCode);
    }

    /**
     * This method starts the Mobile Keys update on specific endpoint.
     *
     * @param mobileKeysApiFacade - facade for interacting with SDK
     */
    public void updateEndpoint(final OrigoKeysApiFacade mobileKeysApiFacade) {
        // Completion reports LIST_OBTAINED and failure reports UPDATE_FAILED. Progress events are
        // ignored.
        mobileKeysApiFacade.getMobileKeys().endpointUpdate(new OrigoMobileKeysProgressCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                listener.onUpdate(STATE_VALUE_MK_LIST_OBTAINED);
            }

            @Override
            public void handleMobileKeysTransactionFailed(@NonNull OrigoMobileKeysException exception) {
                listener.onUpdate(STATE_VALUE_MK_UPDATE_FAILED);
                exception.getErrorCode();
            }

            @Override
            public void handleMobileKeysTransactionProgress(@NonNull OrigoProgressEvent origoProgressEvent) {
            }

        });
    }

    /**
     * False until a sync has stored a non-empty key list. The list is null before the first sync.
     */
    public boolean hasMobileKeys() {
        return StringUtils.hasItems(mobileKeys);
    }

    /**
     * Checks whether the endpoint is set up and refreshes the mobile keys list and status
     */
    public void syncMobileKeys(final Context context, final OrigoKeysApiFacade mobileKeysApiFacade) {
        // UPDATE_COMPLETE is sent first, so the loading state ends even when the SDK throws below.
        listener.onUpdate(STATE_VALUE_MK_UPDATE_COMPLETE);
        try {
            if (mobileKeysApiFacade.getMobileKeys().isEndpointSetupComplete()) {
                if (StringUtils.hasItems(mobileKeysApiFacade.getMobileKeys().listMobileKeys())) {
                    MobileKeysStatus.update(context, true, true);
                    mobileKeys = mobileKeysApiFacade.getMobileKeys().listMobileKeys();
                    adapter.updateItems(mobileKeys);
                    HidUtils.applyMobileKeys(context);
                    HidUtils.syncKeyServices(context);
                }
                else {
                    MobileKeysStatus.update(context, false, false);
                    mobileKeys = mobileKeysApiFacade.getMobileKeys().listMobileKeys();
                    adapter.updateItems(mobileKeys);
                }
            }
            else {
                mobileKeysApiFacade.endpointNotPersonalized();
            }
        }
        catch (OrigoMobileKeysException e) {
            Timber.e(e);
        }
    }

    public void scheduleRefresh(final Handler handler, final Runnable runnable) {
        if (handler != null && runnable != null) {
            // Removing any pending post first keeps at most one refresh queued. The delay is 10000
            // ms, which is 10 seconds. Null arguments make both methods do nothing.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 10000);
        }
    }

    public void cancelRefresh(final Handler handler, final Runnable runnable) {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    interface UpdateListener {
        void onUpdate(final int step);
    }
}
