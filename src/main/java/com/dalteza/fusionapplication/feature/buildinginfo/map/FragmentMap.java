/*
 * The model arrives in the arguments under its class name. The address, city and country are shown
 * on three lines. The directions button opens an ACTION_VIEW geo: URI built from the latitude,
 * longitude and address. If no app handles it, the tap does nothing.
 */
package com.dalteza.fusionapplication.feature.buildinginfo.map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.feature.buildinginfo.BuildingInfoModel;

/**
 * The building info "Map" tab: the building's address; the directions button opens the map app
 * at the building's latitude and longitude.
 */
public class FragmentMap extends CbreFragment {

    public static FragmentMap newInstance(BuildingInfoModel model) {
        FragmentMap fragment = new FragmentMap();
        Bundle args = new Bundle();
        args.putParcelable(BuildingInfoModel.class.getName(), model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BuildingInfoModel model = getArguments() == null ? null
                : getArguments().getParcelable(BuildingInfoModel.class.getName());
        // A fragment created without arguments, or without the model, returns early; the button
        // then gets no listener.
        if (model == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.address)).setText(model.address + "\n" + model.city + "\n" + model.country);
        // In the URI, latitude and longitude go in as given and only the address is encoded. For
        // example, lat "51.5", lng "-0.1" and address "1 Main St" give
        // geo:51.5,-0.1?q=1%20Main%20St.
        view.findViewById(R.id.directionsButton).setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:" + model.lat + "," + model.lng + "?q=" + Uri.encode(model.address))));
            } catch (ActivityNotFoundException e) {
                // No map app on the device; nothing to open.
            }
        });
    }
}
