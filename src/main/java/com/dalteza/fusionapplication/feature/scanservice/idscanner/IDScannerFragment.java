/*
 * Drives the scanner screen: choosing a location, entering its PIN, getting camera permission,
 * scanning a QR code and opening the confirmation screen. The fragment shows and forwards, while
 * the presenter built in onCreate holds the state and calls back through the view interface. A PIN
 * submit goes to validation; an allowed result calls startScanActivity, which checks camera
 * permission and launches the ZXing scanner. A code entering onScanResult goes to the presenter,
 * whose scan result opens the confirmation fragment. Permission requests and their result share
 * request code 102, and a stored flag keyed by the permission name records whether a denial was
 * already handled.
 */
package com.dalteza.fusionapplication.feature.scanservice.idscanner;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.customview.CustomButton;
import com.dalteza.fusionapplication.customview.CustomEditText;
import com.dalteza.fusionapplication.data.repository.IdScannerRepository;
import com.dalteza.fusionapplication.feature.scanservice.idscanconfirmation.IDScanSuccessConfirmationFragment;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.ViewUtils;

import java.util.ArrayList;

import com.google.zxing.integration.android.IntentIntegrator;
import adapter.LocationSpinnerAdapter;
import scanner.ScanResultListener;
import dialog.DialogClickListener;
import dialog.DialogDismissListener;
import listener.ItemSelectedListener;

public class IDScannerFragment extends CbreFragment implements ScanResultListener, IDScannerPresenter.IDScannerView {

    private IDScannerPresenter presenter;
    private ArrayList<String> locations;
    private CustomEditText password;
    private Spinner spinner;
    /**
     * Character offset in the permission explanation message where the bold span for the app name
     * begins.
     */
    private final int APPNAME_START_INDEX = 6;
    /**
     * Preference store for the camera flag; created in startScanActivity or, when missing, in the
     * permission result handler.
     */
    private AppPreferences sharedPrefWrapper;
    public static IDScannerFragment newInstance() {
        Bundle arguments = new Bundle();
        IDScannerFragment fragment = new IDScannerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void displayAlert(String error) {
        UiUtils.showAlert(getContext(), error);
    }

    @Override
    public void displayScanningErrorDialog(String error) {
        // Dismissing the error reopens the scanner directly, so a failed scan goes straight back
        // to scanning without another permission check.
        UiUtils.showErrorDialog(getContext(), error, new DialogDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, int which) {
                startBarcodeScanner();
            }
        });
    }

    @Override
    public void loadScanLocations(ArrayList<String> locations) {
        this.locations = locations;
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(locations);
        spinner.setAdapter(adapter);
    }

    @Override
    public void navigateToSuccessConfirmationScreen(IDScannerModel model) {
        IDScanSuccessConfirmationFragment.newInstance(model).display(getActivity(), true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter's model outlives the view, which lets onViewReady restore locations and
        // PIN when the view is rebuilt.
        ScannerInteractor interactor = new ScannerInteractor(new IdScannerRepository());
        presenter = new IDScannerPresenter(this, interactor);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_id_scanner, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 102 is the request code passed by both requestPermissions calls in this class; other
        // codes get the default handling.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScanner();
            } else {
                // sharedPrefWrapper may not be set yet if this instance was recreated while the
                // request was open, so it is created here when missing.
                if (sharedPrefWrapper == null) {
                    sharedPrefWrapper = new AppPreferences(getContext());
                }
                // Null is tested first because the negation unboxes the Boolean. A null or false
                // flag means the first denial, so the explanation dialog is shown and the flag
                // set; later denials show nothing here.
                if(sharedPrefWrapper.getBooleanValue(Manifest.permission.CAMERA) == null ||
                        !sharedPrefWrapper.getBooleanValue(Manifest.permission.CAMERA))
                {
                    requestPermissionDialog();
                    sharedPrefWrapper.putFlag(Manifest.permission.CAMERA, true);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onScanResult(String code) {
        // A decoded code reaches the presenter through the same UiUtils.performAction wrapper the
        // PIN submit uses.
        UiUtils.performAction(getContext(), () -> presenter.onQrScanned(code));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // apply the configured banner height
        FrameLayout frameHeader = view.findViewById(R.id.frame_banner);
        if (cbreConfig.getThemeModel().bannerHeight > 0.0F) {
            frameHeader.getLayoutParams().height = (int) cbreConfig.getThemeModel().bannerHeight;
        }

        // Both views are bound before onViewReady because the presenter calls loadScanLocations
        // and setPINNumber synchronously when it already holds locations.
        password = view.findViewById(R.id.password_edit_text);
        spinner = view.findViewById(R.id.location_spinner);

        presenter.onViewReady();

        spinner.setOnItemSelectedListener(new ItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Spinner items are built in the presenter's location order, so the position is
                // also the index into its list.
                presenter.onLocationSelected(pos);
            }
        });

        CustomButton submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickedView -> UiUtils.performAction(getContext(), () -> presenter.onPinSubmitted(password.getText().toString())));
    }

    private void requestPermissionDialog()
    {

        String applicationName = ViewUtils.getAppName(getContext());
        String fullMessage = getStringFromResourceWrapper(R.string.camera_permission_msg, applicationName);
        SpannableString bodyBold = new SpannableString(fullMessage);
        // Bolds from index 6 for the app name's length; a 9-character name bolds indices 6 to 14.
        // The formatted message must put the name at that offset and be long enough, or setSpan
        // throws.
        bodyBold.setSpan(new StyleSpan(Typeface.BOLD), APPNAME_START_INDEX,
                APPNAME_START_INDEX + applicationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UiUtils.showConfirmationDialog(getContext(), "", bodyBold,
                getStringFromResourceWrapper(R.string.continue_button), getStringFromResourceWrapper(R.string.dismiss_button_text), true, new DialogClickListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // Re-requests with code 102, so the outcome returns to
                        // onRequestPermissionsResult; the negative button leaves the scanner
                        // closed.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 102);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
    }


    @Override
    public void setPINNumber(String number) {
        password.setText(number);
    }

    @Override
    public void startScanActivity() {
        FragmentActivity activity = getActivity();
        Context fragmentContext = getContext();

        // A detached fragment has no activity or context, and then nothing happens.
        if (activity != null && fragmentContext != null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                sharedPrefWrapper = new AppPreferences(getContext());
                // With no flag set the system prompt is shown directly. Once a denial has set it,
                // the rationale dialog appears when the system advises one; otherwise a settings
                // dialog appears with the app name bolded from index 0.
                if(sharedPrefWrapper.getBooleanValue(Manifest.permission.CAMERA) == null || !sharedPrefWrapper.getBooleanValue(Manifest.permission.CAMERA)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            102);
                }
                else     if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))
                {
                    requestPermissionDialog();
                }
                else {
                    String applicationName = ViewUtils.getAppName(getContext());
                    String fullMessage = getStringFromResourceWrapper(R.string.camera_permission_settings_msg, applicationName);
                    SpannableString bodyBold = new SpannableString(fullMessage);
                    bodyBold.setSpan(new StyleSpan(Typeface.BOLD), 0,
                            applicationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ViewUtils.showSettingsDialog(getContext(), bodyBold);
                }
            } else {
                startBarcodeScanner();
            }
        }
    }

    private void startBarcodeScanner() {
        // Beep is turned off and the prompt set before initiateScan launches the ZXing scanning
        // activity.
        IntentIntegrator barcodeBuilder = new IntentIntegrator(getActivity());
        barcodeBuilder.setBeepEnabled(false);
        barcodeBuilder.setPrompt(getStringFromResourceWrapper(R.string.id_scanner_id_scanning));
        barcodeBuilder.initiateScan();
    }
}
