/*
 * Builds the form in code, posts the entered details through ApiRequestManager and waits for the
 * answer through the UserListeners observable. register checks the e-mail, builds the JSON body
 * and disables the button. update re-enables it and, on a success status, stores the details in
 * the user model before restarting at SplashActivity.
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
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.data.model.response.ResponseModel;
import com.dalteza.fusionapplication.feature.splash.SplashActivity;
import com.dalteza.fusionapplication.managers.ApiRequestManager;
import com.dalteza.fusionapplication.utility.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

import listeners.UserListeners;

/**
 * The last registration step: name, e-mail and mobile number are sent with the chosen building and
 * tenant (setAppUser). On success the user is kept and the app starts again as registered.
 */
public class ActivityPersonalDetails extends BaseRegistrationActivity implements Observer {

    private EditText firstName, lastName, email, mobile;
    private Button registerButton;

    /** tenantPosition is the index in the building's tenant list, -1 for none. */
    public static Intent getIntent(Context context, int tenantPosition) {
        return new Intent(context, ActivityPersonalDetails.class).putExtra("tenantPosition", tenantPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = RegistrationViews.column(this);
        firstName = RegistrationViews.field(root, getString(R.string.personal_first_name), InputType.TYPE_CLASS_TEXT);
        lastName = RegistrationViews.field(root, getString(R.string.personal_last_name), InputType.TYPE_CLASS_TEXT);
        email = RegistrationViews.field(root, getString(R.string.personal_email), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        mobile = RegistrationViews.field(root, getString(R.string.personal_mobile), InputType.TYPE_CLASS_PHONE);
        registerButton = RegistrationViews.button(root, getString(R.string.walkthrough_register));
        setContentView(root);
        registerButton.setOnClickListener(v -> register());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and removed only on destroy, so a response can also arrive while
        // the activity is paused.
        UserListeners.get().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserListeners.get().deleteObserver(this);
    }

    private void register() {
        // Only the e-mail is checked. Empty names or an empty number are sent as they are.
        if (!StringUtils.isValidEmail(email.getText().toString().trim())) {
            showError(getString(R.string.personal_email_invalid));
            return;
        }
        BuildingDataModel building = cbreConfig.getBuildingData();
        // This is -1 when no tenant position was passed.
        int tenantPosition = getIntent().getIntExtra("tenantPosition", -1);
        JSONObject params = new JSONObject();
        try {
            params.put("first_name", firstName.getText().toString().trim());
            params.put("last_name", lastName.getText().toString().trim());
            params.put("email", email.getText().toString().trim());
            params.put("mobile_number", mobile.getText().toString().trim());
            params.put("buildingid", building.buildingID);
            // The tenant id is only sent for a real position and a non-empty tenant list. For
            // example, position 2 sends the third tenant's companyID.
            if (tenantPosition >= 0 && StringUtils.hasItems(building.tenantList)) {
                params.put("tenantid", building.tenantList.get(tenantPosition).companyID);
            }
        } catch (JSONException e) {
            // A JSON failure is only logged, and the request still goes out with whatever was put
            // before it.
            e.printStackTrace();
        }
        // The button stays disabled until update runs, so a second tap cannot send another request
        // meanwhile.
        registerButton.setEnabled(false);
        ApiRequestManager.getInstance().requestCreateUser(this, params, false);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Re-enabled on every notification, whether it reports success or not.
        registerButton.setEnabled(true);
        ResponseModel response = (ResponseModel) arg;
        // Any status other than "success", ignoring case, counts as a failure. The server message
        // is shown when present.
        if (response == null || !"success".equalsIgnoreCase(response.status)) {
            showError(response != null && response.message != null ? response.message : getString(R.string.error));
            return;
        }
        // An existing user model keeps its other fields; only the name, e-mail and mobile number
        // are overwritten.
        UserModel user = cbreConfig.getUserModel() != null ? cbreConfig.getUserModel() : new UserModel();
        user.firstName = firstName.getText().toString().trim();
        user.lastName = lastName.getText().toString().trim();
        // For example, a first name "A" and a last name "B" give the name "A B".
        user.name = user.firstName + " " + user.lastName;
        user.emailAddress = email.getText().toString().trim();
        user.mobileNumber = mobile.getText().toString().trim();
        cbreConfig.setUserModel(user);
        // Clearing the task removes the registration screens from the back stack, so
        // SplashActivity starts fresh with the stored user.
        startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
