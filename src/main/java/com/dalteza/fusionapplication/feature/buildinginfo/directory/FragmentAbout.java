/*
 * The model arrives in the arguments under its class name. The building's overview and highlights
 * fill the two text views, and each directory entry adds one row to directoryList, using the same
 * row layout as the Contacts tab. Unlike the Contacts tab, nothing here is tappable: the e-mail
 * address is shown as plain text. If the arguments hold no model, the layout is left as it was
 * inflated.
 */
package com.dalteza.fusionapplication.feature.buildinginfo.directory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.feature.buildinginfo.BuildingInfoModel;
import com.dalteza.fusionapplication.feature.buildinginfo.ModelKeyContacts;

/**
 * The building info "Directory" tab: the building's overview and highlights, then one row per
 * tenant of the directory (name, floor and contact).
 */
public class FragmentAbout extends CbreFragment {

    /** The model travels under its class name, as in the other building info tabs. */
    public static FragmentAbout newInstance(BuildingInfoModel model) {
        // onViewCreated reads the model back from the arguments under the same class-name key.
        FragmentAbout fragment = new FragmentAbout();
        Bundle args = new Bundle();
        args.putParcelable(BuildingInfoModel.class.getName(), model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment created without arguments, or without the model, returns early and shows the
        // bare layout.
        BuildingInfoModel model = getArguments() == null ? null
                : getArguments().getParcelable(BuildingInfoModel.class.getName());
        if (model == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.overview)).setText(model.overview);
        ((TextView) view.findViewById(R.id.highlights)).setText(model.highlight);
        LinearLayout directory = view.findViewById(R.id.directoryList);
        // A null directory list adds no rows, just as an empty one does.
        if (model.listDirectory != null) {
            for (ModelKeyContacts entry : model.listDirectory) {
                // The name column falls back to name only when tenantName is null. For example,
                // tenantName null and name "Reception" shows "Reception", while an empty
                // tenantName is still shown as empty.
                View row = getLayoutInflater().inflate(R.layout.row_key_contact, directory, false);
                ((TextView) row.findViewById(R.id.contactName)).setText(entry.tenantName != null ? entry.tenantName : entry.name);
                ((TextView) row.findViewById(R.id.contactDetails)).setText(entry.position);
                ((TextView) row.findViewById(R.id.contactEmail)).setText(entry.email);
                // Each row is attached here after being inflated without a parent attachment, so
                // it keeps the list's layout params.
                directory.addView(row);
            }
        }
    }
}
