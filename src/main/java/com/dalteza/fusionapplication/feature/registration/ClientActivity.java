/*
 * Registration screen where the user picks a host configuration (country), a state and a building,
 * then fetches that building's data before moving on. The intent supplies the client model, the
 * list of configurations and the chosen one; these fill three spinners whose selections set the
 * index fields that the continue button reads. Requests go out through ApiRequestManager, and
 * their results come back in update(). The activity receives them by observing three listener
 * singletons, registered in onCreate and removed in onDestroy. Changing country re-requests the
 * client buildings, then the theme, and the theme reply rebuilds every control.
 */
package com.dalteza.fusionapplication.feature.registration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.common.consts.AppSettings;
import com.dalteza.fusionapplication.customview.CustomEditText;
import com.dalteza.fusionapplication.customview.CustomRelativeLayout;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.ClientModel;
import com.dalteza.fusionapplication.data.model.StateModel;
import com.dalteza.fusionapplication.data.model.ThemeModelResponseData;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.data.model.response.AppConfiguration;
import com.dalteza.fusionapplication.managers.ApiRequestManager;
import com.dalteza.fusionapplication.utility.LocationHelper;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.UserUtils;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

import com.jakewharton.rxbinding2.view.RxView;

import adapter.ThemedSpinnerAdapter;

import listeners.BuildingDataListeners;
import listeners.ClientListeners;
import listeners.ThemeListeners;

import com.dalteza.fusionapplication.data.model.ThemeModelResponse;

import listener.ItemSelectedListener;

public class ClientActivity extends BaseRegistrationActivity implements Observer {

	/**
	 * Configurations listed in the country spinner, read from the intent; may be null or empty.
	 */
	private ArrayList<AppConfiguration> configItems;
	/**
	 * Configuration currently applied; when null, the country spinner defaults to the item flagged
	 * isDefault.
	 */
	private AppConfiguration selectedConfiguration;
	private Spinner stateSpinner, buildingSpinner, countrySpinner;
	private ClientModel clientModel;
	/**
	 * Index of the chosen building within the buildingList of the state at positionState; the
	 * continue click reads it.
	 */
	private int position = 0;
	/**
	 * While false, the next country selection is only recorded; it is reset after each applied
	 * change so the selection fired by rebuilding the spinner is skipped too.
	 */
	boolean hasSpinnerInitialised = false;
	/**
	 * True when there are zero or one configurations; setStateSpinner reads it, so
	 * setCountrySpinner must run first.
	 */
	private boolean isCountryHidden;
	private CustomRelativeLayout rlCountry, rlState, rlBuilding, rlIpAddress;
	private CustomTextView countryLabel, stateLabel, continueBtn;
	private CustomEditText ipField;
	private ProgressBar progressBar;
	/**
	 * Continue-button click subscription, created in onResume and disposed in onPause.
	 */
	private Disposable disposable;
	/**
	 * Index of the state whose buildings fill the building spinner; the listing request and its
	 * result both look buildings up through it.
	 */
	private int positionState;
	/**
	 * Building captured when the listing request was built, so the result is matched to that
	 * request and not to a later selection.
	 */
	private BuildingModel requestedBuilding;

	/**
	 * Rebuilds the building adapter from one state's buildings; positionState must be a valid
	 * index into clientModel.listState.
	 */
	private void setBuildingSpinner(final int positionState) {
		List<String> buildingName = new ArrayList<>();
		this.positionState = positionState;
		for (BuildingModel buildingModel :
				clientModel.listState.get(positionState).buildingList) {
			buildingName.add(buildingModel.buildingName);
		}
		ThemedSpinnerAdapter spinnerAdapter = new ThemedSpinnerAdapter(buildingName, themeModel, "registration_tag");
		buildingSpinner.setAdapter(spinnerAdapter);
	}

	/**
	 * The extra keys here must match those read in getDataFromIntent.
	 */
	public static Intent getIntent(Context context, final ClientModel clientModel, ArrayList<AppConfiguration> configItems, AppConfiguration selectedItem) {
		return new Intent(context, ClientActivity.class)
				.putExtra(ClientModel.class.getName(), clientModel)
				.putParcelableArrayListExtra("host_configuration", configItems)
				.putExtra("selected_configuration", selectedItem);
	}

	private void setupViews() {
		stateSpinner = findViewById(R.id.spinner_state);
		buildingSpinner = findViewById(R.id.spinner_building);
		countrySpinner = findViewById(R.id.spinner_country);
		progressBar = findViewById(R.id.progressBar_building);
		// Tints the progress indicator white; its visibility doubles as the "request in flight"
		// flag checked on continue.
		progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

		continueBtn = findViewById(R.id.btn_continue);

		rlCountry = findViewById(R.id.rlCountry);
		countryLabel = findViewById(R.id.dummy_country);

		rlState = findViewById(R.id.rlState);
		stateLabel = findViewById(R.id.dummy_state);

		rlBuilding = findViewById(R.id.rlBuilding);

	}

	/**
	 * Order matters: initializeControls needs both the intent data and the bound views, and
	 * observers are added only once the controls exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client);
		getDataFromIntent();
		setupViews();
		initializeControls();
		addObserver();
		AnalyticsTracker.setCurrentScreen(this, ScreenName.REGISTER_BUILDING.getKey());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the singletons so they stop calling back into a destroyed activity.
		removeObserver();
	}

	private void getDataFromIntent() {
		clientModel = getIntent().getParcelableExtra(ClientModel.class.getName());
		configItems = getIntent().getParcelableArrayListExtra("host_configuration");
		selectedConfiguration = getIntent().getParcelableExtra("selected_configuration");
	}

	private void addObserver() {
		BuildingDataListeners.getInstance().addObserver(this);
		ClientListeners.getInstance().addObserver(this);
		ThemeListeners.getInstance().addObserver(this);
	}

	private void removeObserver() {
		BuildingDataListeners.getInstance().deleteObserver(this);
		ClientListeners.getInstance().deleteObserver(this);
		ThemeListeners.getInstance().deleteObserver(this);
	}

	/**
	 * Also runs again after each theme reply, which reassigns all adapters and listeners using the
	 * current clientModel and theme; text colour falls back to white when there is no theme or no
	 * selected colour.
	 */
	private void initializeControls() {
		int selectedTxtColor = themeModel != null && themeModel.selectedTextColor != null ? themeModel.selectedTextColor : Color.WHITE;
		initSpinner(stateSpinner, selectedTxtColor, new ItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				setBuildingSpinner(i);
			}
		});

		initSpinner(buildingSpinner, selectedTxtColor, new ItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				position = i;
			}
		});
		initSpinner(countrySpinner, selectedTxtColor, new ItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Guards against a null or empty configuration list before indexing it.
				if (StringUtils.hasItems(configItems)) {
					updateAppConfig(configItems.get(i));
				}
			}
		});

		setMainLayoutBackground();
		// Country must be set before state because setStateSpinner depends on isCountryHidden.
		setCountrySpinner();
		setStateSpinner();

		rlCountry.setStyle(themeModel);
		rlState.setStyle(themeModel);
		rlBuilding.setStyle(themeModel);
		if (rlIpAddress != null) {
			rlIpAddress.setStyle(themeModel);
		}
		if (ipField != null) {
			ipField.setStyle(themeModel, getString(R.string.registration_tag));
		}

		((CustomTextView) findViewById(R.id.registrationTitle)).applyTheme(themeModel, getString(R.string.registration_header_tag));
		countryLabel.applyTheme(themeModel, getString(R.string.registration_tag));
		stateLabel.applyTheme(themeModel, getString(R.string.registration_tag));
		continueBtn.applyTheme(themeModel, getString(R.string.button_registration_tag));
	}

	/**
	 * Tints the spinner background (its arrow) with the given colour through SRC_ATOP.
	 */
	private void initSpinner(Spinner spinner, int selectedTxtColor, ItemSelectedListener itemSelectedListener) {
		spinner.setOnItemSelectedListener(itemSelectedListener);
		spinner.getBackground().setColorFilter(selectedTxtColor, PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// throttleFirst lets only the first tap in any 3-second window through; the progress check
		// also blocks a new request while one is pending, and an empty state list sends nothing.
		disposable = RxView.clicks(continueBtn)
				.throttleFirst(3L, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(o -> {
					if (progressBar.getVisibility() != View.VISIBLE && StringUtils.hasItems(clientModel.listState)) {
						makeCallToListingAPI(position);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Disposing stops clicks being handled while paused; onResume subscribes again.
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
			disposable = null;
		}
	}

	/**
	 * Shows progress, records requestedBuilding and sends its buildingid; the reply arrives in
	 * update() through BuildingDataListeners.
	 */
	private void makeCallToListingAPI(int position) {
		UiUtils.execute(this, () -> {
			progressBar.setVisibility(View.VISIBLE);
			JSONObject requestBody = new JSONObject();
			try {
				requestedBuilding = clientModel.listState.get(positionState).buildingList.get(position);
				requestBody.put("buildingid", requestedBuilding.buildingID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequestManager.getInstance().requestBuildingData(ClientActivity.this, requestBody, "");
		});
	}

	/**
	 * Sends the last known location only when location is enabled; otherwise the request goes
	 * without coordinates.
	 */
	private void makeCallToClientAPI() {
		LocationHelper locationHelper = new LocationHelper(this);
		if (locationHelper.isLocationEnabled()) {
			makeClientAPICall(locationHelper.getLastLocation(this));
		} else {
			makeClientAPICall(null);
		}
	}

	/**
	 * The body holds the user key and client id, adds latitude and longitude only for a non-null
	 * location and adds the country code only when a configuration is selected.
	 */
	private void makeClientAPICall(Location location) {
		UiUtils.execute(ClientActivity.this, () -> {
			JSONObject requestBody = new JSONObject();
			try {
				requestBody.put("userkey", cbreConfig.getUserKey());
				requestBody.put("clientid", AppSettings.appVersion);

				if (location != null) {
					requestBody.put("latitude", location.getLatitude());
					requestBody.put("longitude", location.getLongitude());
				}

				if (selectedConfiguration != null) {
					requestBody.put("country", selectedConfiguration.countryCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progressBar.setVisibility(View.VISIBLE);
			ApiRequestManager.getInstance().requestClientBuildings(ClientActivity.this, requestBody, cbreConfig.getUserKey());
		});
	}

	/**
	 * Dispatches on which singleton fired; each branch is independent.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o instanceof BuildingDataListeners) {
			progressBar.setVisibility(View.GONE);
			// A null result means the request failed, so a generic error is shown.
			if (arg == null) {
				showError(getString(R.string.error));
			} else {
				final BuildingDataModel buildingDataModel = (BuildingDataModel) arg;

				if (buildingDataModel.status.equalsIgnoreCase("error")) {
					showError(buildingDataModel.message);

				} else {
					cbreConfig.setBuildingData(buildingDataModel);
					// Uses the same building that the request was built for (the selected one in a screen
					// recreated while the request was out).
					proceedToNextStep(requestedBuilding != null ? requestedBuilding : clientModel.listState.get(positionState).buildingList.get(position), buildingDataModel);
				}
			}
		}

		// The reply replaces clientModel wholesale, so the next control rebuild uses its state
		// list; progress stays visible on success until the theme reply hides it.
		if (o instanceof ClientListeners) {
			clientModel = (ClientModel) arg;

			if (clientModel.status.equalsIgnoreCase("error")) {
				showError(clientModel.message);
				progressBar.setVisibility(View.GONE);

			} else {
				// Stores the new auth token in a fresh UserModel before requesting the theme.
				UserModel userModel = new UserModel();
				userModel.authToken = clientModel.authToken;
				cbreConfig.setUserModel(userModel);
				makeCallToThemeAPI();
			}
		}

		// Both outcomes rebuild the controls; the theme changes only when the reply carries data,
		// otherwise the previous one is kept.
		if (o instanceof ThemeListeners) {
			ThemeModelResponse mThemeModel = (ThemeModelResponse) arg;
			progressBar.setVisibility(View.GONE);

			if (mThemeModel.status.equalsIgnoreCase("error")) {
				showError(mThemeModel.message);
				initializeControls();

			} else {
				final ThemeModelResponseData themeModelResponseData = mThemeModel.data;
				if (themeModelResponseData != null) {
					themeModel = themeModelResponseData.toStyleSheet(this, false);
					cbreConfig.setThemeData(mThemeModel.data);
				}
				initializeControls();
			}
		}
	}

	/**
	 * Its reply is handled in the ThemeListeners branch of update().
	 */
	void makeCallToThemeAPI() {
		UiUtils.execute(this, () -> {
			JSONObject requestBody = new JSONObject();
			try {
				requestBody.put("clientid", AppConsts.appVersion);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequestManager.getInstance().requestClientTheme(ClientActivity.this, requestBody);
		});
	}

	/**
	 * A pin-protected building always goes to the pin screen; otherwise the tenant chooser opens
	 * only when tenants exist.
	 */
	private void proceedToNextStep(final BuildingModel buildingModel, final BuildingDataModel buildingDataModel) {
		if (buildingModel.pinEnabled) {
			startActivity(BuildingPinActivity.getIntent(this));
		} else if (StringUtils.hasItems(buildingDataModel.tenantList)) {
			startActivity(ActivityChooseTenant.getIntent(this));
		} else {
			showShortToast("No Tenant available.");
		}
	}

	/**
	 * The default index is the last item matching the selected name (case-insensitive), or, with
	 * no selection, the last item flagged isDefault. For example, with [A, B(default), C], no
	 * selection gives index 1, and selection "c" gives index 2.
	 */
	private void setCountrySpinner() {
		List<String> countryNames = new ArrayList<>();
		int defaultIndex = 0;
		if (StringUtils.hasItems(configItems)) {
			for (int i = 0; i < configItems.size(); i++) {
				final AppConfiguration item = configItems.get(i);
				if ((selectedConfiguration != null && selectedConfiguration.name != null && selectedConfiguration.name.equalsIgnoreCase(item.name)) || (selectedConfiguration == null && item.isDefault)) {
					defaultIndex = i;
				}
				countryNames.add(item.name);
			}
		}
		ThemedSpinnerAdapter languageSpinnerAdapter = new ThemedSpinnerAdapter(countryNames, themeModel, "registration_tag");
		countrySpinner.setAdapter(languageSpinnerAdapter);
		countrySpinner.setSelection(defaultIndex);

		// Hidden for a null list, an empty list or a single item, since there is nothing to
		// choose.
		isCountryHidden = configItems == null || configItems.size() <= 1;
		countryLabel.setVisibility(isCountryHidden ? View.GONE : View.VISIBLE);
		rlCountry.setVisibility(isCountryHidden ? View.GONE : View.VISIBLE);
		countrySpinner.setVisibility(isCountryHidden ? View.GONE : View.VISIBLE);
	}

	/**
	 * When the country row is hidden and there is at most one state, the state row is hidden too
	 * and the building spinner is filled directly for state 0; with no states, no buildings are
	 * shown.
	 */
	private void setStateSpinner() {
		List<String> stateNames = new ArrayList<>();
		for (StateModel stateModel :
				clientModel.listState) {
			stateNames.add(stateModel.stateName);
		}
		ThemedSpinnerAdapter spinnerAdapter = new ThemedSpinnerAdapter(stateNames, themeModel, "registration_tag");
		stateSpinner.setAdapter(spinnerAdapter);

		if (isCountryHidden && stateNames.size() <= 1) {
			rlState.setVisibility(View.GONE);
			if (!stateNames.isEmpty()) {
				setBuildingSpinner(0);
			}
		}
	}

	/**
	 * Handles the config chosen in the country spinner after the initial selection has been
	 * skipped.
	 */
	private void updateAppConfig(final AppConfiguration buildDockerConfig) {
		// The first selection after the spinner is set up is only remembered, not applied
		if (buildDockerConfig == null || !hasSpinnerInitialised) {
			hasSpinnerInitialised = true;
			return;
		}

		// The entry named AppConsts.dockerHeaderName shows the IP field pre-filled with its
		// endpoint and waits for the user to confirm an edited endpoint before applying anything.
		if (Objects.equals(buildDockerConfig.name, AppConsts.dockerHeaderName) && rlIpAddress != null && ipField != null) {
			rlIpAddress.setVisibility(View.VISIBLE);
			ipField.setText(buildDockerConfig.endpoint);
			ipField.setOnEditorActionListener((v, actionId, event) -> {
				// Accepts either the IME Done action or a hardware Enter key-down; returning true
				// consumes the event.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
						(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Writes the typed endpoint into the configuration before saving and applying
					// it, then follows the same steps as a normal selection.
					buildDockerConfig.endpoint = ipField.getText().toString();
					selectedConfiguration = buildDockerConfig;
					sharedPrefWrapper.saveAppConfiguration(selectedConfiguration);
					UserUtils.applyConfiguration(selectedConfiguration);
					makeCallToClientAPI();
					hasSpinnerInitialised = false;
					return true;
				}
				return false;
			});
			return;
		} else {
			if (rlIpAddress != null) {
				rlIpAddress.setVisibility(View.GONE);

			}
		}
		// Saves, applies and then re-requests client buildings for the new configuration, and
		// re-arms the skip flag for the spinner rebuild that follows.
		selectedConfiguration = buildDockerConfig;
		sharedPrefWrapper.saveAppConfiguration(selectedConfiguration);
		UserUtils.applyConfiguration(selectedConfiguration);
		makeCallToClientAPI();
		hasSpinnerInitialised = false;
	}
}
