/*
 * The model arrives in the arguments under its class name. onViewCreated adds one row per key
 * contact to keyContactsList and then fills in the leasing contact's name, e-mail address and
 * phone number. bindLink turns an e-mail address or phone number into a mailto: or tel: link
 * opened with ACTION_VIEW. If the arguments hold no model, the layout is left as it was inflated.
 */
package com.dalteza.fusionapplication.feature.buildinginfo.contacts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
 * The building info "Contacts" tab: the building's key contacts and its leasing contact. Tapping
 * an e-mail address or phone number opens the mail or phone app.
 */
public class FragmentLeasing extends CbreFragment {

    /**
     * onViewCreated reads the model back from the arguments under the same class-name key.
     */
    public static FragmentLeasing newInstance(BuildingInfoModel model) {
        FragmentLeasing fragment = new FragmentLeasing();
        Bundle args = new Bundle();
        args.putParcelable(BuildingInfoModel.class.getName(), model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leasing, container, false);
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
        LinearLayout contacts = view.findViewById(R.id.keyContactsList);
        // A null list adds no rows, just as an empty one does.
        if (model.listKeyContacts != null) {
            for (ModelKeyContacts contact : model.listKeyContacts) {
                // The row is inflated against the list without being attached, so it takes the
                // LinearLayout's layout params; addView then attaches it.
                View row = getLayoutInflater().inflate(R.layout.row_key_contact, contacts, false);
                ((TextView) row.findViewById(R.id.contactName)).setText(contact.name);
                ((TextView) row.findViewById(R.id.contactDetails)).setText(contact.position);
                // Key contact rows only get an e-mail link; a phone link is set only for the
                // leasing contact.
                bindLink(row.findViewById(R.id.contactEmail), contact.email, "mailto:");
                contacts.addView(row);
            }
        }
        ((TextView) view.findViewById(R.id.leasingName)).setText(model.name);
        bindLink(view.findViewById(R.id.leasingEmail), model.eMail, "mailto:");
        bindLink(view.findViewById(R.id.leasingPhone), model.phone, "tel:");
    }

    private void bindLink(TextView view, String value, String scheme) {
        view.setText(value);
        if (value != null && !value.isEmpty()) {
            view.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + value)));
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles this link; nothing to open.
                }
            });
        }
    }
}
