/*
 * Shows the outcome of a visitor scan: name, company and, for ScanMenuModel results, the person
 * and company being visited. It reads either a ScanMenuModel or an AfterScanModel from its
 * arguments, each stored under its class name; newInstance stores only the ScanMenuModel. The
 * return button pops the fragment back stack. The fragment joins CreateUserAdminListeners in
 * onViewCreated and leaves it in onDestroyView.
 */
package com.dalteza.fusionapplication.feature.scanmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomButton;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.feature.scanservice.event.AfterScanModel;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.Observable;
import java.util.Observer;

import listeners.CreateUserAdminListeners;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class FragmentScanResultTemp extends CbreFragment implements Observer {

    /**
     * These arguments are stored under class-name keys, so the code that writes them and the code
     * that reads them must use the same class.
     */
    ScanMenuModel scanMenuModel;
    AfterScanModel afterScanModel;
    ThemeModel themeModel;

    private void addObserver() {

        CreateUserAdminListeners.getInstance().addObserver(this);
    }

    private void getDataFromIntent() {

        Bundle args = requireArguments();
        // getParcelable returns null for a missing key, so either model can be null here.
        scanMenuModel = args.getParcelable(ScanMenuModel.class.getName());
        afterScanModel = args.getParcelable(AfterScanModel.class.getName());

        themeModel = cbreConfig.getThemeModel();

    }

    private void handleReturn() {

        // Closes this screen by popping the activity's fragment back stack.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    private void initializeControls(View v) {

        CustomButton btn_return = (CustomButton) v.findViewById(R.id.btn_return);
        btn_return.setOnClickListener(vw -> {

            handleReturn();

        });
        UiUtils.applyThemeToDrawable(R.drawable.verified, requireActivity(), themeModel);
        CustomTextView tvName = (CustomTextView) v.findViewById(R.id.tvName);
        // The ScanMenuModel is used first; the AfterScanModel fields are read only when no
        // ScanMenuModel was passed.
        if(scanMenuModel != null) {
            tvName.setText(scanMenuModel.name);
        } else {
            tvName.setText(afterScanModel.getFullName());
        }
        CustomTextView tvCompany = (CustomTextView) v.findViewById(R.id.tvCompany);

        if(scanMenuModel != null) {

            tvCompany.setText(scanMenuModel.companyName);

        } else {

            tvCompany.setText(afterScanModel.getCompany());

        }

        // The visiting rows are made visible only for a ScanMenuModel, so an AfterScanModel result
        // shows just the name and company.
        if(scanMenuModel != null) {

            CustomTextView dummyPerson = (CustomTextView) v.findViewById(R.id.dummyPerson);
            dummyPerson.setVisibility(View.VISIBLE);
            CustomTextView tvPersonslection = (CustomTextView) v.findViewById(R.id.tvPerson);
            tvPersonslection.setVisibility(View.VISIBLE);
            tvPersonslection.setText(scanMenuModel.personVisiting);

            CustomTextView dummyCompanyVisiting = (CustomTextView) v.findViewById(R.id.dummyCompanyVisiting);
            dummyCompanyVisiting.setVisibility(View.VISIBLE);
            CustomTextView tvCompanyVisiting = (CustomTextView) v.findViewById(R.id.tvCompanyVisiting);
            tvCompanyVisiting.setVisibility(View.VISIBLE);
            tvCompanyVisiting.setText(scanMenuModel.companyVisiting);
        }

    }

    /**
     * The key matches the one getDataFromIntent reads.
     */
    public static FragmentScanResultTemp newInstance(ScanMenuModel scanMenuModel) {
        FragmentScanResultTemp fragmentScanResultTemp;
        fragmentScanResultTemp = new FragmentScanResultTemp();

        Bundle args = new Bundle();
        args.putParcelable(ScanMenuModel.class.getName(), scanMenuModel);
        fragmentScanResultTemp.setArguments(args);

        return fragmentScanResultTemp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_scan_result_temp, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read before initializeControls, which uses the models and the theme.
        getDataFromIntent();
        initializeControls(view);
        addObserver();

    }

    @Override
    public void onDestroyView() {
        // The observer is removed before the view goes away, so the singleton stops calling this
        // fragment.
        CreateUserAdminListeners.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object arg) {

    }
}
