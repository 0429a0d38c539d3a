/*
 * Runs the splash screen. onCreate either hands a deep link to UserUtils or calls launchApp, which
 * binds the views, picks a background and requests location permission before checking
 * connectivity. When online, it asks SplashViewModel to start for the SIM or locale country. When
 * offline, it opens MainActivity directly if cached offline access, a user and a token exist;
 * otherwise it shows a retry layout. Both view model streams feed handleState, which requests data
 * when idle or routes to home, walkthrough or registration, finishing this activity on each route.
 */
package com.dalteza.fusionapplication.feature.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.ClientModel;
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils;
import com.dalteza.fusionapplication.feature.proxy.ProxyManager;
import com.dalteza.fusionapplication.feature.registration.ClientActivity;
import com.dalteza.fusionapplication.feature.walkthrough.WalkthroughActivity;
import com.dalteza.fusionapplication.feature.walkthrough.WalkthroughViewModel;
import com.dalteza.fusionapplication.utility.LocationHelper;
import com.dalteza.fusionapplication.utility.PermissionUtils;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.UserUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import com.dalteza.fusionapplication.data.model.Resource;
import timber.log.Timber;

public abstract class SplashBaseActivity extends Hilt_SplashBaseActivity {

    /**
     * Request code for the coarse-location request. onRequestPermissionsResult does not check it
     * and always continues to the connectivity check.
     */
    private static final Integer LOCATION = 1234;
    private SplashViewModel viewModel;

    /**
     * Set in initControls, which launchApp runs first. CheckForInternetConnection dereferences
     * both views, so it must not run before initControls.
     */
    private RelativeLayout layout_internet;
    private ImageView ivLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // ViewModelProvider uses the overridden default factory, so the Hilt-aware factory creates
        // SplashViewModel.
        viewModel = new ViewModelProvider(this).get(SplashViewModel.class);
        // Both streams share handleState, so a state from either one drives the same navigation.
        viewModel.getMergedState().observe(this, this::handleState);
        viewModel.getStartupStateLive().observe(this, this::handleState);

        Intent intent = getIntent();
        // A deep link is handled entirely by UserUtils; the splash views, the background and the
        // permission flow are then not set up.
        if (UserUtils.hasDeepLink(intent)) {
            UserUtils.handleDeepLink(this, intent);
        } else {
            launchApp();
        }

    }

    private void askForPermission() {
        // Below Android R with any location permission missing, the shared foreground-location
        // request is used. Otherwise only coarse location is requested, and if it is already held
        // the connectivity check runs at once.
        if (PermissionUtils.isAnyPermissionMissing(this, AppConsts.locationPermissions) &&
                android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            PermissionUtils.requestForegroundLocation(this, sharedPrefWrapper);
        } else {
            if (PermissionUtils.isAnyPermissionMissing(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION);
            } else {
                CheckForInternetConnection(0);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is judged by re-checking the first permission's current state. An empty
        // permissions array counts as a denial. A denial only shows a toast, and the connectivity
        // check runs either way.
        if (permissions.length > 0 && ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
        } else {
            showShortToast(getString(R.string.location_permission_error));
        }

        CheckForInternetConnection(0);
    }

    /**
     * Returns true only when online, after starting the view model for the current country.
     * Offline it returns false, whether it opened the app from cached data or showed the retry
     * layout.
     */
    protected boolean CheckForInternetConnection(int count) {
        // Check device connected to the Internet or not
        if (UiUtils.isInternetConnected(this)) {
            layout_internet.setVisibility(View.GONE);
            ivLogo.setVisibility(View.VISIBLE);
            // The view model's resulting states arrive later through handleState.
            viewModel.startForCountry(getCountryIso());
            return true;
        } else {
            BuildingDataModel buildingDataModel = UiUtils.getConfig(this).getBuildingData();
            // Offline entry needs all four conditions: building data with offlineAccessEnabled,
            // offline access for the stored config, a stored user and a non-blank token. Example:
            // a user with a token but offlineAccessEnabled false still gets the retry layout.
            if (buildingDataModel != null && buildingDataModel.offlineAccessEnabled
                && UserUtils.hasOfflineAccess(UiUtils.getConfig(this))
                && UiUtils.getConfig(this).getUser() != null && StringUtils.isNotBlank(UiUtils.getConfig(this).getToken())) {
                startApplication();
            } else {
                // Show the no-internet layout if device is not connected to internet
                layout_internet.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.GONE);
            }
            return false;
        }
    }

    /**
     * Returns the background drawable ids to pick from. null skips the background; an empty array
     * must not be returned, since Random.nextInt(0) throws.
     */
    protected abstract int[] getSplashDrawableIds();

    protected void initControls() {
        layout_internet = findViewById(R.id.layout_internet);
        ivLogo = findViewById(R.id.ivLogo);
        TextView btn_internet = findViewById(R.id.btn_internet);
        // The retry button reruns the whole connectivity check, so once the device reconnects the
        // normal flow continues.
        btn_internet.setOnClickListener(view -> CheckForInternetConnection(0));
    }

    /**
     * Views are bound before the permission flow because that flow can reach
     * CheckForInternetConnection, which uses them.
     */
    private void launchApp() {
        initControls();
        setRandomSplash();
        askForPermission();
    }


    private void handleState(Resource<SplashState> resource) {

        // Every error disables Dallanex before anything is shown.
        if (resource instanceof Resource.Error) {
            DallanexUtils.disable();
            Throwable error = ((Resource.Error<SplashState>) resource).getError();
            // An Unregistered error offers only a re-register action, which clears data and
            // relaunches. Other errors show their own message, or a generic message with the
            // throwable logged when the message is empty.
            if (error instanceof Unregistered) {
                String message = error.getMessage() != null ? error.getMessage() : getString(R.string.error);
                UiUtils.showAlertDialog(this, message, null,
                        getString(R.string.reregister), (dialog, which) -> clearData());
            } else {
                if (error != null && StringUtils.isNotEmpty(error.getMessage())) {
                    showError(error.getMessage());
                } else {
                    Timber.e(error);
                    showError(getString(R.string.error));
                }
            }
        } else if (resource instanceof Resource.Success) {
            SplashState state = ((Resource.Success<SplashState>) resource).getData();
            // Idle triggers the data request. Done, Walkthrough and Registration each leave this
            // screen. Any other state, including null data, shows the generic error.
            if (state instanceof SplashState.Idle) {
                makeApiRequests();
            } else if (state instanceof SplashState.Done) {
                launchHome();
            } else if (state instanceof SplashState.Walkthrough) {
                SplashState.Walkthrough walkthroughState = (SplashState.Walkthrough) state;
                startWalkthroughActivity(walkthroughState.getWalkThrough(), walkthroughState.getModel());
            } else if (state instanceof SplashState.Registration) {
                startClientActivity(((SplashState.Registration) state).getModel());
            } else {
                showError(getString(R.string.error));
            }
        }
    }

    /**
     * Wipes app data and then relaunches through the package's launch intent with
     * FLAG_ACTIVITY_CLEAR_TOP. If no launch intent is returned, data is still cleared but nothing
     * starts.
     */
    private void clearData() {
        UiUtils.clearAppData(this);

        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    private String getCountryIso() {
        // The SIM country is preferred. When it is null or empty, the default locale's country is
        // used instead.
        String iso = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();

        if (!StringUtils.isNotEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }

        return iso;
    }

    private void makeApiRequests() {
        // Location is optional: without a last known fix, both coordinates stay null and refresh
        // still runs.
        LocationHelper helper = new LocationHelper(this);
        Location location = helper.getLastLocation(this);
        Double latitude = null;
        Double longitude = null;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        viewModel.refresh(latitude, longitude);
    }

    private void launchHome() {
        BuildingDataModel buildingData = cbreConfig.getBuildingData();
        // Expects building data to be present. Dallanex is switched on or off on every home launch
        // to match the building's registration.
        if (buildingData.isDallanexRegisteredUser) {
            DallanexUtils.enable(getApplication());
        } else {
            DallanexUtils.disable();
        }
        // The proxy client id from building data is updated before MainActivity starts.
        ProxyManager.updateClientId(buildingData.proxyClientId, this);
        startApplication();
    }

    private void setRandomSplash() {
        ImageView ivBackground = (ImageView) findViewById(R.id.ivBackground);

        int[] splashDrawableIds = getSplashDrawableIds();
        if(splashDrawableIds != null) {
            // Picks a uniform index from 0 to length minus 1; with a single id the index is always
            // 0.
            int index = new Random().nextInt(splashDrawableIds.length);
            // fit sizes the image to the view's measured bounds, centerCrop fills the view by
            // cropping overflow, and noFade skips the fade-in.
            Picasso
                    .get()
                    .load(splashDrawableIds[index])
                    .noFade().fit().centerCrop()
                    .into(ivBackground);
        }
    }

    /**
     * Passes the view model's configurations and selected configuration along, then finishes so
     * Back does not return to the splash screen.
     */
    private void startWalkthroughActivity(ArrayList<WalkthroughViewModel> walkthroughData, ClientModel model) {
        startActivity(WalkthroughActivity.newIntent(this, walkthroughData, model, viewModel.getConfigurations(), viewModel.getSelectedConfiguration()));
        finish();
    }

    protected void startClientActivity(ClientModel model) {
        startActivity(ClientActivity.getIntent(this, model, viewModel.getConfigurations(), viewModel.getSelectedConfiguration()));
        finish();
    }

    /**
     * navigator is attached under NAVIGATOR_KEY only when it is non-null. Finishing removes the
     * splash screen from the back stack.
     */
    protected void startApplication() {
        Intent intent = new Intent(this, MainActivity.class);
        if (navigator != null) {
            intent.putExtra("NAVIGATOR_KEY", navigator);
        }
        startActivity(intent);
        finish();
    }
}
