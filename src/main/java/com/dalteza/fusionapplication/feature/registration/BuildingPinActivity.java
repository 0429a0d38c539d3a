/*
 * Builds the PIN step in code with RegistrationViews: a masked numeric field and a continue
 * button. A tap sends the trimmed PIN and the current building's ID to
 * PinRepository.validateBuildingPin. The button stays disabled until one of the two callbacks
 * answers. On success, the building's tenant list decides the next screen; on error, the server's
 * message is shown and the user can try again.
 */
package com.dalteza.fusionapplication.feature.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.ErrorResponse;
import com.dalteza.fusionapplication.data.repository.PinRepository;
import com.dalteza.fusionapplication.utility.StringUtils;

/**
 * The building's PIN (validateBuildingPin); a right PIN goes on to the tenant choice, or straight
 * to personal details when the building has no tenants.
 */
public class BuildingPinActivity extends BaseRegistrationActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, BuildingPinActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = RegistrationViews.column(this);
        // A number class with the password variation gives a digit keyboard and masks the typed
        // digits.
        EditText pinEntry = RegistrationViews.field(root, getString(R.string.building_pin_hint),
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button continueButton = RegistrationViews.button(root, getString(R.string.client_continue));
        setContentView(root);
        continueButton.setOnClickListener(v -> {
            String pin = pinEntry.getText().toString().trim();
            // An empty entry, or one of only spaces after trim, sends nothing and leaves the
            // button enabled.
            if (pin.isEmpty()) {
                return;
            }
            // Disabling the button stops repeated taps from starting a second validation while one
            // is still pending. Both callbacks enable it again.
            continueButton.setEnabled(false);
            BuildingDataModel building = cbreConfig.getBuildingData();
            new PinRepository().validateBuildingPin(pin, building.buildingID, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    continueButton.setEnabled(true);
                    // With at least one tenant, the user picks a tenant next. Otherwise personal
                    // details open directly, with -1 passed as their argument.
                    startActivity(StringUtils.hasItems(building.tenantList)
                            ? ActivityChooseTenant.getIntent(BuildingPinActivity.this)
                            : ActivityPersonalDetails.getIntent(BuildingPinActivity.this, -1));
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    continueButton.setEnabled(true);
                    showError(errorResponse.getErrorMessage());
                }
            });
        });
    }
}
