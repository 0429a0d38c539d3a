/*
 * Shows a menu that offers event scanning and QR visitor sign-in or sign-out. The visitor buttons
 * record the direction in isScanIN and start a ZXing scan. The scanned code arrives through
 * onScanResult, which builds a JSON body with the hash and scan_type and sends it through
 * ApiRequestManager. The reply comes back later through the ScanMenuListeners observable: update
 * hides the progress bar, then opens FragmentScanResultTemp when the status is success or shows an
 * error otherwise. The observer is added in onViewCreated and removed in onDestroy.
 */
package com.dalteza.fusionapplication.feature.scanmenu;

import scanner.ScanResultListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomButton;
import com.dalteza.fusionapplication.feature.scanservice.event.EventScanFragment;
import com.dalteza.fusionapplication.managers.ApiRequestManager;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import listeners.ScanMenuListeners;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class FragmentScanMenu extends CbreFragment implements Observer, ScanResultListener {


    private String screenTitle;
    private ProgressBar progressBar_menu;
    private ThemeModel themeModel;
    /**
     * True after the sign-in button and false after the sign-out button. It is read only when the
     * request is built, so it reflects the last button tapped before the scan.
     */
    private boolean isScanIN;

    private void addObserver() {
        ScanMenuListeners.getInstance().addObserver(this);
    }

    private void deleteObserver() {

        ScanMenuListeners.getInstance().deleteObserver(this);
    }

    private void getDataFromIntent() {

        themeModel = cbreConfig.getThemeModel();
        // requireArguments throws if the fragment was created without arguments, so it must be
        // built through newInstance.
        Bundle args = requireArguments();
        screenTitle = args.getString("screen_title");

    }

    private void initControls() {
        if (StringUtils.isNotEmpty(screenTitle)) {
            cbreToolbar.setTitle(screenTitle);
        } else {

            cbreToolbar.setTitle(getStringFromResourceWrapper(R.string.qr_reader));

        }
        View view = requireView();

        CustomButton btn_event = (CustomButton) view.findViewById(R.id.btnEventScan);

        btn_event.setOnClickListener(v -> {

            startEventActivity();

        });

        CustomButton btn_visitor_in = (CustomButton) view.findViewById(R.id.btnVisitorScanIn);

        btn_visitor_in.setOnClickListener(v -> {
            isScanIN = true;
            startScanActivity();

        });

        CustomButton btn_visitor_out = (CustomButton) view.findViewById(R.id.btnVisitorScanOut);

        btn_visitor_out.setOnClickListener(v -> {
            isScanIN = false;
            startScanActivity();

        });

        View bar = view.findViewById(R.id.bar);
        bar.setBackgroundColor(themeModel.barColor);

        progressBar_menu = (ProgressBar) view.findViewById(R.id.progressBar_menu);

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_banner);


        // The banner height changes only for positive values. The int cast drops any fraction, so
        // a value such as 120.7 would set a height of 120 pixels.
        if (themeModel.bannerHeight > 0) {

            int pixels = (int) themeModel.bannerHeight;
            frameLayout.getLayoutParams().height = pixels;

        }


    }

    public static FragmentScanMenu newInstance(String title) {

        FragmentScanMenu fragCategoryListing = new FragmentScanMenu();

        Bundle args = new Bundle();
        args.putString("screen_title", title);
        fragCategoryListing.setArguments(args);


        return fragCategoryListing;
    }


    private void startAfterScanActivity(ScanMenuModel scanMenuModel) {

        FragmentScanResultTemp.newInstance(scanMenuModel).display(requireActivity());

    }

    private void startEventActivity() {

        EventScanFragment.newInstance().display(requireActivity());

    }

    private void startScanActivity() {

        // The integrator is built on the host activity, so the scan result goes back to the
        // activity and not to this fragment, which is why onScanResult exists.
        IntentIntegrator barcodeScannerBuilder = new IntentIntegrator(getActivity());

        barcodeScannerBuilder.setBeepEnabled(false);

        barcodeScannerBuilder.initiateScan();



    }

    /** The visitor pass the camera read (MainActivity hands the scan result on). */
    @Override
    public void onScanResult(String code) {
        makeCallTOAfterScanAPI(code);
    }

    public void makeCallTOAfterScanAPI(String qr_code_Hash) {
        UiUtils.executeAction(getContext(), () -> {

            // The progress bar stays visible until update gets the reply through the observable.
            progressBar_menu.setVisibility(View.VISIBLE);
            JSONObject obj = new JSONObject();
            try {
                obj.put("qr_hash", qr_code_Hash);

                // A sign-in scan of hash "abc" produces {"qr_hash":"abc","scan_type":"signin"}; a
                // sign-out scan uses "signout" instead.
                if (isScanIN) {
                    obj.put("scan_type", "signin");

                } else {

                    obj.put("scan_type", "signout");
                }

            } catch (JSONException e) {
                // If put fails, the request is still sent with whatever fields were added before
                // the failure.
                e.printStackTrace();
            }


            ApiRequestManager.getInstance().requestScanMenu(getActivity(),obj);

        });
    }

    @Override
    protected boolean onBackPressed() {
        // The home tab is checked first, then the normal back handling runs.
        setBottomNavigationbarHomeChecked();

        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_menu, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer stops the ScanMenuListeners singleton from calling update on this
        // fragment after it is destroyed.
        deleteObserver();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDataFromIntent();
        addObserver();
        initControls();

        AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.QR_SCAN_MENU.getKey());

    }


    @Override
    public void update(Observable o, Object arg) {

        // Notifications from any other observable are ignored.
        if (o instanceof ScanMenuListeners) {

            progressBar_menu.setVisibility(View.GONE);


            // A null argument counts as a failed request and shows the generic error string.
            if (arg == null) {

                showError(getStringFromResourceWrapper(R.string.error));

            } else {

                final ScanMenuModel scanMenuModel = (ScanMenuModel) (arg);


                // The status is compared without regard to case, so "SUCCESS" also opens the
                // result screen; any other status shows the server's message.
                if (scanMenuModel.status.equalsIgnoreCase("success")) {

                    startAfterScanActivity(scanMenuModel);


                } else {

                    showError(scanMenuModel.message);

                }


            }
        }

    }
}
