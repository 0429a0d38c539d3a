/*
 * Runs a paged sign-in and permissions flow. onCreate records the missing location, background
 * location and Bluetooth features, starts an asynchronous location-settings check, and fills a
 * ViewPager with fragment classes that call back through the listener methods here. Each callback
 * either steps to the next page, jumps to a later page or asks the system for something.
 * Permission and activity results re-enter a fixed chain: location settings, then fine location,
 * then background location, then Bluetooth or confirmation. The three missing-feature bundles are
 * built in onCreate and read by the later steps.
 */
package co.rallaro.sdk.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.R;
import co.rallaro.sdk.api.Token;
import co.rallaro.sdk.ui.fragments.AuthFragmentListener;
import co.rallaro.sdk.ui.fragments.BluetoothFragment;
import co.rallaro.sdk.ui.fragments.ConfirmationFragment;
import co.rallaro.sdk.ui.fragments.LocationFragment;
import co.rallaro.sdk.ui.fragments.VerifyFragment;
import co.rallaro.sdk.ui.fragments.WelcomeFragment;
import co.rallaro.sdk.util.LocationSettingsRequestListener;
import co.rallaro.sdk.util.LocationSettingsResponseListener;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AuthActivity extends AppCompatActivity implements AuthFragmentListener {

    public static final String PERMISSIONS_ONLY_EXTRA = "co.rallaro.sdk.auth.permissions";
    public static final String APP_ICON_EXTRA = "co.rallaro.sdk.auth.appicon";
    public static final String APP_NAME_EXTRA = "co.rallaro.sdk.auth.appname";
    public static final String EMAIL_EXTRA = "co.rallaro.sdk.auth.email";
    public static final String INCLUDE_BG_LOCATION_PERMISSION = "co.rallaro.sdk.auth.bg_location_permission";

    /**
     * Keys inside the missing-feature bundles. An absent MISSING_PERMISSIONS key means nothing is
     * missing, and the boolean keys default to false when unset.
     */
    static final String MISSING_PERMISSIONS = "co.rallaro.sdk.missingPermissions";
    static final String MISSING_BLUETOOTH = "co.rallaro.sdk.missingBluetooth";
    static final String DISABLED_BLUETOOTH = "co.rallaro.sdk.disabledBluetooth";
    static final String DISABLED_LOCATION = "co.rallaro.sdk.disabledLocation";

    /**
     * Distinct request codes let onActivityResult and onRequestPermissionsResult tell which step
     * of the chain is returning.
     */
    static final int REQUEST_LOCATION = 1;
    static final int REQUEST_LOCATION_PERMISSIONS = 2;
    static final int REQUEST_BACKGROUND_LOCATION_PERMISSIONS = 3;
    static final int REQUEST_BLUETOOTH = 4;


    ViewPager pager;
    /**
     * Filled in onCreate. missingLocation can also gain DISABLED_LOCATION later, when the settings
     * check reports location unusable.
     */
    Bundle missingLocation;
    Bundle missingBackgroundLocation;
    Bundle missingBluetooth;

    private AuthPagerAdapter pagerAdapter;
    /**
     * Set only by onToken; finish() uses it to decide whether to report RESULT_OK.
     */
    private Token token;
    private boolean includeBackgroundLocation;


    /**
     * Last permission step before moving on. After a background request, the flow resumes through
     * onRequestPermissionsResult under REQUEST_BACKGROUND_LOCATION_PERMISSIONS; with nothing to
     * request it goes directly to onLocationAllowed.
     */
    private void checkBackgroundLocationPermission() {
        String[] missingBackgroundLocationsPermission = missingBackgroundLocation
                .getStringArray(MISSING_PERMISSIONS);

        // if there is missing Permissions
        if (missingBackgroundLocationsPermission != null && missingBackgroundLocationsPermission.length > 0) {
            // Request missing permissions
            ActivityCompat.requestPermissions(this,missingBackgroundLocationsPermission,REQUEST_BACKGROUND_LOCATION_PERMISSIONS);
        }
        // else consider it allowed
        else {
            onLocationAllowed();
        }
    }

    /**
     * Sends the request when anything is missing; the next step then runs from
     * onRequestPermissionsResult under REQUEST_LOCATION_PERMISSIONS. Otherwise it moves straight
     * on to the background check.
     */
    private void checkLocationPermission() {
        String[] misingLocations = missingLocation.getStringArray(MISSING_PERMISSIONS);
        if (misingLocations != null && misingLocations.length > 0) {
            ActivityCompat.requestPermissions(this, misingLocations,REQUEST_LOCATION_PERMISSIONS);
        } else {
            checkBackgroundLocationPermission();
        }
    }


    /**
     * Collects the permissions not yet granted and stores them under MISSING_PERMISSIONS only when
     * at least one is missing. For example, if fine location is granted and background is not, the
     * array holds just the background permission. If all are granted the bundle stays empty and
     * getStringArray returns null.
     */
    private Bundle getMissingFeatures(Context context, String[] permissions){

        Bundle result = new Bundle();
        List<String> permissionList = new ArrayList<>();
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(context,permission)!= PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        if(permissionList.size()>0){
            result.putStringArray(MISSING_PERMISSIONS,permissionList.toArray(new String[permissionList.size()]));
        }


        return result;
    }


    @Override
    public void finish() {

        Timber.i("AuthActivity finish");
        // Without a token no result is set, so the caller sees the default cancelled result.
        if (token != null) setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Steps one page forward, or finishes on the last page. With five pages, position 4 gives 5 <
     * 5, which is false, so the activity finishes.
     */
    public void finishOrNext() {
        if (pager.getCurrentItem() + 1 < pagerAdapter.getCount()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            finish();

        }
    }




    protected Bundle getMissingBluetoothFeatures(Context context) {


        // The BLE feature and adapter checks below add flags to the same bundle that holds any
        // missing Bluetooth permissions.
        Bundle result = getMissingFeatures(context, new String[]{
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH
        });

        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){

            // A device without BLE is marked missing, and the adapter is never queried.
            result.putBoolean(MISSING_BLUETOOTH, true);
        }else{
            try{
                BluetoothAdapter bluetoothAdapter= ProxySDK.getBluetoothAdapter();

                if(bluetoothAdapter==null){
                    result.putBoolean(MISSING_BLUETOOTH, true);
                }
                else if(!bluetoothAdapter.isEnabled()){
                   result.putBoolean(DISABLED_BLUETOOTH,true);
                }


            }catch (SecurityException ex){
                Timber.e(new Exception(ex));
            }
        }

        return result;
    }


    protected Bundle getMissingLocationBackgroundFeatures(Context context) {

        Bundle result = getMissingFeatures(context, new String[]{
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,

        });


        return result;
    }

    protected Bundle getMissingLocationFeatures(Context context) {

        String[] permissionRequested = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
        };


        // Only on API 29 with the flag set is background location requested together with fine
        // location. On that level onCreate also lists it in missingBackgroundLocation, so it can
        // appear in both bundles.
        if(Build.VERSION.SDK_INT==29 && includeBackgroundLocation){
            permissionRequested = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            };
        }
        return getMissingFeatures(context, permissionRequested);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode is not checked. Returning from the Bluetooth prompt always advances, and
        // returning from the location-settings resolution always continues with the permission
        // check.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BLUETOOTH ) onBluetoothAllowed();
        else if (requestCode == REQUEST_LOCATION) checkLocationPermission();
    }

    @Override
    public void onBackPressed() {

        Timber.i("AuthActivity onBackPressed");
        // On the first page, back uses the default behaviour; on any later page it only moves the
        // pager back one page.
        if (pager.getCurrentItem() == 0) super.onBackPressed();
        else pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    @Override
    public void onBluetoothAllowed() {
        finishOrNext();
    }


    @Override
    public void onBluetoothRequested() {
        // Opens the system enable-Bluetooth prompt. Its answer comes back in onActivityResult
        // under REQUEST_BLUETOOTH.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_BLUETOOTH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Timber.i("AuthActivity onCreate");

        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        boolean permissionsOnly = false;
        if (data != null) {
            permissionsOnly = data.getBooleanExtra(PERMISSIONS_ONLY_EXTRA, false);
            // Both flags default to false when the intent or the extra is missing, which gives the
            // full page list without background location.
            includeBackgroundLocation = data.getBooleanExtra(INCLUDE_BG_LOCATION_PERMISSION,false);
        }


        missingLocation = getMissingLocationFeatures(this);
        // Below Q, or without the flag, an empty bundle stands in so later reads find no missing
        // background permission instead of hitting null.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q&&includeBackgroundLocation){
            missingBackgroundLocation = getMissingLocationBackgroundFeatures(this);
        }
        else{
            missingBackgroundLocation = new Bundle();
        }

        missingBluetooth = getMissingBluetoothFeatures(this);


        Timber.i("AuthActivity check location services");
        LocationSettingsRequestListener locationSettingsRequestListener = new LocationSettingsRequestListener() {
            @Override
            public void onLocationUnusable() {

                // The check is asynchronous, so this flag may land after onCreate returns. Later
                // callbacks read it from missingLocation.
                missingLocation.putBoolean(DISABLED_LOCATION, true);
            }

            @Override
            public void onLocationUsable() {
                // Nothing To do
            }
        };

        if(!isFinishing()){
            ProxySDK.checkLocationSettings(this, locationSettingsRequestListener);
        }


        setContentView(R.layout.auth_activity);
        pager = (ViewPager) findViewById(R.id.pager);


        // The page order matters because finishOrNext steps by position. Full flow: Welcome 0,
        // Verify 1, Location 2, Bluetooth 3, Confirmation 4. With permissionsOnly, Location is at
        // 0 and Confirmation at 2.
        ArrayList<Class> pages = new ArrayList<>();

        if(!permissionsOnly){
            pages.add(WelcomeFragment.class);
            pages.add(VerifyFragment.class);
        }
        pages.add(LocationFragment.class);
        pages.add(BluetoothFragment.class);
        pages.add(ConfirmationFragment.class);
        pagerAdapter = new AuthPagerAdapter(getSupportFragmentManager(), pages, data);
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Called when location is settled. It assumes the next page is Bluetooth, which holds because
     * Location is placed directly before it.
     */
    @Override
    public void onLocationAllowed() {

        //if bluetooth disabled, go on to the next page (the bluetooth fragment)
        if(missingBluetooth.getBoolean(DISABLED_BLUETOOTH,false)){
            finishOrNext();
        }
        else{
            // Bluetooth needs nothing, so the flow jumps straight to confirmation, skipping the
            // Bluetooth page.
            int pos = pagerAdapter.getPages().indexOf(ConfirmationFragment.class);
            if (pos >= 0) pager.setCurrentItem(pos);
        }
    }

    @Override
    public void onLocationRequested() {
        // The checks below run in priority order: disabled location services, then missing fine
        // location, then missing background location, and only then onLocationAllowed.
        boolean disabledLocation = missingLocation.getBoolean(DISABLED_LOCATION, false);

        String[] misingLocations = missingLocation.getStringArray(MISSING_PERMISSIONS);
        String [] misingLocationsBg = missingBackgroundLocation.getStringArray(MISSING_PERMISSIONS);



        if(disabledLocation){

            // Both outcomes continue with the permission check. A settings dialog the user must
            // resolve comes back through onActivityResult under REQUEST_LOCATION.
            ProxySDK.checkLocationSettings(this, new LocationSettingsResponseListener() {

                @Override
                public void onFailureChangeUnavailable() {
                    Timber.e(new Exception("Location settings can't be changed to meet the requirements"));

                    checkLocationPermission();

                }

                @Override
                public void onSuccess() {
                    Timber.d("Location Services have been enabled without prompting user");

                    checkLocationPermission();
                }
            },REQUEST_LOCATION);
        }
        else if (misingLocations != null && misingLocations.length > 0) {
            checkLocationPermission();
        }
        else if(misingLocationsBg!=null && misingLocationsBg.length>0){
            checkBackgroundLocationPermission();
        }
        else {
            onLocationAllowed();
        }

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] granted
    ) {
        // The granted array isn't read. Each code simply moves to the next step in the chain,
        // whatever the user chose.
        if (requestCode == REQUEST_LOCATION_PERMISSIONS) {
            checkBackgroundLocationPermission();
        } else if (requestCode == REQUEST_BACKGROUND_LOCATION_PERMISSIONS) {
            onLocationAllowed();
        }
    }

    @Override
    public void onSignIn(String email) {
        Timber.i("AuthActivity onSignIn");
        // With permissionsOnly there is no Verify page, indexOf returns -1, and only a warning is
        // logged.
        int verifyFragmentPosition = pagerAdapter.getPages().indexOf(VerifyFragment.class);
        if (verifyFragmentPosition >= 0) {
            VerifyFragment verifyFragment = (VerifyFragment) pagerAdapter.getItem(verifyFragmentPosition);
            verifyFragment.setEmail(email);
            pager.setCurrentItem(verifyFragmentPosition);
        } else {
            Timber.w("Missing %s", VerifyFragment.class.getName());
        }
    }

    @Override
    public void onToken(String email, Token token) {
        // Storing the token here makes finish() report RESULT_OK from now on.
        this.token = token;


        // The flag becomes true if any location gap exists: missing fine permission, disabled
        // location services or missing background permission.
        boolean canSkipLocation = false;
        String[] misingLocations = missingLocation.getStringArray(MISSING_PERMISSIONS);
        if(misingLocations != null && misingLocations.length > 0){
            canSkipLocation = true;
        }

        boolean missingLocationAping = missingLocation.getBoolean(DISABLED_LOCATION, false);
        if(missingLocationAping){
            canSkipLocation = true;
        }

        // Validate Background Loc
        String [] misingLocationsBg = missingBackgroundLocation.getStringArray(MISSING_PERMISSIONS);
        if(misingLocationsBg != null && misingLocationsBg.length > 0){
            canSkipLocation = true;
        }

        boolean skipLocation = canSkipLocation;

        boolean bluetoothDisabled = missingBluetooth.getBoolean(DISABLED_BLUETOOTH,false);



        //If location is missing, go on to the next page (the location fragment).
        if(skipLocation){
            // In the full flow this moves from Verify to the Location page.
            finishOrNext();
        }
        else if(bluetoothDisabled){
            // Location is fine but Bluetooth is off, so the flow jumps past the Location page
            // directly to Bluetooth.
            int pos = pagerAdapter.getPages().indexOf(BluetoothFragment.class);
            if (pos >= 0) pager.setCurrentItem(pos);
        }
        else {

            int pos = pagerAdapter.getPages().indexOf(ConfirmationFragment.class);
            if (pos >= 0) pager.setCurrentItem(pos);
        }
    }

    @Override
    public void onUserVerified() {
        finishOrNext();
    }


}
