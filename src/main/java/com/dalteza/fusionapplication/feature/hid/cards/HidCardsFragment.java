/*
 * Shows the user's HID mobile keys in a list, registers a new endpoint from an invitation code,
 * and warns when NFC, Bluetooth, location services or location permission are off. onResume asks
 * HidCardsPresenter.updateEndpoint for a fresh key list and posts getCards on the shared Handler
 * so the update repeats every 10000 ms; onPause cancels it. The presenter reports back through
 * onUpdate step codes: a fetched list (104) or a failed update (105) leads to syncMobileKeys,
 * which fills the adapter and sends 101 to hide loading, while 102 and 103 drive the registration
 * dialogs. Lifecycle observers added in onCreate push state changes into the warning cards, and
 * refreshView rechecks all of them on resume and after settings are saved.
 */
package com.dalteza.fusionapplication.feature.hid.cards;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.customview.CustomEditText;
import com.dalteza.fusionapplication.customview.CustomMaterialButton;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.customview.InfoLabelView;
import com.dalteza.fusionapplication.feature.hid.base.HidBaseFragment;
import com.dalteza.fusionapplication.feature.hid.settings.HidSettings;
import com.dalteza.fusionapplication.feature.hid.settings.HidSettingsFragment;
import com.dalteza.fusionapplication.feature.hid.tutorial.HidTutorialMainFragment;
import com.dalteza.fusionapplication.feature.mobileaccess.model.State;
import com.dalteza.fusionapplication.utility.BluetoothObserver;
import com.dalteza.fusionapplication.utility.LocationPermissionsObserver;
import com.dalteza.fusionapplication.utility.LocationServicesObserver;
import com.dalteza.fusionapplication.utility.NfcObserver;
import com.dalteza.fusionapplication.utility.PermissionUtils;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.ViewUtils;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.EventName;
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter;
import com.selbevia.origo.OrigoKeysApiFacade;

import cardsadapter.HidCardsAdapter;

import itemclick.ItemClickListener;

import kotlin.Unit;

import hidutils.HidUtils;

import app.format.ContextUtils;

import textwatcher.SimpleTextWatcher;

public class HidCardsFragment extends HidBaseFragment implements HidCardsPresenter.UpdateListener, ItemClickListener,
        HidSettingsFragment.OnSettingsSavedListener {

    /**
     * Argument key for the launch source; a value of 0 makes a back press try goToHomeScreen
     * first.
     */
    private static final String BUNDLE_EXTRA_SOURCE = "TutorialLaunchedFrom";
    private static final String BUNDLE_EXTRA_INVITATION_CODE = "invitationCode";

    /**
     * Computed once per instance and shared by the LocationPermissionsObserver and refreshView, so
     * both check the same permission set.
     */
    private final String[] foregroundPermissions = PermissionUtils.getLocationPermissions();

    /**
     * Null until the first showNewRegistrationDialog call looks it up in the dialog; after that
     * the same view is reused, and it must exist before a registration result reaches
     * prepareRegistrationFailureScreen.
     */
    private CustomEditText etInvitationCode;
    private CustomTextView tvRegError;

    private HidCardsAdapter adapterHidCards;
    private OrigoKeysApiFacade mobileKeysApiFacade;
    private HidCardsPresenter hidCardsPresenter;

    private InfoLabelView cvLocationPermissionWarning;
    private InfoLabelView cvNfcWarning;
    private InfoLabelView cvBleWarning;
    private InfoLabelView locationServicesWarning;

    /**
     * Created in onCreate and shared by onResume, onPause and getCards, so the same Handler both
     * posts and removes the refresh runnable.
     */
    private Handler handler;
    private Dialog newRegistrationDialog;
    private Dialog registrationSuccessDialog;
    /**
     * Used once: showNewRegistrationDialog copies it into the code field and then sets it to an
     * empty string, so later openings of the dialog start blank.
     */
    private String invitationCodeFromDynamicLink;

    private int source;

    // Refreshes the cards and schedules the next refresh
    private final Runnable getCards = new Runnable() {
        // The anonymous Runnable passes itself as this, which is the same object as getCards, so
        // cancelRefresh(handler, getCards) in onPause removes exactly what was posted here.
        @Override
        public void run() {
            hidCardsPresenter.updateEndpoint(mobileKeysApiFacade);
            // Rescheduling after each update makes the refresh loop every 10000 ms;
            // scheduleRefresh removes any pending copy before posting, so no more than one copy of
            // this runnable is ever queued on the handler.
            hidCardsPresenter.scheduleRefresh(handler, this);
        }
    };

    /**
     * The invitation code may be null; onCreate and onViewCreated only act on it when
     * StringUtils.isNotEmpty accepts it.
     */
    public static HidCardsFragment newInstance(final int source, final String invitationCode) {
        final HidCardsFragment hidCardsFragment = new HidCardsFragment();
        final Bundle args = new Bundle();

        args.putInt(BUNDLE_EXTRA_SOURCE, source);
        args.putString(BUNDLE_EXTRA_INVITATION_CODE, invitationCode);
        hidCardsFragment.setArguments(args);
        return hidCardsFragment;
    }

    @Override
    protected boolean onBackPressed() {
        // Only a source of 0 tries the home screen first; if goToHomeScreen returns false, the
        // base class handles the back press as usual.
        if (source == 0) {
            if (goToHomeScreen()) {
                return true;
            }
        }

        return super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            source = getArguments().getInt(BUNDLE_EXTRA_SOURCE);
            invitationCodeFromDynamicLink = getArguments().getString(BUNDLE_EXTRA_INVITATION_CODE);
            // Removes the code from the arguments once it is read, so a fragment recreated from
            // these arguments does not open the registration dialog with the same code again.
            getArguments().remove(BUNDLE_EXTRA_INVITATION_CODE);
        }

        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread, so getCards runs there too.
        handler = new Handler();
        mobileKeysApiFacade = ((CbreApplication)requireContext().getApplicationContext()).getMobileAccessManager()
                .getAccessService();
        // The presenter keeps this adapter and fills it in syncMobileKeys; until the first sync it
        // has only the null passed here.
        adapterHidCards = new HidCardsAdapter(null, cbreConfig, this);
        hidCardsPresenter = new HidCardsPresenter(this, adapterHidCards);

        // Each callback returns kotlin Unit because these observers take Kotlin function types;
        // the callbacks update the warning cards directly.
        getLifecycle().addObserver(new LocationPermissionsObserver(requireContext(),
                foregroundPermissions, this::locationPermissionsUpdated));
        getLifecycle().addObserver(new LocationServicesObserver(requireContext(), this::locationServicesUpdated));
        getLifecycle().addObserver(new BluetoothObserver(requireContext(), this::bluetoothUpdated));
        getLifecycle().addObserver(new NfcObserver(requireContext(), this::nfcUpdated));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hid_keys, container, false);
    }

    @Override
    public void onItemClick(final int viewId, final Bundle bundle) {
        // Only VIEW_GUIDE is handled; the adapter's bundle goes unchanged into the analytics
        // event.
        switch (viewId) {
            case HidCardsAdapter.VIEW_GUIDE:
                HidTutorialMainFragment.newInstance(2).show(getChildFragmentManager(), "");

                AnalyticsTracker.logFirebaseEvent(getContext(), EventName.HID_VIEW_GUIDE_TAPPED.getKey(), bundle);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this the getCards loop would keep calling the keys SDK every 10 seconds while
        // the screen is not in the foreground.
        hidCardsPresenter.cancelRefresh(handler, getCards);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Order matters: the warnings refresh first, loading shows, an immediate update starts,
        // and the next update is queued 10000 ms out; the loading indicator is hidden only when
        // syncMobileKeys later sends 101.
        refreshView();
        showLoading();
        hidCardsPresenter.updateEndpoint(mobileKeysApiFacade);
        hidCardsPresenter.scheduleRefresh(handler, getCards);
    }

    @Override
    public void onSettingsSaved() {
        refreshView();
    }

    @Override
    public void onUpdate(int step) {
        // Example: a successful update sends 104, so the facade is told setup is complete, then
        // syncMobileKeys sends 101, which hides loading and fills the list. A failed update sends
        // 105, marks the endpoint as not personalised, and still runs the sync.
        switch (step) {
            case HidCardsPresenter.STATE_VALUE_MK_LOADING:
                showLoading();
                break;

            case HidCardsPresenter.STATE_VALUE_MK_UPDATE_COMPLETE:
                hideLoading();
                break;
            case HidCardsPresenter.STATE_VALUE_MK_REGISTRATION_COMPLETE:
                onEndpointSetupComplete();
                break;

            case HidCardsPresenter.STATE_VALUE_MK_REGISTRATION_FAILED:
                onEndpointSetupFailure();
                break;
            case HidCardsPresenter.STATE_VALUE_MK_LIST_OBTAINED:
                mobileKeysApiFacade.onEndpointSetUpComplete();
                hidCardsPresenter.syncMobileKeys(getContext(), mobileKeysApiFacade);
                break;
            case HidCardsPresenter.STATE_VALUE_MK_UPDATE_FAILED:
                mobileKeysApiFacade.endpointNotPersonalized();
                hidCardsPresenter.syncMobileKeys(getContext(), mobileKeysApiFacade);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cbreToolbar.setMenuIcon(R.drawable.ic_hid_settings);
        // Tells settings whether any keys are loaded yet and registers this fragment, so saving
        // settings calls onSettingsSaved and refreshView.
        cbreToolbar.setOnMenuClickListener(() -> {
            HidSettingsFragment hidSettingsFragment = HidSettingsFragment.newInstance(hidCardsPresenter.hasMobileKeys());
            hidSettingsFragment.setOnSettingsSavedListener(HidCardsFragment.this);
            hidSettingsFragment.show(getChildFragmentManager(), "");

            AnalyticsTracker.logFirebaseEvent(getContext(), EventName.HID_SETTINGS_TAPPED.getKey(), null);
        });

        final RecyclerView rvHidKeys = view.findViewById(R.id.rv_hid_keys);
        rvHidKeys.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvHidKeys.setAdapter(adapterHidCards);

        cvLocationPermissionWarning = view.findViewById(R.id.cvLocationPermissionWarning);
        locationServicesWarning = view.findViewById(R.id.locationServicesWarning);
        cvNfcWarning = view.findViewById(R.id.cvNfcWarning);
        cvBleWarning = view.findViewById(R.id.cvBleWarning);

        final CustomMaterialButton registerButton = view.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(v -> {
            AnalyticsTracker.logFirebaseEvent(getContext(), EventName.HID_REGISTER_NEW_TAPPED.getKey(), null);
            showNewRegistrationDialog();
        });

        // Positive buttons open system settings; the negative buttons only hide the card until
        // refreshView or an observer callback shows it again.
        locationServicesWarning.setOnPositiveClick(v ->
                ContextUtils.openLocationSettings(requireContext()));
        cvBleWarning.setOnPositiveClick(v ->
                ContextUtils.openBluetoothSettings(requireContext()));
        cvBleWarning.setOnNegativeClick(v ->
                cvBleWarning.setVisibility(View.GONE));
        cvNfcWarning.setOnPositiveClick(v ->
                launchSettings(Settings.ACTION_NFC_SETTINGS));
        cvNfcWarning.setOnNegativeClick(v ->
                cvNfcWarning.setVisibility(View.GONE));
        cvLocationPermissionWarning.setOnPositiveClick(v -> {
            // Asks for background location through PermissionUtils, which uses sharedPrefWrapper;
            // the observer then reports the new permission state.
            PermissionUtils.requestBackgroundLocation(requireActivity(), sharedPrefWrapper,
                    AppConsts.bluetoothLocationPermissions);
        });

        // A code from the launch arguments opens the registration dialog as soon as the view
        // exists, and the dialog pre-fills it.
        if (StringUtils.isNotEmpty(invitationCodeFromDynamicLink)) {
            showNewRegistrationDialog();
        }

        // The alert text colour in the config is optional; when it is null the layout's own
        // colours stay.
        Integer textColor = cbreConfig.getColorConfig().alertTextColor;

        if (textColor != null) {
            TextView cardsWarningHeading = view.findViewById(R.id.cardsWarningHeading);
            TextView cardsWarningText = view.findViewById(R.id.cardsWarningText);

            cardsWarningHeading.setTextColor(textColor);
            cardsWarningText.setTextColor(textColor);
        }
    }

    private Unit bluetoothUpdated(@NonNull final State state) {
        // Code 2 selects the Bluetooth card in updateView; the card hides when the state is
        // STATE_ON and shows for any other state.
        updateView(2, state == State.STATE_ON);
        return Unit.INSTANCE;
    }

    private void launchSettings(final String action) {
        // When no activity can handle the intent, the fallback lambda shows a short error toast
        // instead.
        ContextUtils.startActivitySafely(
                new Intent(action),
                requireContext(),
                () -> {
                    showShortToast(getStringFromResourceWrapper(R.string.hid_system_settings_error));
                    return Unit.INSTANCE;
                }
        );
    }

    private void launchTutorial() {
        HidTutorialMainFragment hidTutorialMainFragment = HidTutorialMainFragment
                .newInstance(1);
        hidTutorialMainFragment.show(getChildFragmentManager(), "");
    }

    private Unit locationPermissionsUpdated(final String[] missingPermissions) {
        // Acts only when at least one permission is missing; refreshView then decides between the
        // foreground and the background warning label.
        if (missingPermissions.length > 0) {
            refreshView();
        }
        return Unit.INSTANCE;
    }

    private Unit locationServicesUpdated(final boolean enable) {
        // The card is shown while location services are off and hidden once they are on.
        locationServicesWarning.setVisibility(enable ? View.GONE : View.VISIBLE);
        return Unit.INSTANCE;
    }

    private Unit nfcUpdated(@NonNull final State state) {
        updateView(1, state == State.STATE_ON);
        return Unit.INSTANCE;
    }

    /**
     * Marks the endpoint as set up, then closes the code dialog before the success dialog opens,
     * so the two are never shown together.
     */
    private void onEndpointSetupComplete() {
        mobileKeysApiFacade.onEndpointSetUpComplete();
        hideLoading();
        newRegistrationDialog.dismiss();
        prepareRegistrationSuccessScreen();
    }

    private void onEndpointSetupFailure() {
        prepareRegistrationFailureScreen();
        hideLoading();
    }

    private void prepareRegistrationFailureScreen() {
        // The field's background must be a GradientDrawable for this cast; a 2 px stroke and the
        // text both turn the error colour, and the error label appears.
        final GradientDrawable etBackgroundShape = (GradientDrawable)etInvitationCode.getBackground();
        etBackgroundShape.setStroke(2, ContextCompat.getColor(requireContext(),
                R.color.hid_registration_error_color));

        etInvitationCode.setTextColor(ContextCompat.getColor(requireContext(),
                R.color.hid_registration_error_color));
        tvRegError.setVisibility(View.VISIBLE);
    }

    private void prepareRegistrationSuccessScreen() {
        showRegistrationSuccessDialog();
    }

    /**
     * Undoes the failure styling with a black 2 px stroke and black text; clearing the text fires
     * the watcher, which disables the register button because length 0 is not 19.
     */
    private void refreshNewRegistration() {
        if (etInvitationCode != null) {
            final GradientDrawable etBackgroundShape = (GradientDrawable)etInvitationCode.getBackground();

            etBackgroundShape.setStroke(2, Color.BLACK);
            etInvitationCode.setTextColor(Color.BLACK);
            etInvitationCode.setText("");
        }

        if (tvRegError != null) {
            tvRegError.setVisibility(View.GONE);
        }
    }

    private void refreshView() {
        final FragmentActivity activity = requireActivity();

        // Each radio card is shown only when the hardware is present but switched off; with no
        // such hardware the card stays hidden.
        if (HidUtils.isNfcSupported(activity)) {
            final NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
            final int visibility = nfc.isEnabled() ? View.GONE : View.VISIBLE;
            cvNfcWarning.setVisibility(visibility);
        }
        else {
            cvNfcWarning.setVisibility(View.GONE);
        }

        if (HidUtils.isBluetoothSupported()) {
            final BluetoothAdapter ble = BluetoothAdapter.getDefaultAdapter();
            final int visibility = ble.isEnabled() ? View.GONE : View.VISIBLE;
            cvBleWarning.setVisibility(visibility);
        }
        else {
            cvBleWarning.setVisibility(View.GONE);
        }

        final HidSettings settings = sharedPrefWrapper.getHidSettings();
        final boolean isForegroundMissing = PermissionUtils.isAnyPermissionMissing(activity, foregroundPermissions);
        // Because && binds tighter than ||, the warning shows when a foreground permission is
        // missing, or when all of these hold: always-allow is off, the API is 29 or higher, and a
        // background permission is missing. Example: foreground granted, always-allow off, API 30,
        // background denied gives a visible card with the background label.
        final boolean locationPermissionWarning = isForegroundMissing
                || !settings.alwaysAllowEnabled
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && PermissionUtils.isAnyPermissionMissing(activity,
                    AppConsts.backgroundLocationPermissions);

        if (isForegroundMissing) {
            cvLocationPermissionWarning.setLabel(getStringFromResourceWrapper(R.string.mobile_access_location_warning));
        }
        else if (locationPermissionWarning) {
            cvLocationPermissionWarning
                    .setLabel(getStringFromResourceWrapper(R.string.mobile_access_location_bg_warning));
        }

        cvLocationPermissionWarning.setVisibility(locationPermissionWarning ? View.VISIBLE : View.GONE);
    }

    private void showNewRegistrationDialog() {
        // The dialog is built once and cannot be cancelled, so it closes only through the close
        // icon or after a successful registration.
        if (newRegistrationDialog == null) {
            newRegistrationDialog = new Dialog(getActivity());
            newRegistrationDialog.setContentView(R.layout.hid_new_registration_dialog);
            newRegistrationDialog.setCancelable(false);
        }

        CustomMaterialButton registerButton;
        final LinearLayout llOuter = newRegistrationDialog.findViewById(R.id.ll_outer);
        // The dialog's outer layout is set to 90% of the screen width each time it opens.
        final int width = ViewUtils.getWidthForScreenRatio(requireActivity(), 0.9F);
        final ViewGroup.LayoutParams parms = llOuter.getLayoutParams();
        parms.width = width;

        registerButton = newRegistrationDialog.findViewById(R.id.btn_new_registration);

        // Reads the field at click time; the presenter sends 100, which shows loading again, and
        // then sends 102 or 103 when the SDK replies.
        registerButton.setOnClickListener(view -> {
            showLoading();
            hidCardsPresenter.startEndpointSetup(mobileKeysApiFacade, etInvitationCode.getText().toString());
        });

        // The watcher is attached only on the first opening, so reopening the dialog does not
        // stack a second watcher on the field.
        if (etInvitationCode == null) {
            tvRegError = newRegistrationDialog.findViewById(R.id.btn_registration_error);

            final Integer textColor = cbreConfig.getColorConfig().alertTextColor;
            if (textColor != null) {
                tvRegError.setTextColor(textColor);
            }

            etInvitationCode = newRegistrationDialog.findViewById(R.id.etInvitationCode);
            etInvitationCode.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Text that is not already in the expected format is stripped and
                    // re-formatted, and the whole Editable is replaced; the button is enabled only
                    // at exactly 19 characters.
                    if (!HidUtils.isInvitationCodeFormatted(s)) {
                        String formattedInvitationCode =
                                HidUtils.formatInvitationCode(HidUtils.stripInvitationCode(s));
                        s.replace(0, s.length(), formattedInvitationCode);
                    }

                    registerButton.setEnabled(s.toString().length() == 19);
                }
            });
        }

        // Sets the button state for the text already in the field, because the watcher fires only
        // on later edits.
        if (StringUtils.isNotEmpty(etInvitationCode.getText().toString())) {
            registerButton.setEnabled(etInvitationCode.getText().length() == 19);
        }
        else {
            registerButton.setEnabled(false);
        }

        final ImageView imgClose = newRegistrationDialog.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(v -> newRegistrationDialog.dismiss());

        final CustomMaterialButton btnHelp = newRegistrationDialog.findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(v-> {
            final Bundle bundle = new Bundle();
            bundle.putBoolean(EventParameter.HID_TROUBLE_REGISTERING_TAPPED_FIRST_CARD.getKey(),
                    hidCardsPresenter.hasMobileKeys());
            AnalyticsTracker.logFirebaseEvent(getContext(), EventName.HID_TROUBLE_REGISTERING_TAPPED.getKey(), bundle);
        });

        // Resetting comes before the pre-fill, so the pre-fill's setText runs the watcher, which
        // formats the code and enables the button if it reaches 19 characters.
        refreshNewRegistration();

        if (StringUtils.isNotEmpty(invitationCodeFromDynamicLink)) {
            etInvitationCode.setText(invitationCodeFromDynamicLink);
            invitationCodeFromDynamicLink = "";
        }

        newRegistrationDialog.show();
    }

    private void showRegistrationSuccessDialog() {
        // Built once and reused; Show Cards starts a fresh updateEndpoint, so a 104 result
        // re-syncs the list with the new keys before the dialog closes.
        if (registrationSuccessDialog == null) {
            registrationSuccessDialog = new Dialog(getActivity());
            registrationSuccessDialog.setContentView(R.layout.hid_registration_success_dialog);
        }

        final Button btnShowCards = registrationSuccessDialog.findViewById(R.id.btnShowCards);
        final Button btnViewGuide = registrationSuccessDialog.findViewById(R.id.btnViewGuide);

        btnShowCards.setOnClickListener(v -> {
            hidCardsPresenter.updateEndpoint(mobileKeysApiFacade);
            registrationSuccessDialog.dismiss();
        });

        btnViewGuide.setOnClickListener(v -> {
            launchTutorial();
            registrationSuccessDialog.dismiss();
        });

        registrationSuccessDialog.show();
    }

    // warning: 1 = NFC, 2 = Bluetooth
    private void updateView(final int warning, final boolean enabled) {
        // An enabled radio hides its card; any code other than 1 or 2 changes nothing.
        final int visibility = enabled ? View.GONE : View.VISIBLE;

        switch (warning) {
            case 1:
                cvNfcWarning.setVisibility(visibility);
                break;

            case 2:
                cvBleWarning.setVisibility(visibility);
                break;

            default:
                break;
        }
    }
}
