/*
 * Runs the registration step where the user types a tenancy PIN, which is checked against the
 * current building and tenant before the personal details screen opens. onCreate makes this
 * activity the view of a presenter, which owns an interactor backed by a PinRepository, and reads
 * the tenant id and position from the extras that getIntent puts in. A click on continue,
 * subscribed in onResume and disposed in onPause, shows the progress bar and sends the PIN,
 * building id and tenant id to the presenter. The answer comes back through onSuccess or onError,
 * and both hide the bar. While the bar is visible, further clicks send nothing.
 */
package com.dalteza.fusionapplication.feature.registration.tenancy;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.CustomEditText;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.repository.PinRepository;
import com.dalteza.fusionapplication.feature.registration.ActivityPersonalDetails;
import com.dalteza.fusionapplication.feature.registration.BaseRegistrationActivity;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

public class TenancyPinActivity extends BaseRegistrationActivity implements TenancyPinPresenter.TenancyPinView{


    private TextView warningLabel;
    private CustomEditText pinEntry;
    private CustomTextView continueBtn;
    private ProgressBar progressBar;

    private BuildingDataModel buildingDataModel;
    /**
     * The empty default is replaced in onCreate by the intent extra, which is null when the
     * activity was started without a "tenantId" extra.
     */
    private String tenantId =  "";
    /**
     * Index of the tenant, passed on to the personal details screen; it is 0 when the extra is
     * missing.
     */
    private int tenantPosition;

    private TenancyPinPresenter presenter;
    private Disposable disposable;

    /**
     * The keys "tenantId" and "tenantPosition" must match the ones onCreate reads back.
     */
    public static Intent getIntent(Context context, String tenantId, int tenantPosition) {
        Intent intent = new Intent(context, TenancyPinActivity.class);
        intent.putExtra("tenantId", tenantId);
        intent.putExtra("tenantPosition", tenantPosition);
        return intent;
    }

    private void initializeControls() {
        setMainLayoutBackground();
    }

    private void setupViews() {

        // Building data comes from the shared config; if it is null, the click handler in onResume
        // never sends a request.
        buildingDataModel = cbreConfig.getBuildingDataModel();

        pinEntry = (CustomEditText)findViewById(R.id.pin_entry);
        pinEntry.setStyleTag("registration_tag");
        warningLabel = (TextView)findViewById(R.id.incorrect_pin_warning);
        // Each theme colour is applied only when it is set; otherwise the layout's own colours
        // stay.
        if(themeModel != null){
            Integer error_color = themeModel.errorTextColor;
            if(error_color != null){
                warningLabel.setTextColor(error_color);
            }
            if(themeModel.iconTintColor  != null) {
                TextInputLayout textInputlayout = findViewById(R.id.pin_entry_layout);
                textInputlayout.setEndIconTintList(ColorStateList.valueOf(themeModel.iconTintColor));
            }
        }
        progressBar = (ProgressBar)findViewById(R.id.progressBar_building);
        progressBar.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        continueBtn = (CustomTextView)findViewById(R.id.btn_continue);

    }

    private void startPersonalDetailsActivity() {
        Intent intent = ActivityPersonalDetails.getIntent(this, tenantPosition);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the presenter also registers it as the interactor's listener, so replies from
        // the repository reach onSuccess and onError here.
        TenancyPinInteractor interactor = new TenancyPinInteractor(new PinRepository());
        presenter = new TenancyPinPresenter(this, interactor);
        tenantId = getIntent().getStringExtra("tenantId");
        tenantPosition = getIntent().getIntExtra("tenantPosition", 0);
        // The layout must be set before setupViews, because every findViewById there needs the
        // inflated views.
        setContentView(R.layout.activity_tenancy_pin);
        setupViews();
        initializeControls();

    }

    @Override
    public void onError(String message, int errorCode) {
        // Code 515 also gets a modal alert whose OK button only closes it. Every other code gets
        // only the inline warning below.
        if (errorCode == 515) {
            UiUtils.showAlertDialog(this,
                    getString(R.string.registration_login_rate_limited),
                    getString(R.string.registration_account_locked),
                    getString(R.string.common_ok),
                    (dialog, whichButton) -> {
                        dialog.dismiss();
                    }
            );
        }
        // Hiding the progress bar here lets the continue button send again, so the user can retry.
        warningLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disposing stops click handling while paused. Setting the field to null leaves onResume
        // to make a new subscription, so resumes do not stack handlers.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clicks on continue are throttled to one per 3 seconds
        disposable = RxView.clicks(continueBtn)
                .throttleFirst(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    // A visible progress bar means a request is still open. With a request sent at
                    // 0 s, a click at 4 s gets past the 3 s throttle but is dropped here until
                    // onSuccess or onError hides the bar.
                    if(progressBar.getVisibility() != View.VISIBLE && presenter != null && buildingDataModel != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        presenter.verifyPin(pinEntry.getText().toString(), buildingDataModel.buildingID, tenantId);
                    }
                });

    }

    @Override
    public void onSuccess() {
        // The warning and progress bar are reset before leaving, so coming back to this screen
        // shows a clean state.
        warningLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        startPersonalDetailsActivity();
    }
}
