/*
 * Connects three independent loads from SettingsPresenter to one screen. onViewCreated finds the
 * views, attaches itself to a new presenter, and requests floors, groups and, when the building
 * has an ID, the ledger. The presenter answers through the SettingsView callbacks, and each
 * callback that touches views returns early once the view is gone. A floor is saved as soon as a
 * different one is picked. Group checkboxes only update their Child, and the checked IDs are sent
 * together when the save button is pressed. showFloors and the spinner listener share the floors
 * list and defaultFloorId.
 */
package com.dalteza.fusionapplication.feature.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.data.model.response.settings.Child;
import com.dalteza.fusionapplication.data.model.response.settings.Group;
import com.dalteza.fusionapplication.data.model.response.winHms.WinHmsLedgerDataDetail;
import com.dalteza.fusionapplication.data.model.response.winHms.WinHmsLedgerResponse;
import com.dalteza.fusionapplication.data.repository.SettingsRepository;
import com.dalteza.fusionapplication.data.repository.WinHmsRepository;

import java.util.ArrayList;
import java.util.List;

import com.dalteza.fusionapplication.data.policy.Policies;
import com.dalteza.fusionapplication.feature.legal.MultiTermsActivity;

import app.ledger.LedgerDetailsKtKt;
import app.model.Floor;
import policy.PolicyManager;

/**
 * The settings screen, the view of SettingsPresenter: the user's default floor (saved on
 * selection), the interest groups to subscribe to (saved with the button) and, for a building
 * with the WinHMS integration, the ledger with its balance; and a link to review the vendors' terms.
 */
public class SettingsFragment extends CbreFragment implements SettingsPresenter.SettingsView {

    /**
     * Argument key for the toolbar title. newInstance writes it, and onViewCreated reads it,
     * falling back to the settings string when it is missing.
     */
    private static final String KEY_TITLE = "title";

    private SettingsPresenter presenter;
    private Spinner floorSpinner;
    private LinearLayout groupsContainer;
    private View saveGroupsButton;
    private TextView ledgerBalance;
    private LinearLayout ledgerRows;
    /**
     * The checkboxes from the latest showGroups, in screen order. showGroups clears and refills
     * the list so that boxes from an earlier load cannot add IDs to a save.
     */
    private final List<CheckBox> groupBoxes = new ArrayList<>();
    private List<Floor> floors = new ArrayList<>();
    /**
     * ID of the floor currently shown as selected, kept as text. Picking that same floor again
     * therefore sends no save.
     */
    private String defaultFloorId;

    public SettingsFragment() {
        super(R.layout.fragment_settings);
    }

    public static SettingsFragment newInstance(String title) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getArguments() != null ? getArguments().getString(KEY_TITLE) : null;
        if (cbreToolbar != null) {
            cbreToolbar.setTitle(title != null ? title : getString(R.string.settings));
        }
        floorSpinner = view.findViewById(R.id.floorSpinner);
        groupsContainer = view.findViewById(R.id.groupsContainer);
        saveGroupsButton = view.findViewById(R.id.saveGroupsButton);
        ledgerBalance = view.findViewById(R.id.ledgerBalance);
        ledgerRows = view.findViewById(R.id.ledgerRows);
        // presenter is read when the button is clicked, and it is assigned further down in this
        // method, before any click can arrive.
        saveGroupsButton.setOnClickListener(v -> presenter.saveGroupSelection(selectedGroupIds()));

        // The vendors' terms, when the building has any, can be reviewed from here.
        Policies policies = PolicyManager.getInstance() != null ? PolicyManager.getInstance().getPolicies() : null;
        TextView vendorTerms = view.findViewById(R.id.vendorTermsLink);
        // Without a PolicyManager instance or without vendor policies, the link keeps whatever
        // visibility the layout gives it.
        if (policies != null && policies.hasVendorPolicies()) {
            String label = cbreConfig.getLabels() != null ? cbreConfig.getLabels().globalVendorsTitle : null;
            // A null or empty globalVendorsTitle label falls back to the vendor_terms string.
            vendorTerms.setText(label != null && !label.isEmpty() ? label : getString(R.string.vendor_terms));
            vendorTerms.setVisibility(View.VISIBLE);
            vendorTerms.setOnClickListener(v -> startActivity(MultiTermsActivity.createIntent(requireContext(), MultiTermsActivity.Mode.READ)));
        }

        presenter = new SettingsPresenter(new SettingsRepository(), new WinHmsRepository());
        // The view is attached before the loads start, so their answers have a view to reach.
        presenter.attachView(this);
        presenter.loadFloors();
        presenter.loadGroups();
        String buildingId = cbreConfig.getBuildingData().buildingID;
        // With no building ID, the ledger is never requested from here, so the ledger section
        // stays as laid out.
        if (buildingId != null) {
            presenter.loadWinHmsLedger(buildingId);
        }
    }

    @Override
    public void showFloors(List<Floor> floors, String defaultFloorId) {
        // The presenter can answer after the view is destroyed; in that case this callback writes
        // nothing.
        if (getView() == null) {
            return;
        }
        this.floors = floors;
        List<String> names = new ArrayList<>();
        // Stays at the first floor when no floor matches. For example, IDs 3, 7, 9 with default
        // "7" select index 1, while default "5" selects index 0. IDs are compared as text through
        // String.valueOf.
        int selected = 0;
        for (int i = 0; i < floors.size(); i++) {
            names.add(floors.get(i).getName());
            if (String.valueOf(floors.get(i).getId()).equals(defaultFloorId)) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        floorSpinner.setAdapter(adapter);
        // The second argument turns off the selection animation. The selection is set before the
        // listener exists.
        floorSpinner.setSelection(selected, false);
        // Records the ID of the floor actually shown. When the saved default was not found, this
        // becomes the first floor's ID, so reporting that floor does not save it.
        this.defaultFloorId = String.valueOf(floors.get(selected).getId());
        floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the floor already saved: only another floor is saved.
                int floorId = SettingsFragment.this.floors.get(position).getId();
                // Example: defaultFloorId "7" and the user picks floor 9, so 9 is saved and
                // becomes the default. Picking 9 again sends nothing.
                if (!String.valueOf(floorId).equals(SettingsFragment.this.defaultFloorId)) {
                    SettingsFragment.this.defaultFloorId = String.valueOf(floorId);
                    presenter.saveFloorSelection(floorId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Hides an error left over from an earlier failed load.
        requireView().findViewById(R.id.floorsError).setVisibility(View.GONE);
    }

    @Override
    public void showFloorsError() {
        if (getView() == null) {
            return;
        }
        requireView().findViewById(R.id.floorsError).setVisibility(View.VISIBLE);
    }

    @Override
    public void showGroups(List<Group> groups) {
        if (getView() == null) {
            return;
        }
        groupsContainer.removeAllViews();
        groupBoxes.clear();
        // Each group adds a plain name heading. A group whose children list is null adds only that
        // heading.
        for (Group group : groups) {
            TextView name = new TextView(requireContext());
            name.setText(group.getName());
            groupsContainer.addView(name);
            if (group.getChildren() == null) {
                continue;
            }
            for (Child child : group.getChildren()) {
                CheckBox box = new CheckBox(requireContext());
                box.setText(child.getName());
                box.setChecked(child.isUserSubscribed());
                // The tag holds the child's ID, which selectedGroupIds reads back and casts to
                // String.
                box.setTag(child.getId());
                // Keeps the Child's subscription flag in step with its box as the user checks and
                // unchecks it.
                box.setOnCheckedChangeListener((b, checked) -> child.setUserSubscribed(checked));
                groupsContainer.addView(box);
                groupBoxes.add(box);
            }
        }
        // The save button becomes visible only after groups have been shown.
        saveGroupsButton.setVisibility(View.VISIBLE);
        requireView().findViewById(R.id.groupsError).setVisibility(View.GONE);
    }

    /**
     * Collects the tags of the checked boxes in screen order. With none checked, the list is empty
     * and is still sent as it is.
     */
    private List<String> selectedGroupIds() {
        List<String> ids = new ArrayList<>();
        for (CheckBox box : groupBoxes) {
            if (box.isChecked()) {
                ids.add((String) box.getTag());
            }
        }
        return ids;
    }

    @Override
    public void showGroupsError() {
        if (getView() == null) {
            return;
        }
        requireView().findViewById(R.id.groupsError).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectionsSaved() {
        showShortToast(getString(R.string.settings_saved));
    }

    @Override
    public void showWinHmsLedger(WinHmsLedgerResponse response) {
        if (getView() == null) {
            return;
        }
        // The response formats its own balance text using the app's resources.
        ledgerBalance.setText(response.getBalanceDisplay(getResources()));
        ledgerBalance.setVisibility(View.VISIBLE);
        ledgerRows.removeAllViews();
        // Rows go through normalizeLedgerDetails first. Each row becomes one line formatted by
        // settings_ledger_row from date, details, debit and credit, in that order.
        for (WinHmsLedgerDataDetail row : LedgerDetailsKtKt.normalizeLedgerDetails(response.getDetails())) {
            TextView text = new TextView(requireContext());
            text.setText(getString(R.string.settings_ledger_row, row.getDateText(), row.getDetails(), row.getDebit(), row.getCredit()));
            ledgerRows.addView(text);
        }
        requireView().findViewById(R.id.ledgerError).setVisibility(View.GONE);
    }

    @Override
    public void showWinHmsError() {
        if (getView() == null) {
            return;
        }
        requireView().findViewById(R.id.ledgerError).setVisibility(View.VISIBLE);
    }
}
