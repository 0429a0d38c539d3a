/*
 * Shows the gallery images of a BuildingInfoModel in a RecyclerView, as one page of the building
 * info pager. The model comes only from the fragment arguments set in newInstance.
 */
package com.dalteza.fusionapplication.feature.buildinginfo.amenities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.SpacingItemDecoration;
import com.dalteza.fusionapplication.feature.buildinginfo.BuildingInfoModel;

import gallery.GalleryAdapter;

public class FragmentGallery extends CbreFragment {

    /**
     * The model is stored in the arguments under the class name, which is the same key
     * initControls reads. Fragment arguments are kept when the fragment is recreated.
     */
    public static FragmentGallery newInstance(BuildingInfoModel model) {
        FragmentGallery fragment = new FragmentGallery();
        Bundle args = new Bundle();
        args.putParcelable(BuildingInfoModel.class.getName(), model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControls(view);
    }

    private void initControls(View view) {
        BuildingInfoModel model = null;
        // If the arguments are missing or hold no model, the list is left with no adapter and no
        // decoration, and no images appear.
        if (getArguments() != null) {
            model = getArguments().getParcelable(BuildingInfoModel.class.getName());
        }
        if (model != null) {
            RecyclerView recyclerView = view.findViewById(R.id.rvImage);
            recyclerView.addItemDecoration(new SpacingItemDecoration());
            recyclerView.setAdapter(new GalleryAdapter(model.gallery));
        }
    }
}
