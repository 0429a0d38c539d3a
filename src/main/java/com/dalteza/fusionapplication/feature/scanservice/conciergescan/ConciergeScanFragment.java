/*
 * Collects a service password, gets camera permission, runs a QR scan and passes the result to
 * ConciergeScanPresenter, which reports back through the ConciergeScanView methods. Control runs
 * from the submit click to the permission check, then the zxing scanner and onScanResult, then the
 * presenter and interactor. It ends with an outstanding-item alert plus either an error or the
 * confirmation screen. The lowercased password in inputPassword is set on submit, sent with the
 * scanned code and handed to the confirmation fragment.
 */
package com.dalteza.fusionapplication.feature.scanservice.conciergescan;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomButton;
import com.dalteza.fusionapplication.customview.CustomEditText;
import com.dalteza.fusionapplication.data.model.response.qrscan.History;
import com.dalteza.fusionapplication.data.model.response.qrscan.ScanServiceResponse;
import com.dalteza.fusionapplication.data.repository.ConciergeRepository;
import com.dalteza.fusionapplication.feature.scanservice.ServiceState;
import com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.ScanConfirmationFragment;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.ViewUtils;

import com.google.zxing.integration.android.IntentIntegrator;
import scanner.ScanResultListener;
import dialog.DialogClickListener;
import dialog.DialogDismissListener;

/**
 * Fragment to display QR code scanner.
 */

public class ConciergeScanFragment extends CbreFragment implements ScanResultListener, ConciergeScanPresenter.ConciergeScanView {
    /**
     * Character offset in the formatted camera_permission_msg where the bold app name starts; for
     * a 5-character name the span covers offsets 6 to 11.
     */
    private final int APPNAME_START_INDEX = 6;
    private ConciergeScanPresenter presenter;
    private CustomEditText passwordEditText;
    private AppPreferences sharedPrefWrapper;
    /**
     * Set on each submit and read later in onScanResult and navigateToScanConfirmation, so a scan
     * uses the password typed before it started.
     */
    private String inputPassword;

    /**
     * Returns the static ConciergeScanFragment instance
     *
     * @return ConciergeScanFragment instance
     */
    public static ConciergeScanFragment newInstance() {
        return new ConciergeScanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interactor and presenter reference each other; without setPresenter, the
        // interactor's null checks would drop every result.
        ConciergeScanInteractor interactor = new ConciergeScanInteractor(new ConciergeRepository());
        presenter = new ConciergeScanPresenter(interactor, this);
        interactor.setPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_concierge_scan, container, false);
    }

    @Override
    public void onScanResult(String code) {
        // The scanned text and the current password reach the presenter only through
        // UiUtils.runIfAvailable, given the current context.
        UiUtils.runIfAvailable(getContext(), () -> presenter.fetchScanService(code, inputPassword));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout frameLayout = view.findViewById(R.id.frame_banner);
        // A positive configured banner height overrides the layout height, truncated to whole
        // pixels (120.7 becomes 120); zero or less keeps the layout value.
        if (cbreConfig.getUiConfig().bannerHeight > 0) {
            frameLayout.getLayoutParams().height = (int) cbreConfig.getUiConfig().bannerHeight;
        }

        passwordEditText = view.findViewById(R.id.password_edit_text);

        CustomButton button = view.findViewById(R.id.btn_submit);

        button.setOnClickListener(v -> onSubmitClick());
    }

    private void onSubmitClick() {
        inputPassword = null;
        if (passwordEditText != null) {
            // Lowercased before storage, so "Secret" and "secret" are sent the same; an empty
            // entry starts no scan.
            inputPassword = passwordEditText.getText().toString().toLowerCase();
            if (StringUtils.isNotEmpty(inputPassword)) {
                startScanActivity();
            }
        }
    }

    /**
     * On camera permission granted results
     *
     * @param requestCode  requestCode
     * @param permissions  permissions details
     * @param grantResults permission Grant Results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 102 matches the code used in both requestPermissions calls, so only this fragment's
        // camera requests are handled here.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScanner();
            } else {
                //Request permission functionality coded here.
                if (sharedPrefWrapper == null) {
                    sharedPrefWrapper = new AppPreferences(getContext());
                }
                if (sharedPrefWrapper.getBooleanValue(Manifest.permission.CAMERA) == null
                        || !sharedPrefWrapper.getBooleanValue(Manifest.permission.CAMERA)) {
                    // Only the first denial shows the dialog and sets the CAMERA flag, so later
                    // denials here show nothing.
                    requestPermissionDialog();
                    sharedPrefWrapper.putFlag(Manifest.permission.CAMERA, true);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestPermissionDialog() {
        final String appName = ViewUtils.getAppName(getContext());
        SpannableString msg = new SpannableString(getStringFromResourceWrapper(R.string.camera_permission_msg, appName));
        // The formatted message must place the app name at APPNAME_START_INDEX for the bold span
        // of appName.length() characters to land on it.
        msg.setSpan(new StyleSpan(Typeface.BOLD), APPNAME_START_INDEX, APPNAME_START_INDEX + appName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Continue asks for the camera permission again with code 102, whose result returns to
        // onRequestPermissionsResult; dismiss does nothing.
        UiUtils.showConfirmationDialog(getContext(), "", msg, getStringFromResourceWrapper(R.string.continue_button), getStringFromResourceWrapper(R.string.dismiss_button_text), true, new DialogClickListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 102);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
            }
        });
    }

    private void startScanActivity() {
        final FragmentActivity activity = getActivity();
        // A detached fragment has no activity to check the permission or start the scanner from,
        // so the submit is dropped.
        if (activity == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            sharedPrefWrapper = new AppPreferences(activity);
            // The stored CAMERA flag, set after an earlier denial, picks the path. If the system
            // still allows asking, the rationale dialog shows; if not, the settings dialog shows;
            // with no recorded denial, the permission is requested directly.
            if (sharedPrefWrapper.getBooleanValue(Manifest.permission.CAMERA) != null && sharedPrefWrapper.getBooleanValue(Manifest.permission.CAMERA)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    requestPermissionDialog();
                } else {
                    //Take to the settings and app permission maintenance is handled manually.
                    String strAppName = ViewUtils.getAppName(activity);
                    SpannableString msg = new SpannableString(getStringFromResourceWrapper(R.string.camera_permission_settings_msg, strAppName));
                    // The settings message is expected to begin with the app name, so the bold
                    // span starts at offset 0.
                    msg.setSpan(new StyleSpan(Typeface.BOLD), 0, strAppName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ViewUtils.showPermissionSettingsDialog(activity, msg);
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 102);
            }
        } else {
            startBarcodeScanner();
        }
    }

    private void startBarcodeScanner() {
        IntentIntegrator builder = new IntentIntegrator(getActivity());
        // The scanner runs without a beep and with the concierge prompt; initiateScan starts the
        // scanning activity for a result.
        builder.setBeepEnabled(false);
        builder.setPrompt(getStringFromResourceWrapper(R.string.qr_concierge_scanning));
        builder.initiateScan();
    }

    @Override
    public void displayOutstandingItemAlert(ScanServiceResponse response) {

        // A null response shows nothing. Otherwise at most one alert appears, for the first
        // history whose state matches "In Progress" ignoring case, even when several match.
        if (response != null) {

            for (History historyItem : response.outstandingHistories) {

                if (historyItem.currentState.equalsIgnoreCase(ServiceState.IN_PROGRESS.id)) {
                    String alertTitle = getStringFromResourceWrapper(R.string.outstanding_items_found_title);
                    String alertMessage;
                    // An empty customer name is replaced by the customer string, so the body reads
                    // as that text followed by outstanding_items_found_body.
                    if (StringUtils.isNotEmpty(response.serviceData.customerName)) {
                        alertMessage = response.serviceData.customerName + getStringFromResourceWrapper(R.string.outstanding_items_found_body);
                    } else {
                        alertMessage = getStringFromResourceWrapper(R.string.customer) + getStringFromResourceWrapper(R.string.outstanding_items_found_body);
                    }

                    // The presenter calls this before its error or navigation step, so this alert
                    // can appear together with the confirmation screen or the completed-service
                    // error.
                    UiUtils.showAlertDialog(getContext(),
                            alertTitle,
                            alertMessage,
                            getStringFromResourceWrapper(R.string.common_ok),
                            null,
                            true,
                            null);
                    break;
                }

            }
        }
    }

    @Override
    public void showScanningErrorDialog(String error) {
        UiUtils.showErrorDialog(getContext(), error, new DialogDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, int which) {
                // Dismissing the error reopens the scanner directly, skipping the password and
                // permission steps, so the next scan reuses the same password.
                restartScanner(ConciergeScanFragment.this);
            }
        });
    }

    private static void restartScanner(ConciergeScanFragment fragment) {
        fragment.startBarcodeScanner();
    }

    @Override
    public void navigateToScanConfirmation(ScanServiceResponse response, String hash) {
        // The confirmation screen gets the response, the QR hash passed back with it, and the
        // password from the submit that started this scan.
        ScanConfirmationFragment.getInstance(response, hash, inputPassword).display(getActivity());
    }

}
