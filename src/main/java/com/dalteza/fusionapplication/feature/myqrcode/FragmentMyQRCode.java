/*
 * Shows the user's QR code, fetched from the server, and keeps it fresh until the screen goes
 * away. onResume posts a request through ApiRequestManager, and the answer comes back
 * asynchronously through the AfterQRListeners observable into update. update draws the bitmap and
 * starts the TimerProgressView countdown; when it ends, onComplete asks for a new code, so the
 * fetch, show and countdown cycle repeats. The toolbar refresh button restarts the cycle early, at
 * most once per second. While the view exists the window carries FLAG_SECURE, which keeps its
 * content out of screenshots and non-secure displays.
 */
package com.dalteza.fusionapplication.feature.myqrcode;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.common.consts.AppSettings;
import com.dalteza.fusionapplication.customview.AdjustableImageHeaderView;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.customview.ListSectionHeaderView;
import com.dalteza.fusionapplication.customview.TimerProgressView;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.response.ResponseModel;
import com.dalteza.fusionapplication.managers.ApiRequestManager;
import com.dalteza.fusionapplication.utility.FragmentRouter;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName;
import com.google.zxing.EncodeHintType;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import qr.QrCodeEncoder;

import listeners.AfterQRListeners;

public class FragmentMyQRCode extends CbreFragment implements Observer, TimerProgressView.CompletionListener {

    /**
     * Bound only at the end of onViewCreated, so it is null until then.
     */
    @Nullable
    private ImageView ivQR;

    private TimerProgressView progress;

    /**
     * Time of the last accepted refresh tap, in epoch milliseconds; starting at 0 lets the first
     * tap through.
     */
    private long throttleTimestamp = 0;

    /**
     * Add an observer for {@link AfterQRListeners}
     */
    private void addObserver() {
        AfterQRListeners.getInstance().addObserver(this);
    }

    /**
     * Delete an observer from {@link AfterQRListeners}
     */
    private void deleteObserver() {
        AfterQRListeners.getInstance().deleteObserver(this);
    }

    /**
     * When offline, no request is sent and the countdown is not restarted, so the code on screen
     * stays until the user retries.
     */
    private void makeCallToQRCodeAPI() {
        if (UiUtils.isNetworkAvailable(requireContext())) {
            JSONObject json = new JSONObject();
            try {
                // If the put fails, the exception is only logged and the request is still sent.
                json.put("refresh", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FragmentActivity activity = getActivity();
            ApiRequestManager.getInstance().requestQrCode(activity, json);
        }
        else {
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.no_network_title)
                    .setMessage(R.string.no_network_message_qr_code)
                    .setPositiveButton(R.string.common_ok, (d, w) -> d.dismiss())
                    .create()
                    .show();
        }
    }

    /**
     * @return An instance of this Fragment
     */
    public static FragmentMyQRCode newInstance() {
        return new FragmentMyQRCode();
    }

    @Override
    public void onComplete() {
        makeCallToQRCodeAPI();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_qrcode, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before the view goes away, so a late response cannot reach views
        // that no longer exist.
        deleteObserver();
        // The flag is set on the shared activity window, so it is cleared here to stop it from
        // restricting other screens in the same activity.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the countdown in the background keeps its completion from starting a fetch;
        // onResume asks for a fresh code anyway.
        progress.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queue the request so it runs once the view is attached.
        new Handler().post(() -> {
            // The view can be gone by the time the posted runnable runs, for example if the
            // fragment was removed right after resuming.
            View view = getView();
            if (view != null && view.isAttachedToWindow()) {
                makeCallToQRCodeAPI();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white));

        addObserver();

        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.MY_QR_CODE.getKey());
        cbreToolbar.setMenuIcon(R.drawable.ic_refresh);
        cbreToolbar.setOnMenuClickListener(() -> {
            long now = System.currentTimeMillis();
            // The test is strict: with a tap accepted at t = 5000, taps up to and including 6000
            // are ignored, and one at 6001 goes through.
            if (now - throttleTimestamp > 1000) {
                throttleTimestamp = now;
                // The running countdown is stopped first so it cannot fire onComplete and send a
                // second request while this one is pending.
                progress.stop();
                makeCallToQRCodeAPI();
            }
        });

        final BuildingDataModel model = cbreConfig.getBuildingData();

        progress = view.findViewById(R.id.progress);
        // The duration is in milliseconds, so an expiry of 30 seconds gives 30000.
        progress.setDuration(model.qrExpirySeconds * 1000);
        progress.setListener(this);

        AdjustableImageHeaderView qrr = view.findViewById(R.id.imageBanner);

        qrr.setTextSize(AdjustableImageHeaderView.ImageHeaderTextSize.BIG);
        qrr.setContent(
                getStringFromResourceWrapper(R.string.scan_qr),
                null, ContextCompat.getDrawable(requireContext(), R.drawable.locate_building));

        CustomTextView header = view.findViewById(R.id.qrBlurb);
        header.setText(getStringFromResourceWrapper(R.string.my_qr_code_header, model.buildingName));

        ListSectionHeaderView qrHeader = view.findViewById(R.id.qrHeader);
        qrHeader.setHeader(getStringFromResourceWrapper(R.string.my_qr_code));

        View scan = view.findViewById(R.id.launch_event_scanner);
        scan.setOnClickListener(v -> {
            FragmentRouter fragmentRouter = getFragmentRouter();
            if (fragmentRouter != null) {
                fragmentRouter.startEventScanFragment();
            }
        });

        // bind views
        ivQR = view.findViewById(R.id.ivQR);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only notifications from AfterQRListeners are handled, and a null argument is shown as a
        // generic error.
        if (o instanceof AfterQRListeners) {
            if (arg != null) {
                final ResponseModel responseModel = (ResponseModel) arg;

                // The status is compared without case, so "ERROR" or "Error" also counts as a
                // failure and no QR code is drawn.
                if (responseModel.status.equalsIgnoreCase("error")) {
                    showError(responseModel.message);
                }
                else {
                    // The response data becomes the QR content, drawn as a 410 x 410 bitmap.
                    QrCodeEncoder encoder = QrCodeEncoder
                            .from(responseModel.data)
                            .withSize(410, 410);

                    // Only for this client is the quiet-zone margin set to 1; the other clients
                    // keep the encoder's default.
                    if (AppSettings.selectedClient == AppConsts.CLIENT.HKL) {
                        encoder.withHint(EncodeHintType.MARGIN, "1");
                    }

                    ivQR.setImageBitmap(encoder.toBitmap());

                    // The countdown starts only after a successful draw, so the expiry is counted
                    // from the moment the code is shown.
                    progress.start();
                }
            } else {
                showError(getStringFromResourceWrapper(R.string.error));
            }
        }
    }
}
