/*
 * Binds each service of a ModelConcierge to a row with a horizontal image strip, a title, a
 * description, an optional request button and external links. Tapping the button opens
 * ConciergeRequestFragment for that position and logs an analytics event. Tapping a link opens it
 * through ViewUtils, with the service title and id passed as analytics data. The theme supplies
 * the image strip height and is handed on to each image adapter.
 */
package com.dalteza.fusionapplication.feature.concierge.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteza.fusionapplication.data.model.ThemeModel;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.BuildingImageAdapter;
import com.dalteza.fusionapplication.common.base.CbreActivity;
import com.dalteza.fusionapplication.customview.CustomButton;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.customview.ExternalLinksView;
import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.ExternalLinksFieldsModel;
import com.dalteza.fusionapplication.feature.concierge.ModelConcierge;
import com.dalteza.fusionapplication.feature.concierge.request.ConciergeRequestFragment;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.ViewUtils;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory;
import com.dalteza.fusionapplication.utility.analytics.model.EventName;
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter;

/***
 * Provides views to RecyclerView with the directory of concierge services.
 */
public class ConciergeListAdapter extends RecyclerView.Adapter {

    /**
     * The theme is read by every view holder and image adapter; the concierge model is the only
     * data source and is indexed by adapter position.
     */
    ThemeModel config;
    ModelConcierge concierge;

    public ConciergeListAdapter(ThemeModel config, ModelConcierge concierge) {
        this.config = config;
        this.concierge = concierge;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ConciergeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_concierge, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ConciergeViewHolder, so this cast holds.
        ConciergeViewHolder conciergeViewHolder = (ConciergeViewHolder) holder;
        setupImageList(conciergeViewHolder.imageList, position);
        conciergeViewHolder.titleView.setText(concierge.listConcierge.get(position).title);
        conciergeViewHolder.descriptionView.setText(concierge.listConcierge.get(position).description);

        // A readOnly value of exactly "1" hides the button, and any other value, including null,
        // shows it. Both branches set visibility because rows are recycled and would otherwise
        // keep the previous row's state.
        if("1".equals(concierge.listConcierge.get(position).readOnly)){
            conciergeViewHolder.sendRequestButton.setVisibility(View.GONE);
        } else {
            conciergeViewHolder.sendRequestButton.setVisibility(View.VISIBLE);
            conciergeViewHolder.sendRequestButton.setText(concierge.listConcierge.get(position).buttonText);
            // The listener is replaced on each bind, so a recycled button acts for the position it
            // was last bound to.
            conciergeViewHolder.sendRequestButton.setOnClickListener((view) -> onServiceTapped(position, view));
        }

        ExternalLinks externalLinks = this.concierge.listConcierge.get(position).externalLinks;
        // The links view is hidden when hasItems reports no links, and the links are set in both
        // cases.
        conciergeViewHolder.externalLinksView.setVisibility(StringUtils.hasItems(externalLinks.getLinks()) ? View.VISIBLE : View.GONE);
        conciergeViewHolder.externalLinksView.setLinks(externalLinks, model -> openExternalLink(holder, position, model));
    }

    /**
     * The form is opened before the analytics event is sent, and the event carries the service id
     * even when the context cannot display the form.
     */
    private void onServiceTapped(int position, View view) {
        Context context = view.getContext();
        openRequestForm(context, position);
        AnalyticsTracker.trackEventBasic(context, EventName.CONCIERGE_TAPPED.getKey(), EventCategory.CONCIERGE.getKey(), this.concierge.listConcierge.get(position).serviceID);
    }

    /**
     * Passes the link model with the service title and id plus the concierge event keys; the last
     * argument is null.
     */
    private void openExternalLink(RecyclerView.ViewHolder holder, int position, ExternalLinksFieldsModel model) {
        ViewUtils.openLink(holder.itemView.getContext(), model, EventParameter.SERVICE_TITLE.getKey(), this.concierge.listConcierge.get(position).title, EventParameter.CONCIERGE_SERVICES.getKey(), EventCategory.CONCIERGE.getKey(), this.concierge.listConcierge.get(position).serviceID, null);
    }

    /**
     * Builds a fresh image adapter and horizontal layout manager on every bind, so a recycled row
     * never shows another service's images.
     */
    private void setupImageList(RecyclerView imageList, int position) {
        BuildingImageAdapter buildingImageAdapter = new BuildingImageAdapter(this.concierge.listConcierge.get(position).listImages, config, imageList, false, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(imageList.getContext(), LinearLayoutManager.HORIZONTAL, false);
        imageList.setLayoutManager(layoutManager);
        imageList.setAdapter(buildingImageAdapter);
    }

    @Override
    public int getItemCount() {
        // listConcierge must not be null; an empty list yields no rows.
        return concierge.listConcierge.size();
    }

    /***
     * Holds the views of one concierge service row.
     */
    private class ConciergeViewHolder extends RecyclerView.ViewHolder {

        public CustomTextView titleView;
        public CustomButton sendRequestButton;
        public CustomTextView descriptionView;
        RecyclerView imageList;
        ExternalLinksView externalLinksView;

        public ConciergeViewHolder(@NonNull View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tvTitle);
            this.sendRequestButton = view.findViewById(R.id.btnSendRequest);
            this.descriptionView = view.findViewById(R.id.tvArticle);
            this.imageList = view.findViewById(R.id.rvImage);
            // A positive theme image list height is applied once, when the holder is created, and
            // requestLayout makes the new height take effect.
            if (config.imageListHeight > 0) {
                ViewGroup.LayoutParams layoutParams = imageList.getLayoutParams();
                layoutParams.height = (int) config.imageListHeight;
                imageList.requestLayout();
            }
            this.externalLinksView = view.findViewById(R.id.externalLinksView);
        }
    }

    private void openRequestForm(Context context, int position) {
        // The request form is shown only when the context is the app's base activity; any other
        // context leaves the tap without navigation.
        if (context instanceof CbreActivity) {
            ConciergeRequestFragment.newInstance(position, concierge).display((CbreActivity) context);
        }
    }
}
