/*
 * Shows the person returned by a successful ID scan and lets the operator pick a party size from 1
 * to 50 before confirming. The scanned model arrives serialized in the argument bundle. onCreate
 * reads it and hands it to a new interactor and presenter, so it must be set before onViewCreated
 * reads its fields. Tapping submit passes the chosen count to the presenter, which disables the
 * button, shows loading and submits. The presenter then calls back here to show an alert on
 * failure or pop the back stack on success.
 */
package com.dalteza.fusionapplication.feature.scanservice.idscanconfirmation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.format.ImageLoader;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomButton;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.data.repository.IdScannerRepository;
import com.dalteza.fusionapplication.feature.scanservice.idscanner.IDScannerModel;
import com.dalteza.fusionapplication.feature.scanservice.idscanner.RecentVisitsModel;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.ArrayList;

import adapter.LocationSpinnerAdapter;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class IDScanSuccessConfirmationFragment extends CbreFragment implements ScanConfirmationPresenter.ScanConfirmationView {

    private ScanConfirmationPresenter presenter;
    private IDScannerModel scannerModel;
    /**
     * Upper bound of the headcount spinner; with 50 the choices are the strings "1" to "50".
     */
    private static int MAX_PEOPLE_ALLOWED = 50;
    private CustomButton submitButton;

    /**
     * Stores the model under its class's canonical name, the same key onCreate reads back, so the
     * two must stay in sync.
     */
    public static IDScanSuccessConfirmationFragment newInstance(IDScannerModel scannerModel) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(IDScannerModel.class.getCanonicalName(), scannerModel);
        IDScanSuccessConfirmationFragment fragment = new IDScanSuccessConfirmationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void disableGrantAccessButton() {
        submitButton.setEnabled(false);
    }

    @Override
    public void displayAlert(String error) {
        UiUtils.showAlert(getContext(), error);
    }

    @Override
    public void navigateBackToScannerScreen() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            scannerModel = (IDScannerModel) bundle.getSerializable(IDScannerModel.class.getCanonicalName());
        }

        // Built once per fragment instance, before any view exists. The presenter's constructor
        // registers itself with the interactor, so callbacks have a target before submit can be
        // tapped.
        ScanConfirmationInteractor interactor = new ScanConfirmationInteractor(new IdScannerRepository(), scannerModel);
        presenter = new ScanConfirmationPresenter(this, interactor);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_id_scan_confirmation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeModel theme = cbreConfig.getThemeModel();
        // apply the configured banner height
        FrameLayout frameHeader = view.findViewById(R.id.frame_banner);
        // Only a positive height overrides the layout's own. The float is truncated, so 96.8
        // becomes 96 pixels.
        if (theme.bannerHeight > 0.0F) {
            frameHeader.getLayoutParams().height = (int) theme.bannerHeight;
        }

        final Spinner spinner = view.findViewById(R.id.spinner_num_people);
        ArrayList<String> choices = new ArrayList<>();
        // Items are the decimal strings of 1 to MAX_PEOPLE_ALLOWED, so position p holds the value
        // p+1 and always parses as an int in the click handler.
        for (int i = 1; i <= MAX_PEOPLE_ALLOWED; ++i) {
            choices.add(String.valueOf(i));
        }
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(choices);
        spinner.setAdapter(adapter);

        CustomTextView customerName = view.findViewById(R.id.customer_name);
        customerName.setText(scannerModel.personName);

        CustomTextView customerCompany = view.findViewById(R.id.customer_company);
        customerCompany.setText(scannerModel.personCompany);

        CustomTextView customerBuilding = view.findViewById(R.id.customer_building);
        customerBuilding.setText(scannerModel.personBuilding);

        ImageView headImage = view.findViewById(R.id.head_image);
        ImageLoader.loadImage(headImage, scannerModel.avatar);

        CustomTextView visitList = view.findViewById(R.id.recent_visits_list);
        // Builds one line per recent visit. A solo visit appends the alone string after the date;
        // a group appends the party string, a space and the count. For example, visits of 1 and 3
        // people give two lines joined by a single newline.
        if (StringUtils.hasItems(scannerModel.recentVisits)) {
            StringBuilder builder = new StringBuilder();
            int numVisits = scannerModel.recentVisits.size();
            for (RecentVisitsModel data : scannerModel.recentVisits) {
                if (data.numberPeople == 1) {
                    builder.append(data.dateTimePretty)
                            .append(getStringFromResourceWrapper(R.string.id_scanner_visits_alone));
                } else {
                    builder.append(data.dateTimePretty)
                            .append(getStringFromResourceWrapper(R.string.id_scanner_visits_party))
                            .append(" ")
                            .append(data.numberPeople);
                }
                // Counts down the remaining entries so a newline goes between lines but never
                // after the last one.
                --numVisits;
                if (numVisits != 0) {
                    builder.append("\n");
                }
            }
            visitList.setText(builder);
            // Only this branch changes visibility; the empty case keeps the layout's visibility
            // and just sets the no-visits text.
            visitList.setVisibility(View.VISIBLE);
        } else {
            visitList.setText(getStringFromResourceWrapper(R.string.id_scanner_no_recent_visits));
        }

        submitButton = view.findViewById(R.id.btn_submit);
        // Parses the selected spinner string back to the headcount, e.g. "4" becomes 4, at tap
        // time.
        submitButton.setOnClickListener(clickedView -> presenter.onSubmit(Integer.parseInt((String) spinner.getSelectedItem())));

    }
}
